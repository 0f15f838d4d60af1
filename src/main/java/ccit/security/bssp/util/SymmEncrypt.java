/*
 * Wraps a JCA Cipher for streaming DES or triple-DES encryption or decryption keyed by a string.
 * The constructor maps an integer type code to a transformation, turns the key string's bytes into
 * a SecretKey through a SecretKeyFactory, and initializes the cipher once in the chosen direction.
 * Callers then pass data through update any number of times and finish with doFinal. Each checked
 * JCA exception is rethrown as CCITSecurityException.
 */
package ccit.security.bssp.util;

import ccit.security.bssp.ex.CCITSecurityException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.util.encoders.Base64;

public class SymmEncrypt {
	
	/**
	 * Set only by the constructor and shared by update and doFinal, so key and direction are fixed
	 * for the object's life.
	 */
	private Cipher cipher = null;
	
	public SymmEncrypt(int algorithmType,boolean encOrDec,String key) throws CCITSecurityException {
		
		String algorithm = null;
		SecretKey sk = null;
		
		// 1298: single DES
		if(algorithmType == 1298){
			algorithm = "DES/CBC/PKCS5Padding";
			String keyFactoryAlg = "DES";
			try {
				// getBytes uses the platform default charset; DESKeySpec takes the first 8 bytes
				// and throws InvalidKeyException if there are fewer.
				DESKeySpec deskey = new DESKeySpec(key.getBytes());
				SecretKeyFactory skf = SecretKeyFactory.getInstance(keyFactoryAlg);
				sk = skf.generateSecret(deskey);
			} catch (InvalidKeyException e) {
				throw new CCITSecurityException("Invalid Key error! ",e);
			} catch (NoSuchAlgorithmException e) {
				throw new CCITSecurityException("Invalid Key error! ",e);
			} catch (InvalidKeySpecException e) {
				throw new CCITSecurityException("Invalid Key error! ",e);
			}
			
		// 1314, 1315, 1313, 1282: triple DES
		} else if(algorithmType == 1314 || algorithmType == 1315 || algorithmType == 1313 || algorithmType == 1282){
			// 1314 gives CBC with padding, 1315 CBC without padding, 1313 ECB without padding, and
			// the remaining case, 1282, ECB with padding.
			algorithm = algorithmType == 1314 ? "DESede/CBC/PKCS5Padding" : algorithmType == 1315 ? "DESede/CBC/NoPadding" : algorithmType == 1313 ? "DESede/ECB/NoPadding" : "DESede/ECB/PKCS5Padding";
			String keyFactoryAlg = "DESede";
			try {
				// DESedeKeySpec needs at least 24 key bytes, otherwise the key error below is
				// thrown.
				DESedeKeySpec deskey = new DESedeKeySpec(key.getBytes());
				SecretKeyFactory skf = SecretKeyFactory.getInstance(keyFactoryAlg);
				sk = skf.generateSecret(deskey);
			} catch (InvalidKeyException e) {
				throw new CCITSecurityException("Invalid Key error! ",e);
			} catch (NoSuchAlgorithmException e) {
				throw new CCITSecurityException("Invalid Key error! ",e);
			} catch (InvalidKeySpecException e) {
				throw new CCITSecurityException("Invalid Key error! ",e);
			}
			
		}else{
			throw new CCITSecurityException("Not surpported algorithm type error! ");
		}
		
		try {
			cipher = Cipher.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new CCITSecurityException("SymmEncrypt init error! ",e);
		} catch (NoSuchPaddingException e) {
			throw new CCITSecurityException("SymmEncrypt init error! ",e);
		}
		
		try {
			// CBC 用固定的全零IV，加密与解密两端一致；ECB 不用IV
			byte[] iv = new byte[8];
			// ECB takes no IV, so it gets null parameters.
			IvParameterSpec ips = algorithm.indexOf("ECB") < 0 ? new IvParameterSpec(iv) : null;		
			if(encOrDec){
				cipher.init(Cipher.ENCRYPT_MODE, sk, ips);   
			}else{
				cipher.init(Cipher.DECRYPT_MODE, sk, ips);
			}
		} catch (InvalidKeyException e) {
			throw new CCITSecurityException("SymmEncrypt init error! ",e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new CCITSecurityException("SymmEncrypt init error! ",e);
		}	
		
	}
	
	public byte[] update(byte[] inData) throws CCITSecurityException{
		byte[] ret = null;
		try {
			// Returns only the complete blocks processed so far, or null when the input is too
			// short to finish a new block; the bytes still buffered come out of doFinal.
			ret = cipher.update(inData);
		} catch (IllegalStateException e) {
			throw new CCITSecurityException("SymmEncrypt do not correct init error! ",e);
		}
		return ret;
	}
	
	public byte[] doFinal() throws CCITSecurityException{
		byte[] ret = null;
		try {
			// Flushes buffered bytes and adds or strips padding, then resets the cipher to its
			// initialized state for reuse. With NoPadding, a total that is not a multiple of 8,
			// such as 20 bytes, raises IllegalBlockSizeException.
			ret = cipher.doFinal();
		} catch (IllegalStateException e) {
			throw new CCITSecurityException("SymmEncrypt do not correct init error! ",e);
		} catch (IllegalBlockSizeException e) {
			throw new CCITSecurityException("SymmEncrypt doFinal error! ",e);
		} catch (BadPaddingException e) {
			throw new CCITSecurityException("SymmEncrypt doFinal error! ",e);
		}
		return ret;
	}
	
	
}
