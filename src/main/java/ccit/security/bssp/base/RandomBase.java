package ccit.security.bssp.base;

import ccit.security.bssp.ex.CrypException;

import java.security.SecureRandom;
import java.util.Random;

import org.bouncycastle.util.encoders.Base64;

public class RandomBase {

	private Random random = new SecureRandom();

	/**
	 * SecureRandom is shared by every call on this instance.
	 */
	private byte[] generateRandom(int length) {

		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return bytes;
	}

	public String getRandomString(int length) throws CrypException {
		if (length <= 0) {
			throw new CrypException(-2147450876, "The length can't be 0 or negative! ");
		}
		// Base64 of n bytes gives 4*ceil(n/3) characters, which is always at least n, so the
		// substring cannot overflow. For example, 5 bytes give 8 characters, cut to 5.
		byte[] bytes = generateRandom(length);
		byte[] encoded = Base64.encode(bytes);
		return new String(encoded).substring(0, length);
	}

}
