/*
 * Loads a PEM key file through Bouncy Castle's PEMReader and returns the result only when it
 * parses as a KeyPair. main registers the Bouncy Castle provider first, then imports a fixed file
 * and prints the pair, or null.
 */
package ccit.security.bssp.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyPair;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMReader;

public class PrivateKey {
	
	/**
	 * 从文件中读取秘钥对
	 * @param file 私钥文件
	 * @return 秘钥对，读取失败时为 null
	 */
	public KeyPair importKey(File file) {
		KeyPair kp = null;
		try {
			File privatekeyfile = file;
			// The fixed password decrypts an encrypted PEM key.
			PEMReader preader = new PEMReader(new InputStreamReader(
							new FileInputStream(privatekeyfile)),
					new Password("11111111".toCharArray()));
			Object o = preader.readObject();
			preader.close();

			// Any other parsed object prints "unknown" and falls through to return null. Every
			// caught exception also leads to a null return.
			if (o instanceof KeyPair) {
				KeyPair pair = (KeyPair) o;
				return pair;
			} else {
				System.out.println("unknown");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return kp;
	}

	public static void main(String[] args) {
		// This must run before importKey, because PEMReader looks up the Bouncy Castle provider by
		// name.
		Security.addProvider(new BouncyCastleProvider());
		KeyPair pair = new PrivateKey().importKey(new File("F:/CA/示例/示例服务器证书/apache/apache.key"));
		
		System.out.println(pair);
	}
}
