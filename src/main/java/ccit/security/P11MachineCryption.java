/*
 * Carries out RSA encryption, signing, verification, enveloping and key generation by passing each
 * request to a native library that is loaded when the class is first used. Each in-memory
 * operation checks that the key is a MachineKey and maps the algorithm name to a numeric code. It
 * then calls a native proc and reads the output from a static field, which the native side fills
 * through a private static Set* method. BigFileSign and BigFileVerify hash the file in Java and
 * then send only the digest through CryptionProc. The other big-file methods always throw
 * UnsupportedOperationException. init and release wrap native environment setup and teardown, and
 * each throws when its native call reports a nonzero status.
 */
package ccit.security;

import ccit.security.key.KeyData;
import ccit.security.key.MachineKey;
import ccit.security.key.RSAKey;

import java.io.File;
import java.io.FileInputStream;

import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.util.encoders.Base64;

/**
 * <b>P11实现的软件密码计算功能加密机接口类。</b>
 */

public class P11MachineCryption extends CryptionInterface {
	// the JNI library hands each result back through the static Set* methods, so a native call
	// and the read of its result run under the class lock

	// encrypt result data from JNI dynamic library
	private static byte[] crydata;

	// decrypt result data from JNI dynamic library
	private static byte[] decrydata;

	// signed result data from JNI dynamic library
	private static byte[] signeddata;

	// envelop result data from JNI dynamic library
	private static byte[] envelopdata;

	// envelop out data from JNI dynamic library
	private static byte[] opendata;

	// public key data from JNI dynamic library
	private static byte[] publickey;

	// private key data from JNI dynamic library
	private static byte[] privatekey;

	/**
	 * Status that every native proc returns on success; any other value is treated as failure.
	 */
	int RTN_OK = 0;

	int RTN_ERR = 1;

	/**
	 * Mode passed to CryptionProc for encryption; callers then read the output from crydata.
	 */
	int ENCRY = 1;

	/**
	 * Mode passed to CryptionProc for decryption; callers then read the output from decrydata.
	 */
	int DENCRY = 0;

	/**
	 * Shared encoder that Base64-encodes signatures and envelopes when pem is set, and decodes PEM
	 * input in verify, open and BigFileVerify.
	 */
	Base64 base = new Base64();

	// load the JNI dynamic library
	static {
		// Runs once when the class loads; if the library cannot be found, class initialization
		// fails and none of these methods can be used.
		System.loadLibrary("P11MachineCryption");
	}

	protected native static int initEnvironment();

	protected native static int releaseEnvironment();

	// init the environment to ready the encrypt and decrypt service
	protected static void init() throws Exception {
		// Any nonzero status becomes error 2007; release throws the same code and message, so the
		// exception alone does not show which step failed.
		if (initEnvironment() != 0) {
			throw new CryptionException(2007, "init or release return error");
		}
	}

	// release the environment for encrypt and decrypt service
	protected static void release() throws Exception {
		if (releaseEnvironment() != 0) {
			throw new CryptionException(2007, "init or release return error");
		}
	}

	// JNI function for encrypt and decrypt
	private native int CryptionProc(int alg, int keynum, int mode, byte[] data);

	// JNI function for sign data
	private native int SignProc(int alg, int keynum, byte[] plain);

	// JNI function for verify sign data
	private native int VerifyProc(int alg, int keynum, byte[] plain, byte[] signature);

	// JNI funcion for envelop data
	private native int EnvelopProc(int alg, int keynum, int mode, byte[] data);

	// JNI function for create new keypair
	private native int CreatePariKey();

	/**
	 * Maps ATTRIB_RSA_PUBLIC_KEY to code 17 and ATTRIB_RSA_PRIVATE_KEY to code 18, then runs
	 * CryptionProc in ENCRY mode; any other name, or a key that is not a MachineKey, throws error
	 * 2006.
	 */
	@Override
	public byte[] encrypt(String encalgorithm, KeyData key, byte[] plain) throws Exception {
		if (key instanceof MachineKey) {
			int alg = 0;
			// A null algorithm name throws NullPointerException here rather than a
			// CryptionException.
			if (encalgorithm.equals("ATTRIB_RSA_PUBLIC_KEY")) {
				alg = 17;
			} else if (encalgorithm.equals("ATTRIB_RSA_PRIVATE_KEY")) {
				alg = 18;
			} else {
				throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
			}
			int keynum = ((MachineKey) key).getKeyNumber();
			// Without this lock, a concurrent call could replace crydata between this native call
			// returning and the field being read.
			synchronized (P11MachineCryption.class) {
				if (CryptionProc(alg, keynum, ENCRY, plain) == RTN_OK) {
					// Setcrydata allocates a fresh array for every result, so the array handed
					// back here is not touched by later calls.
					return crydata;
				} else {
					throw new CryptionException(2006, "JNI function return error");
				}
			}
		} else {
			throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}

	}

	/**
	 * Uses the same name-to-code mapping as encrypt but DENCRY mode, so code 18 here means
	 * decrypting with the private-key side of the machine key.
	 */
	@Override
	public byte[] decrypt(String encalgorithm, KeyData key, byte[] enc) throws Exception {

		if (key instanceof MachineKey) {
			int alg = 0;
			if (encalgorithm.equals("ATTRIB_RSA_PUBLIC_KEY")) {
				alg = 17;
			} else if (encalgorithm.equals("ATTRIB_RSA_PRIVATE_KEY")) {
				alg = 18;
			} else {
				throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
			}
			int keynum = ((MachineKey) key).getKeyNumber();
			synchronized (P11MachineCryption.class) {
				if (CryptionProc(alg, keynum, DENCRY, enc) == RTN_OK) {
					return decrydata;
				} else {
					throw new CryptionException(2006, "JNI function return error");
				}
			}
		} else {
			throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}

	}

	/**
	 * SHA1_WITH_RSA maps to 259 and MD5_WITH_RSA to 258; the native signature is read from
	 * signeddata and returned raw, or Base64-encoded when pem is true.
	 */
	@Override
	public byte[] sign(String signalgorithm, KeyData key, byte[] plain, boolean pem) throws Exception {

		if (key instanceof MachineKey) {
			int alg;
			if (signalgorithm.equals("SHA1_WITH_RSA")) {
				alg = 259;
			} else if (signalgorithm.equals("MD5_WITH_RSA")) {
				alg = 258;
			} else {
				throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
			}
			int keynum = ((MachineKey) key).getKeyNumber();
			synchronized (P11MachineCryption.class) {
				if (SignProc(alg, keynum, plain) == RTN_OK) {
					if (pem) {
						return base.encode(signeddata);
					} else {
						return signeddata;
					}
				} else {
					throw new CryptionException(2006, "JNI function return error");
				}
			}
		} else {

			throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}

	}

	@Override
	public boolean verify(String signalgorithm, KeyData key, byte[] plain, byte[] signature) throws Exception {
		// A non-null result from checkPEM replaces the signature with the Base64-decoded bytes, so
		// callers may pass either the raw or the PEM form of the signature.
		byte[] signaturepem = MiscTools.checkPEM(signature);
		if (signaturepem != null) {
			signature = base.decode(signaturepem);
		}
		if (key instanceof MachineKey) {
			int alg;
			if (signalgorithm.equals("SHA1_WITH_RSA")) {
				alg = 259;
			} else if (signalgorithm.equals("MD5_WITH_RSA")) {
				alg = 258;
			} else {
				throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
			}
			int keynum = ((MachineKey) key).getKeyNumber();

			// The native status alone decides the outcome, so any failure status, including
			// errors, is returned as false rather than thrown.
			if (VerifyProc(alg, keynum, plain, signature) == RTN_OK) {
				return true;
			} else {
				return false;
			}
		} else {

			throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}
	}

	/**
	 * envelopalgorithm is not read; native code 513 is always used, and the sealed output comes
	 * back through envelopdata.
	 */
	@Override
	public byte[] envelop(String envelopalgorithm, KeyData key, byte[] plain, boolean pem) throws Exception {
		if (key instanceof MachineKey) {
			int keynum = ((MachineKey) key).getKeyNumber();
			// mode 0 seals the envelope
			synchronized (P11MachineCryption.class) {
				if (EnvelopProc(513, keynum, 0, plain) == RTN_OK) {
					if (pem) {
						return base.encode(envelopdata);
					} else
						return envelopdata;
				} else {
					throw new CryptionException(2006, "JNI function return error");
				}
			}
		} else {

			throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}
	}

	@Override
	public byte[] open(String envelopalgorithm, KeyData key, byte[] encdata) throws Exception {
		// As in verify, PEM input is decoded to raw bytes before it is opened.
		byte[] signaturepem = MiscTools.checkPEM(encdata);
		if (signaturepem != null) {
			encdata = base.decode(signaturepem);
		}
		if (key instanceof MachineKey) {
			int keynum = ((MachineKey) key).getKeyNumber();
			// mode 1 opens the envelope
			synchronized (P11MachineCryption.class) {
				// Mode 1 returns its plaintext through opendata, not decrydata.
				if (EnvelopProc(513, keynum, 1, encdata) == RTN_OK) {
					return opendata;
				} else {
					throw new CryptionException(2006, "JNI function return error");
				}
			}
		} else {

			throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}
	}

	@Override
	public void BigFileEncrypt(String algorithm, String inFile, String outFile, KeyData key) throws Exception {
		throw new UnsupportedOperationException("Method BigFileEncrypt() not yet implemented.");
	}

	/**
	 * Hashes the file in Java and signs only the digest, by encrypting it natively with code 18 in
	 * ENCRY mode. Every failure, including an unknown algorithm or a missing file, is printed and
	 * becomes a null return rather than an exception.
	 */
	@Override
	public byte[] BigFileSign(String algorithm, String filename, KeyData key, boolean pem) throws Exception {
		byte hashed[];
		GeneralDigest sign;
		try {
			int rtn;
			byte[] signeddata;
			if (key instanceof MachineKey) {
				int keynum = ((MachineKey) key).getKeyNumber();
				byte[] readdata = new byte[4096];
				byte[] hashdata;

				File signfile = new File(filename);
				FileInputStream insignfile = new FileInputStream(signfile);
				// The length is taken once, before reading; the loop reads exactly that many bytes
				// in chunks of at most 4096.
				long filelen = signfile.length();

				if (algorithm.equals("MD5_WITH_RSA")) {
					// 16 bytes is the MD5 digest size that doFinal writes.
					hashed = new byte[16];
					sign = new MD5Digest();
					sign.reset();
					// For a 10000-byte file, passes 0 and 1 read 4096 bytes each and pass 2 reads
					// the remaining 1808; at i = 3, 12288 is not below 10000, so the loop stops.
					// An empty file skips the loop and signs the digest of no input.
					for (int i = 0; i * 4096 < filelen; i++) {
						int readlen = 0;
						if (filelen - i * 4096 < 4096) {
							// The cast is safe because this branch runs only when fewer than 4096
							// bytes remain.
							readlen = insignfile.read(readdata, 0, (int) (filelen - i * 4096));
						} else
							readlen = insignfile.read(readdata, 0, 4096);

						// If the file shrinks after its length was taken, read returns -1 and this
						// allocation throws, which the outer catch turns into a null return.
						hashdata = new byte[readlen];
						System.arraycopy(readdata, 0, hashdata, 0, readlen);
						sign.update(hashdata, 0, readlen);
					}
					insignfile.close();
					sign.doFinal(hashed, 0);
					// private key encryption of the digest
					synchronized (P11MachineCryption.class) {
						// The 16-byte digest is passed as it is, on the same private-key path that
						// encrypt uses with ATTRIB_RSA_PRIVATE_KEY.
						rtn = CryptionProc(18, keynum, ENCRY, hashed);

						if (rtn == RTN_OK) {
							if (pem) {
								return base.encode(crydata);
							} else {
								signeddata = crydata;
								return signeddata;
							}
						} else {
							throw new CryptionException(2006, "JNI function return error");
						}
					}
				} else if (algorithm.equals("SHA1_WITH_RSA")) {
					// 20 bytes is the SHA-1 digest size.
					hashed = new byte[20];
					sign = new SHA1Digest();
					sign.reset();
					for (int i = 0; i * 4096 < filelen; i++) {
						int readlen = 0;
						if (filelen - i * 4096 < 4096) {
							readlen = insignfile.read(readdata, 0, (int) (filelen - i * 4096));
						} else
							readlen = insignfile.read(readdata, 0, 4096);

						hashdata = new byte[readlen];
						System.arraycopy(readdata, 0, hashdata, 0, readlen);
						sign.update(hashdata, 0, readlen);
					}
					insignfile.close();
					sign.doFinal(hashed, 0);
					synchronized (P11MachineCryption.class) {
						rtn = CryptionProc(18, keynum, ENCRY, hashed);
						if (rtn == RTN_OK) {
							if (pem) {
								return base.encode(crydata);
							} else {
								signeddata = crydata;
								return signeddata;
							}
						} else {
							throw new CryptionException(2006, "JNI function return error");
						}
					}
				} else {

					// This code 4 never reaches the caller: the catch below turns it into null.
					throw new CryptionException(4, "wrong sign algorithm or key type not match");
				}
			} else {

				throw new CryptionException(4, "wrong sign algorithm or key type not match");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Recomputes the file digest the way BigFileSign does, recovers the signed digest by
	 * decrypting the signature with code 17 in DENCRY mode, and compares the two. Any exception,
	 * including a native error, yields false.
	 */
	@Override
	public boolean BigFileVerify(String algorithm, String filename, KeyData key, byte[] signeddata) throws Exception {
		byte hashed[];
		GeneralDigest sign;
		try {
			byte[] signaturepem = MiscTools.checkPEM(signeddata);
			if (signaturepem != null) {
				signeddata = base.decode(signaturepem);
			}
			if (key instanceof MachineKey) {
				int keynum = ((MachineKey) key).getKeyNumber();
				byte[] readdata = new byte[4096];
				byte[] hashdata;

				File signfile = new File(filename);
				FileInputStream insignfile = new FileInputStream(signfile);
				long filelen = signfile.length();

				if (algorithm.equals("MD5_WITH_RSA")) {
					hashed = new byte[16];
					sign = new MD5Digest();
					sign.reset();
					for (int i = 0; i * 4096 < filelen; i++) {
						int readlen = 0;
						if (filelen - i * 4096 < 4096) {
							readlen = insignfile.read(readdata, 0, (int) (filelen - i * 4096));
						} else
							readlen = insignfile.read(readdata, 0, 4096);

						hashdata = new byte[readlen];
						System.arraycopy(readdata, 0, hashdata, 0, readlen);
						sign.update(hashdata, 0, readlen);
					}
					insignfile.close();
					sign.doFinal(hashed, 0);
					// public key decryption recovers the signed digest
					synchronized (P11MachineCryption.class) {
						int rtn = CryptionProc(17, keynum, DENCRY, signeddata);
						if (rtn == RTN_OK) {
							// A recovered value of any other length cannot match, so it fails
							// before the byte loop runs.
							if (decrydata.length != hashed.length) {
								return false;
							}
							int i;
							// i stops at the first differing byte; it reaches hashed.length only
							// when all bytes match, for example 16 for MD5 or 20 for SHA-1.
							for (i = 0; i < hashed.length; i++) {
								if (decrydata[i] != hashed[i])
									break;
							}
							if (i != hashed.length)
								return false;
							else
								return true;
						} else {
							throw new CryptionException(2006, "JNI function return error");
						}
					}
				} else if (algorithm.equals("SHA1_WITH_RSA")) {
					hashed = new byte[20];
					sign = new SHA1Digest();
					sign.reset();
					for (int i = 0; i * 4096 < filelen; i++) {
						int readlen = 0;
						if (filelen - i * 4096 < 4096) {
							readlen = insignfile.read(readdata, 0, (int) (filelen - i * 4096));
						} else
							readlen = insignfile.read(readdata, 0, 4096);

						hashdata = new byte[readlen];
						System.arraycopy(readdata, 0, hashdata, 0, readlen);
						sign.update(hashdata, 0, readlen);
					}
					insignfile.close();
					sign.doFinal(hashed, 0);
					synchronized (P11MachineCryption.class) {
						// Same public-key recovery as the MD5 branch, compared against the 20-byte
						// SHA-1 digest.
						int rtn = CryptionProc(17, keynum, DENCRY, signeddata);
						if (rtn == RTN_OK) {
							if (decrydata.length != hashed.length) {
								return false;
							}
							int i;
							for (i = 0; i < hashed.length; i++) {
								if (decrydata[i] != hashed[i])
									break;
							}
							if (i != hashed.length)
								return false;
							else
								return true;
						} else {
							throw new CryptionException(2006, "JNI function return error");
						}
					}
				} else {

					throw new CryptionException(4, "wrong sign algorithm or key type not match");
				}

			} else {
				throw new CryptionException(4, "wrong sign algorithm or key type not match");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void BigFileDecrypt(String algorithm, String inFile, String outFile, KeyData key) throws Exception {
		throw new UnsupportedOperationException("Method BigFileDecrypt() not yet implemented.");

	}

	/**
	 * Accepts only an RSAKey. CreatePariKey fills publickey and privatekey through the setters,
	 * and both are copied into the key under the same lock so another generation cannot
	 * interleave; the private key is set with a null second argument.
	 */
	@Override
	public void generateKey(KeyData key) throws Exception {
		if (key instanceof RSAKey) {
			synchronized (P11MachineCryption.class) {
				if (CreatePariKey() != RTN_OK) {
					throw new CryptionException(2006, "JNI function return error");
				} else {
					((RSAKey) key).setPublickey(publickey);
					((RSAKey) key).setPrivatekey(privatekey, null);
					return;
				}
			}
		} else {
			throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}
	}

	// set encrypt result data
	private static void Setcrydata(byte[] results) {
		// Each Set* method copies the native array into a new one, so an array already returned to
		// a caller is never overwritten; a null results array would throw NullPointerException
		// here.
		crydata = new byte[results.length];
		System.arraycopy(results, 0, crydata, 0, results.length);
	}

	// set decrypt result data
	private static void Setdecrydata(byte[] results) {
		decrydata = new byte[results.length];
		System.arraycopy(results, 0, decrydata, 0, results.length);
	}

	// set sign result data
	private static void Setsigneddata(byte[] results) {
		signeddata = new byte[results.length];
		System.arraycopy(results, 0, signeddata, 0, results.length);
	}

	// set envelop result data
	private static void Setenvelopdata(byte[] results) {
		envelopdata = new byte[results.length];
		System.arraycopy(results, 0, envelopdata, 0, results.length);
	}

	// set open result data
	private static void Setopendata(byte[] results) {
		opendata = new byte[results.length];
		System.arraycopy(results, 0, opendata, 0, results.length);
	}

	// set publickey result data
	private static void Setpublickey(byte[] results) {
		publickey = new byte[results.length];
		System.arraycopy(results, 0, publickey, 0, results.length);
	}

	// set privatekey result data
	private static void Setprivatekey(byte[] results) {
		privatekey = new byte[results.length];
		System.arraycopy(results, 0, privatekey, 0, results.length);
	}

	@Override
	public void BigFileEnvelop(String envelopalgorithm, String inFile, String outFile, KeyData key) throws Exception {
		throw new UnsupportedOperationException("Method BigFileEnvelop() not yet implemented.");
	}

	@Override
	public void BigFileOpen(String envelopalgorithm, String inFile, String outFile, KeyData key) throws Exception  {
		throw new UnsupportedOperationException("Method BigFileOpen() not yet implemented.");

	}

}
