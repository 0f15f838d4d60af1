package ccit.security.bssp.base;

import ccit.security.bssp.ex.CrypException;
import ccit.security.Encrypt;
import ccit.security.bssp.util.PrivateKeyFromDER;

import java.security.AlgorithmParameters;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EcryptBase {

	// alg表示使用的加密算法

	public static byte[] crypto(String alg, byte[] keyDERString, boolean bEncrypto, byte[] inData) throws CrypException {

		try {

			Cipher cipher = Cipher.getInstance(alg);

			if (bEncrypto) {
				PublicKey publicKey;
				try {

					publicKey = PrivateKeyFromDER.getPublicKey(keyDERString);

				} catch (Exception e) {
					throw new CrypException(-2147483640, "A error input key! " + e.getMessage());
				}
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);
				return cipher.doFinal(inData);
			} else {
				PrivateKey privateKey;
				try {

					privateKey =PrivateKeyFromDER.getRPKS(keyDERString);

				} catch (Exception e) {
					throw new CrypException(-2147483640, "A error input key! " + e.getMessage());
				}
				cipher.init(Cipher.DECRYPT_MODE, privateKey);
				return cipher.doFinal(inData);
			}

		} catch (CrypException e) {
			throw e;
		} catch (BadPaddingException e) {
			e.printStackTrace();
			throw new CrypException(-2147483640, "encryption or decryption failed! " + e.getMessage());
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw new CrypException(-2147483640, "encryption or decryption failed! " + e.getMessage());
		} catch (Exception e) {
			throw new CrypException(-2147483640, "encryption or decryption failed! " + e.getMessage());
		}
	}

	// 3DES key 长度为 24字节
	public static byte[] symCrypto3DES(String alg, byte[] keyDERString, boolean bEncrypto, byte[] inData, byte[] parameter) throws CrypException {
		SecretKey secretKey = null;
		DESedeKeySpec desKeySpec = null;
		SecretKeyFactory keyFactory = null;
		try {
			desKeySpec = new DESedeKeySpec(keyDERString);
			keyFactory = SecretKeyFactory.getInstance("DESede");
			secretKey = keyFactory.generateSecret(desKeySpec);
		} catch (Exception e) {
			throw new CrypException(-2147483640, "A error input key! " + e.getMessage());
		}
		try {
			Cipher cipher = Cipher.getInstance(alg);

			// When parameter is non-null, its bytes are the raw IV. When it is null, the cipher is
			// initialised without an IV, so decrypting in a mode that needs one fails.
			if (parameter != null) {

				AlgorithmParameters params = AlgorithmParameters.getInstance("DESede");
				params.init(new IvParameterSpec(parameter));
				if (bEncrypto) {
					cipher.init(Cipher.ENCRYPT_MODE, secretKey, params);
				} else {
					cipher.init(Cipher.DECRYPT_MODE, secretKey, params);
				}
			} else {

				if (bEncrypto) {
					cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				} else {
					cipher.init(Cipher.DECRYPT_MODE, secretKey);
				}

			}

			// With padding, the output is inData rounded up to the 8-byte block. For example, 10
			// bytes become 16.
			return cipher.doFinal(inData);
		} catch (Exception exc) {
			throw new CrypException(-2147483640, "Encryption or decryption failed!" + exc.getMessage());
		}
	}

	// DES key 长度为 8字节
	public static byte[] symCryptoDES(String alg, byte[] keyDERString, boolean bEncrypto, byte[] inData, byte[] parameter) throws CrypException {
		SecretKey secretKey = null;

		try {
			DESKeySpec desKeySpec = new DESKeySpec(keyDERString);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			secretKey = keyFactory.generateSecret(desKeySpec);
		} catch (Exception e) {
			throw new CrypException(-2147483640, "A error input key! " + e.getMessage());
		}
		try {
			Cipher cipher = Cipher.getInstance(alg);

			if (parameter != null) {

				AlgorithmParameters params = AlgorithmParameters.getInstance("DES");
				// Unlike the 3DES and AES paths, parameter is passed here as encoded
				// AlgorithmParameters, not as a raw IV.
				params.init(parameter);
				if (bEncrypto) {
					cipher.init(Cipher.ENCRYPT_MODE, secretKey, params);
				} else {
					cipher.init(Cipher.DECRYPT_MODE, secretKey, params);
				}
			} else {

				if (bEncrypto) {
					cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				} else {
					cipher.init(Cipher.DECRYPT_MODE, secretKey);
				}

			}

			return cipher.doFinal(inData);
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new CrypException(-2147483640, "Encryption or decryption failed!" + exc.getMessage());
		}

	}

	// AES key 长度为128、192或256
	public static byte[] symCryptoAES(String alg, byte[] keyDERString, boolean bEncrypto, byte[] inData, byte[] parameter) throws CrypException {
		SecretKey secretKey = null;

		try {

			secretKey = new SecretKeySpec(keyDERString, "AES");
		} catch (Exception e) {
			e.printStackTrace();
			throw new CrypException(-2147483640, "A error input key! " + e.getMessage());
		}
		try {
			Cipher cipher = Cipher.getInstance(alg);

			if (parameter != null) {

				AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
				// The IV must be 16 bytes to match the AES block size, or cipher.init throws.
				params.init(new IvParameterSpec(parameter));
				if (bEncrypto) {
					cipher.init(Cipher.ENCRYPT_MODE, secretKey, params);
				} else {
					cipher.init(Cipher.DECRYPT_MODE, secretKey, params);
				}
			} else {

				if (bEncrypto) {
					cipher.init(Cipher.ENCRYPT_MODE, secretKey);
				} else {
					cipher.init(Cipher.DECRYPT_MODE, secretKey);
				}

			}

			return cipher.doFinal(inData);
		} catch (Exception exc) {
			exc.printStackTrace();
			throw new CrypException(-2147483640, "Encryption or decryption failed!" + exc.getMessage());
		}

	}

	/**
	 * alg is not read. The work is delegated entirely to Encrypt.
	 */
	public static byte[] SymCryptoIDEA(String alg, byte[] keyDERString, boolean bEncrypto, byte[] inData) throws CrypException {
		Encrypt encryptor = new Encrypt();
		try {
			byte[] result;
			if (bEncrypto) {
				result = encryptor.encrypt(keyDERString, inData);
			} else {
				result = encryptor.decrypt(keyDERString, inData);
			}
			return result;
		} catch (Exception exc) {

			throw new CrypException(-2147483640, "Encryption or decryption failed!" + exc.getMessage());
		}
	}

	public static byte[] SymCryptoSDBI(String alg, String keyDERString, boolean bEncrypto, byte[] inData) throws CrypException {
		Encrypt encryptor = new Encrypt();
		try {
			byte[] result;
			if (bEncrypto) {
				result = encryptor.encrypt(keyDERString, inData);
			} else {
				result = encryptor.decrypt(keyDERString, inData);
			}
			return result;
		} catch (Exception exc) {
			throw new CrypException(-2147483640, "Encryption or decryption failed!" + exc.getMessage());
		}
	}

	public static void main(String[] args) {

	}
}
