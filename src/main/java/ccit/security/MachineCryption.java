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
 * Wraps a native module reached through JNI. Apart from generateKey, which takes an RSAKey, every
 * operation needs a MachineKey, whose key number is handed to the native code.
 */
public class MachineCryption extends CryptionInterface {

	/*
	 * The native library hands each result back through the static Set* methods below, so a
	 * native call and the read of its result run under the class lock.
	 */

	/**
	 * Store the encrypted data
	 * */
	private static byte[] crydata;

	/**
	 * Store the decrypted data
	 * */
	private static byte[] decrydata;

	/**
	 * Store the signed data
	 * */
	private static byte[] signeddata;

	/**
	 * Store the enveloped data
	 * */
	private static byte[] envelopdata;

	/**
	 * Store the open data
	 * */
	private static byte[] opendata;

	/**
	 * Store the generated publickey data
	 * */
	private static byte[] publickey;

	/**
	 * Store the generated privatekey data
	 * */
	private static byte[] privatekey;

	/**
	 * Rtn OK
	 * */
	int RTN_OK = 0;

	/**
	 * Rtn ERR
	 * */
	int RTN_ERR = 1;

	/**
	 * Symbol for Cryption mode
	 * */
	int ENCRY = 1;

	/**
	 * Symbol for Cryption mode
	 * */
	int DENCRY = 0;

	Base64 base = new Base64();

	/**
	 * load the native library
	 * */
	static {
		// Runs once when the class is first initialized. If the library cannot be found, that
		// initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("MachineCryption");
	}

	/**
	 * init the JNI lib
	 * 
	 * @return int return 0 is true and other return number is false
	 * */
	protected native static int initEnvironment();

	/**
	 * Release the JNI lib
	 * 
	 * @return int return 0 is true and other return number is false
	 * */
	protected native static int releaseEnvironment();

	/**
	 * init the machine module through the JNI lib
	 * */
	protected static void init() throws Exception{
			 
			// Any nonzero status, not only RTN_ERR, counts as failure.
			if (initEnvironment() != 0)
				throw new CryptionException(2007,"init or release return error");

	}

	/**
	 * Release the machine module through the JNI lib
	 * */
	protected static void release() throws Exception{
		if (releaseEnvironment() != 0)
			throw new CryptionException(2007,"init or release return error");
	}

	/**
	 * JNI native Method, encrypts or decrypts the data with the specified
	 * alg and key; the result is handed back through Setcrydata/Setdecrydata
	 * 
	 * @return int return 0 is true and other return number is false
	 * */
	private native int CryptionProc(int alg, int keynum, int mode, byte[] data);

	/**
	 * JNI native Method, signs the data with the specified alg and key
	 * 
	 * @return int return 0 is true and other return number is false
	 * */
	private native int SignProc(int alg, int keynum, byte[] data);

	/**
	 * JNI native Method, verifies the signature with the specified alg and key
	 * 
	 * @return int return 0 is true and other return number is false
	 * */
	private native int VerifyProc(int alg, int keynum, byte[] data, byte[] sign);

	/**
	 * JNI native Method, envelops (openflag 0) or opens (openflag 1) the data
	 * with the specified alg and key
	 * 
	 * @return int return 0 is true and other return number is false
	 * */
	private native int EnvelopProc(int envelop_alg, int keynum,int openflag, byte[] data);

	/**
	 * JNI native Method create the RSA KeyPair
	 * 
	 * @return int return 0 is true and other return number is false
	 * */
	private native int CreatePariKey();

	@Override
	public byte[] encrypt(String encalgorithm, KeyData key, byte[] plain)throws Exception{
		if (key instanceof MachineKey) {
			int alg = 0;
			// Only these two names are accepted, matched exactly and case-sensitively. They map to
			// 0x11 for the public-key name and 0x12 for the private-key name.
			if (encalgorithm.equals("ATTRIB_RSA_PUBLIC_KEY"))
				alg = 0x11;
			else if (encalgorithm.equals("ATTRIB_RSA_PRIVATE_KEY"))
				alg = 0x12;
			else throw new CryptionException(2006,"wrong alg or key type not adopt to the alg");
			int keynum = ((MachineKey) key).getKeyNumber();
			// The native call stores its output in the static crydata through Setcrydata. Reading
			// it inside the same lock stops another thread's call from replacing it between the
			// call and the return.
			synchronized (MachineCryption.class) {
				if ((CryptionProc(alg, keynum, ENCRY, plain)) == RTN_OK)
					return crydata;
				else throw new CryptionException(2006,"JNI function return error");
			}
		} else throw new CryptionException(2006,"wrong alg or key type not adopt to the alg");
	}

	@Override
	public byte[] decrypt(String encalgorithm, KeyData key, byte[] enc)throws Exception {
		if (key instanceof MachineKey) {
			int alg = 0;
			if (encalgorithm.equals("ATTRIB_RSA_PUBLIC_KEY"))
				alg = 0x11;
			else if (encalgorithm.equals("ATTRIB_RSA_PRIVATE_KEY"))
				alg = 0x12;
			else throw new CryptionException(2006,"wrong alg or key type not adopt to the alg");
			int keynum = ((MachineKey)key).getKeyNumber();
			synchronized (MachineCryption.class) {
				if ((CryptionProc(alg, keynum, DENCRY, enc)) == RTN_OK)
					return decrydata;
				else throw new CryptionException(2006,"JNI function return error");
			}
		} else throw new CryptionException(2006,"wrong alg or key type not adopt to the alg");
	}
	
	@Override
	public  byte[]  sign(String signalgorithm, KeyData key, byte[] plain,boolean pem)throws Exception {
		if (key instanceof MachineKey) {
			int alg;
			if(signalgorithm.equals("SHA1_WITH_RSA"))
	        	alg=0x103;
	        else if(signalgorithm.equals("MD5_WITH_RSA"))
	        	alg=0x102;
			else throw new CryptionException(2006,"wrong alg or key type not adopt to the alg");
			int keynum = ((MachineKey) key).getKeyNumber();
			synchronized (MachineCryption.class) {
				// With pem set, the signature comes back as Base64 text bytes instead of raw
				// bytes.
				if ((SignProc(alg, keynum, plain)) == RTN_OK)
					if(pem)
						return base.encode(signeddata);
					else 
						return signeddata;
				   else throw new CryptionException(2006,"JNI function return error");
			}
		} else throw new CryptionException(2006,"wrong alg or key type not adopt to the alg");
	}

	@Override
	public boolean verify(String signalgorithm, KeyData key, byte[] plain,byte[] signature)throws Exception {
		// A signature made only of Base64 characters and whitespace is decoded first, so both
		// forms that sign() can return are accepted.
		byte[] signaturepem=MiscTools.checkPEM(signature);
        if(signaturepem!=null)
        	signature=base.decode(signaturepem);
		if (key instanceof MachineKey) {
			int alg;
			if(signalgorithm.equals("SHA1_WITH_RSA"))
	        	alg=0x103;
	        else if(signalgorithm.equals("MD5_WITH_RSA"))
	        	alg=0x102;
			else throw new CryptionException(2006,"wrong alg or key type not adopt to the alg");
			int keynum = ((MachineKey) key).getKeyNumber();
			// A nonzero native status yields false here rather than an exception.
			if ((VerifyProc(alg, keynum, plain,signature)) == RTN_OK)
				return true;
			else return false;
		} else throw new CryptionException(2006,"wrong alg or key type not adopt to the alg");
	}
	
	@Override
	public byte[] envelop(String envelopalgorithm, KeyData key, byte[] plain, boolean pem)throws Exception {
		if (key instanceof MachineKey) {
			// The algorithm argument is not consulted. The native code always receives 0x201, the
			// same value open() passes.
			int alg=0x201;
			int keynum = ((MachineKey) key).getKeyNumber();
			synchronized (MachineCryption.class) {
				// Flag 0 asks the native code to envelop; open() passes 1 for the reverse.
				if ((EnvelopProc(alg, keynum,0, plain)) == RTN_OK)
					if(pem)
						return base.encode(envelopdata);
					else 
						return envelopdata;
				   else throw new CryptionException(2006,"JNI function return error");
			}
		} else throw new CryptionException(2006,"wrong alg or key type not adopt to the alg");
   }
	

	@Override
	public byte[] open(String envelopalgorithm, KeyData key, byte[] encdata)throws Exception {
		// Input that passes the Base64 check is decoded first, undoing the pem form of envelop().
		byte[] signaturepem=MiscTools.checkPEM(encdata);
        if(signaturepem!=null)
        	encdata=base.decode(signaturepem);
		if (key instanceof MachineKey) {
			int keynum = ((MachineKey) key).getKeyNumber();
			synchronized (MachineCryption.class) {
				if ((EnvelopProc(0x201, keynum,1, encdata)) == RTN_OK)
					return opendata;
				else throw new CryptionException(2006,
						"JNI function return error");
			}
		} else throw new CryptionException(2006,"wrong alg or key type not adopt to the alg");
	}
	
	
	@Override
	public void BigFileEncrypt(String algorithm,String inFile,String outFile,KeyData key) throws Exception{
		throw new UnsupportedOperationException("Method BigFileEncrypt() not yet implemented.");
 }
	
	@Override
	public byte[] BigFileSign(String algorithm,String filename,KeyData key, boolean pem)throws Exception {
		try {
			if (key instanceof MachineKey) {
				int keynum = ((MachineKey) key).getKeyNumber();
				int readlen = 0;
				byte[] readdata = new byte[4096];
				File signfile = new File(filename);
				FileInputStream insignfile = new FileInputStream(signfile);
				// The length is taken once before reading, and the loop asks for exactly that many
				// bytes.
				long filelen = signfile.length();
				if (algorithm.equals("MD5_WITH_RSA")) {
					byte[] hashed = new byte[16];
					GeneralDigest sign = new MD5Digest();
					sign.reset();
					// Reads the file in 4096-byte blocks, with the last block cut to the remaining
					// length. A 10000-byte file gives blocks of 4096, 4096 and 1808. An empty file
					// skips the loop, and the digest of no data is signed.
					for (int i = 0; ((i * 4096) < filelen); i++) {
						readlen = 0;
						if (filelen - i * 4096 < 4096) {
							readlen = insignfile.read(readdata, 0, (int) (filelen - i * 4096));
						} else readlen = insignfile.read(readdata, 0, 4096);
						byte[] hashdata = new byte[readlen];
						System.arraycopy(readdata, 0, hashdata, 0, readlen);
						sign.update(hashdata, 0, readlen);
					}
					insignfile.close();
					// doFinal writes the 16-byte MD5 digest into hashed.
					sign.doFinal(hashed, 0);
					
					// the digest is signed by a raw private key encryption
					synchronized (MachineCryption.class) {
						// The bare digest is encrypted with code 0x12, the value encrypt() uses
						// for the private-key name. Nothing is wrapped around it, and
						// BigFileVerify compares against that same bare digest.
						if ((CryptionProc(0x12, keynum,ENCRY, hashed)) == RTN_OK)	
							if (pem) return base.encode(crydata);
							else return crydata;
						 else throw new CryptionException(2006,"JNI function return error");
					}
					
				} else if (algorithm.equals("SHA1_WITH_RSA")) {
					// SHA-1 yields a 20-byte digest; otherwise this branch matches the MD5 one.
					byte[] hashed = new byte[20];
					GeneralDigest sign = new SHA1Digest();
					sign.reset();
					for (int i = 0; ((i * 4096) < filelen); i++) {
						readlen = 0;
						if (filelen - i * 4096 < 4096) {
							readlen = insignfile.read(readdata, 0, (int) (filelen - i * 4096));
						} else readlen = insignfile.read(readdata, 0, 4096);
						byte[] hashdata = new byte[readlen];
						System.arraycopy(readdata, 0, hashdata, 0, readlen);
						sign.update(hashdata, 0, readlen);
					}
					insignfile.close();
					sign.doFinal(hashed, 0);
					synchronized (MachineCryption.class) {
						if ((CryptionProc(0x12, keynum,ENCRY, hashed)) == RTN_OK)	
							if (pem)return base.encode(crydata);
							else return crydata;
					   else throw new CryptionException(2006,"JNI function return error");
					}
			  } else throw new CryptionException(4,"wrong sign algorithm or key type not match");
		   } else throw new CryptionException(4,"wrong sign algorithm or key type not match");
		} catch (Exception e) {
			// Every failure, including an unknown algorithm or a wrong key type, is printed and
			// reported as a null result instead of being thrown.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public boolean BigFileVerify(String algorithm, String filename,KeyData key, byte[] signeddata) throws Exception {
		try {
			 // Same Base64 handling as verify(), so the pem output of BigFileSign is accepted.
			 byte[] signaturepem=MiscTools.checkPEM(signeddata);
		        if(signaturepem!=null)
		        	signeddata=base.decode(signaturepem);
			if (key instanceof MachineKey) {
				int keynum = ((MachineKey) key).getKeyNumber();
			    int readlen = 0;
				byte[] readdata = new byte[4096];
				File signfile = new File(filename);
				FileInputStream insignfile = new FileInputStream(signfile);
				long filelen = signfile.length();
				if (algorithm.equals("MD5_WITH_RSA")) {
					byte[] hashed = new byte[16];
					GeneralDigest sign = new MD5Digest();
					sign.reset();
					for (int i = 0; ((i * 4096) < filelen); i++) {
						readlen = 0;
						if (filelen - i * 4096 < 4096) {
							readlen = insignfile.read(readdata, 0, (int) (filelen - i * 4096));
						} else readlen = insignfile.read(readdata, 0, 4096);
						byte[] hashdata = new byte[readlen];
						System.arraycopy(readdata, 0, hashdata, 0, readlen);
						sign.update(hashdata, 0, readlen);
					}
					insignfile.close();
					sign.doFinal(hashed, 0);
					// the signature is decrypted with the public key and compared with the digest
					synchronized (MachineCryption.class) {
						// Decrypting the signature with code 0x11 should give back the bare digest
						// that BigFileSign encrypted. It must match in length and in every byte.
						if ((CryptionProc(0x11, keynum,DENCRY, signeddata)) == RTN_OK){
							// Checking the length first keeps the byte loop from reading past the
							// end of decrydata.
							if(decrydata.length!=hashed.length)
								return false;
							int j=0;
							for(j=0;j<hashed.length;j++)
								if(decrydata[j]!=hashed[j])
									break;
							// j stops short of the length only when a byte differed.
							if(j!=hashed.length)return false;
							return true;
						}else throw new CryptionException(2006,"JNI function return error");
					}
				} else if (algorithm.equals("SHA1_WITH_RSA")) {
					byte[] hashed = new byte[20];
					GeneralDigest sign = new SHA1Digest();
					sign.reset();
					for (int i = 0; ((i * 4096) < filelen); i++) {
						readlen = 0;
						if (filelen - i * 4096 < 4096) {
							readlen = insignfile.read(readdata, 0, (int) (filelen - i * 4096));
						} else readlen = insignfile.read(readdata, 0, 4096);
						byte[] hashdata = new byte[readlen];
						System.arraycopy(readdata, 0, hashdata, 0, readlen);
						sign.update(hashdata, 0, readlen);
					}
					insignfile.close();
					sign.doFinal(hashed, 0);
					synchronized (MachineCryption.class) {
						if ((CryptionProc(0x11, keynum,DENCRY,signeddata)) == RTN_OK) {
							if(decrydata.length!=hashed.length)
								return false;
							int j=0;
							for(j=0;j<hashed.length;j++)
								if(decrydata[j]!=hashed[j])
									break;
							if(j!=hashed.length)return false;
							else return true;
					   } else throw new CryptionException(2006,
							 "JNI function return error");
					}
			 } else throw new CryptionException(4,"wrong sign algorithm or key type not match");
		  } else throw new CryptionException(4,"wrong sign algorithm or key type not match");
		 } catch (Exception e) {
			 // Any failure, including a native error or an unknown algorithm, is printed and
			 // reported as a failed verification.
			 e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void BigFileDecrypt(String algorithm,String inFile,String outFile,KeyData key) throws Exception{
		throw new UnsupportedOperationException("Method BigFileDecrypt() not yet implemented.");
	}

	/**
	 * Key Generation
	 */
	@Override
	public void generateKey(KeyData key)throws Exception {
		//create key must designed which alg to create		
		if (key instanceof RSAKey) {
				synchronized (MachineCryption.class) {
					// Both key halves arrive through Setpublickey and Setprivatekey during the
					// native call, so they are read under the same lock.
					if ((CreatePariKey()) == RTN_OK) {
						((RSAKey) key).setPublickey(publickey);
						((RSAKey) key).setPrivatekey(privatekey,null);
					} else throw new CryptionException(2006,
							"JNI function return error");
				}
			
		} else throw new CryptionException(2006,
				"wrong alg or key type not adopt to the alg");
	}

	//the native code uses these to set the result values
	private static void Setcrydata(byte[] results) {
		// Each call allocates a fresh array, so an array already returned to a caller is not
		// changed by a later native call. Only the static reference moves on.
		crydata = new byte[results.length];
		System.arraycopy(results, 0, crydata, 0, results.length);
	}

	private static void Setdecrydata(byte[] results) {
		decrydata = new byte[results.length];
		System.arraycopy(results, 0, decrydata, 0, results.length);

	}

	private static void Setsigneddata(byte[] results) {
		signeddata = new byte[results.length];
		System.arraycopy(results, 0, signeddata, 0, results.length);
	}

	private static void Setenvelopdata(byte[] results) {
		envelopdata = new byte[results.length];
		System.arraycopy(results, 0, envelopdata, 0, results.length);
	}

	private static void Setopendata(byte[] results) {
		opendata = new byte[results.length];
		System.arraycopy(results, 0, opendata, 0, results.length);
	}

	private static void Setpublickey(byte[] results) {
		publickey = new byte[results.length];
		System.arraycopy(results, 0, publickey, 0, results.length);
	}

	private static void Setprivatekey(byte[] results) {
		privatekey = new byte[results.length];
		System.arraycopy(results, 0, privatekey, 0, results.length);
	}

	//big file envelop unfinish
	@Override
	public void BigFileEnvelop(String envelopalgorithm, String inFile,String outFile, KeyData key)throws Exception {
		throw new UnsupportedOperationException(
				"Method BigFileEnvelop() not yet implemented.");
	}

	//big file open unfinish
	@Override
	public void BigFileOpen(String envelopalgorithm, String inFile,String outFile, KeyData key)throws Exception {
		throw new UnsupportedOperationException(
				"Method BigFileOpen() not yet implemented.");
	}
	
}
