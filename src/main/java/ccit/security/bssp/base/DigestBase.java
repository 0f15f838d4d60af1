package ccit.security.bssp.base;

import ccit.security.bssp.ex.CrypException;

import java.security.MessageDigest;

/**
 * Thin wrappers over MessageDigest that turn every failure into a CrypException with code
 * -2147450877.
 */
public class DigestBase {

	/**
	 * The numeric codes map as follows: 1025 is MD2, 1026 is MD5, 1027 is SHA-1, 1028 is SHA-256,
	 * 1029 is SHA-384 and 1030 is SHA-512. Any other value throws with code -2147483643.
	 */
	public static byte[] digest(byte[] src, int algorithm) throws CrypException {

		if (algorithm == 1025) {
			return digestGeneral("MD2", src);
		} else if (algorithm == 1026) {
			return digestGeneral("MD5", src);
		} else if (algorithm == 1027) {
			return digestGeneral("SHA-1", src);
		} else if (algorithm == 1028) {
			return digestGeneral("SHA-256", src);
		} else if (algorithm == 1029) {
			return digestGeneral("SHA-384", src);
		} else if (algorithm == 1030) {
			return digestGeneral("SHA-512", src);
		} else {
			throw new CrypException(-2147483643, "Algorithm unsupported!");
		}

	}

	public static byte[] digestWithSHA1(byte[] src) throws CrypException {
		return digestGeneral("SHA-1", src);
	}

	public static byte[] digestWithSHA1(String src) throws CrypException {
		// getBytes() uses the platform default charset, so non-ASCII text can hash differently on
		// different machines. The same holds for the other String overloads.
		return digestGeneral("SHA-1", src.getBytes());
	}

	public static byte[] digestWithMD2(byte[] src) throws CrypException {
		return digestGeneral("MD2", src);
	}

	public static byte[] digestWithMD2(String src) throws CrypException {
		return digestGeneral("MD2", src.getBytes());
	}

	public static byte[] digestWithMD5(byte[] src) throws CrypException {
		return digestGeneral("MD5", src);
	}

	public static byte[] digestWithMD5(String src) throws CrypException {
		return digestGeneral("MD5", src.getBytes());
	}

	/**
	 * A new MessageDigest is created on every call, so concurrent callers share no digest state.
	 */
	private static byte[] digestGeneral(String algorithm, byte[] src) throws CrypException {
		try {

			MessageDigest digest = MessageDigest.getInstance(algorithm);
			return digest.digest(src);

		} catch (Exception e) {
			throw new CrypException(-2147450877, "Digest failed! " + e.getMessage());
		}
	}

}
