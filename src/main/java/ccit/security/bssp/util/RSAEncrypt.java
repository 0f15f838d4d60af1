/*
 * Wraps the JCA Cipher for single-shot RSA encryption and decryption with PKCS#1 v1.5 padding, and
 * generates RSA key pairs returned as DER bytes. Each call builds a fresh Cipher or generator, so
 * calls share nothing. Checked exceptions are rethrown as CCITSecurityException with a message
 * naming the cause.
 */
package ccit.security.bssp.util;

import ccit.security.bssp.bean.KeyPairInfo;
import ccit.security.bssp.ex.CCITSecurityException;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 功能： RSA密钥生成和加密解密实现
 * 
 */
public class RSAEncrypt {
	/**
	 * 功能： 用公钥pubkey来对要加密的内容inData进行加密操作 采用模式："RSA/ECB/PKCS1Padding"
	 * @param pubkey  公钥
	 * @param inData  待加密的数据
	 * @return  公钥加密后的密文
	 */
	public static byte[] publicKeyEnc(PublicKey pubkey,byte[] inData) throws CCITSecurityException{
		if(inData==null){
			throw new CCITSecurityException("Null input data!");
		}
		try{
			Cipher cipher=Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE,pubkey);
			int blockSize=cipher.getBlockSize();
			int outputSize=cipher.getOutputSize(blockSize);
			byte[] processAfter=new byte[outputSize];
			// doFinal handles the whole input as one block. With PKCS#1 padding, input may be at
			// most the modulus length minus 11 bytes, which is 245 bytes for a 2048-bit key.
			// Longer input gives the Illegal Block Size error.
			processAfter=cipher.doFinal(inData);
			return processAfter;
		}
		catch(NoSuchAlgorithmException e){
			throw new CCITSecurityException("No Such Algorithm!",e);
		}
		catch(NoSuchPaddingException e){
			throw new CCITSecurityException("No Such Padding!",e);
		}
		catch(InvalidKeyException e){
			throw new CCITSecurityException("Invalid Key!",e);
		}
		catch(IllegalBlockSizeException e){
			throw new CCITSecurityException("Illegal Block Size!",e);
		}
		catch(BadPaddingException e){
			throw new CCITSecurityException("Bad Padding!",e);
		}
	}

	/**
	 * 功能： 用私钥prikey来对已加密的内容inData进行解密操作 采用模式："RSA/ECB/PKCS1Padding"
	 * @param prikey  私钥
	 * @param inData  已加密过的数据
	 * @return  私钥解密后被加密前的原文
	 */
	public static byte[] privateKeyDec(PrivateKey prikey,byte[] inData) throws CCITSecurityException{
		if(inData==null){
			throw new CCITSecurityException("Null input data!");
		}
		try{
			Cipher cipher=Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// Needs the private key matching the encrypting public key. A wrong key or altered
			// ciphertext usually fails the padding check and raises the Bad Padding error.
			cipher.init(Cipher.DECRYPT_MODE,prikey);
			int blockSize=cipher.getBlockSize();
			int outputSize=cipher.getOutputSize(blockSize);
			byte[] processAfter=new byte[outputSize];
			processAfter=cipher.doFinal(inData);
			return processAfter;
		}
		catch(NoSuchAlgorithmException e){
			throw new CCITSecurityException("No Such Algorithm!",e);
		}
		catch(NoSuchPaddingException e){
			throw new CCITSecurityException("No Such Padding!",e);
		}
		catch(InvalidKeyException e){
			throw new CCITSecurityException("Invalid Key!",e);
		}
		catch(IllegalBlockSizeException e){
			throw new CCITSecurityException("Illegal Block Size!",e);
		}
		catch(BadPaddingException e){
			e.printStackTrace();
			throw new CCITSecurityException("Bad Padding,input data error!",e);
		}
	}
	
	/**
	 * 功能： 产生RSA密钥对
	 * @param moduleLen  模长
	 * @return  DER编码的公、私钥
	 */
	public static KeyPairInfo genRSAKey(int moduleLen) throws CCITSecurityException {
		try{
			KeyPairInfo keyPairInfo=new KeyPairInfo();
			KeyPairGenerator keygen=null;
			keygen=KeyPairGenerator.getInstance("RSA");
			// The length is in bits, for example 2048. A size the provider refuses throws a
			// runtime exception, which the generic handler wraps.
			keygen.initialize(moduleLen);
			KeyPair keys=keygen.generateKeyPair();
			PublicKey pubkey=keys.getPublic();
			PrivateKey prikey=keys.getPrivate();
			// The key objects are converted by DERToObj, and only those encodings are returned.
			keyPairInfo.setPrikey(DERToObj.getDerFromPrivateKey(prikey));
			keyPairInfo.setPubkey(DERToObj.getDerFromPublicKey(pubkey));
			return keyPairInfo;
		}
		catch(NoSuchAlgorithmException e){
			throw new CCITSecurityException("No Such Algorithm!",e);
		}
		catch(Exception e){
			throw new CCITSecurityException("Generate RSA keypair error!",e);
		}
	}
}
