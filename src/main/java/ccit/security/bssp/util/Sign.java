/*
 * Signs data with an RSA private key and verifies such signatures, choosing the digest from a
 * numeric type: 258 selects MD5withRSA and 259 selects SHA1withRSA. Any other type is rejected
 * before a Signature is created. Checked JCA exceptions become CCITSecurityException.
 */
package ccit.security.bssp.util;

import ccit.security.bssp.ex.CCITSecurityException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

public class Sign {
	public static byte[] sign(int algorithmType,PrivateKey prikey,byte[] inData) throws CCITSecurityException{
		String algorithm=null;
		if(algorithmType==258){
			algorithm="MD5withRSA";
		}else if(algorithmType==259){
			algorithm="SHA1withRSA";
		}else{
			throw new CCITSecurityException("Not surpported algorithm type error! ");
		}
		byte[] signed=null;
		try{
			Signature signet=Signature.getInstance(algorithm);
			signet.initSign(prikey);
			signet.update(inData);
			// All of inData goes in one update, so the signature covers exactly that array.
			signed=signet.sign();
			return signed;
		}
		catch(InvalidKeyException  e){
			throw new CCITSecurityException("Sign failed! ",e);
		}
		catch(SignatureException  e){
			throw new CCITSecurityException("Sign failed! ",e);
		}
		catch(NoSuchAlgorithmException  e){
			throw new CCITSecurityException("Sign failed! ",e);
		}
	}
	public static boolean verifySign(int algorithmType,byte[] inData,PublicKey pubkey,byte[] signData) throws CCITSecurityException {
		String algorithm=null;
		if(algorithmType==258){
			algorithm="MD5withRSA";
		}else if(algorithmType==259){
			algorithm="SHA1withRSA";
		}else{
			throw new CCITSecurityException("Not surpported algorithm type error! ");
		}
		boolean bFlag=false;
		try{
			Signature signet=Signature.getInstance(algorithm);
			signet.initVerify(pubkey);
			signet.update(inData);
			// A signature that does not match returns false. A signature that cannot be decoded
			// can raise SignatureException, which is wrapped.
			bFlag=signet.verify(signData);
			return bFlag;
		}
		catch(InvalidKeyException  e){
			throw new CCITSecurityException("Sign verify failed! ",e);
		}
		catch(NoSuchAlgorithmException  e){
			throw new CCITSecurityException("Sign verify failed! ",e);
		}
		catch(SignatureException  e){
			throw new CCITSecurityException("Sign verify failed! ",e);
		}
	}
}
