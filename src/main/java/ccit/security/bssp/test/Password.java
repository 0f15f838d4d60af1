/*
 * Returns the char array passed to the constructor, the same reference each time, whenever
 * BouncyCastle's PasswordFinder asks for a password.
 */
package ccit.security.bssp.test;

import org.bouncycastle.openssl.PasswordFinder;

/**
 * PEMReader 解密私钥时使用的固定口令
 */
public class Password implements PasswordFinder {

	private char[] password;

	public Password(char[] password) {
		this.password = password;
	}

	public char[] getPassword() {
		return password;
	}
}
