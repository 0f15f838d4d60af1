/*
 * Static helpers that take PEM or DER input: each byte array passes through MiscTools.checkPEM,
 * and when that returns a body, its Base64 decoding replaces the input. The private key is then
 * parsed from DER, and P7Tool either opens a PKCS#7 envelope or builds a PKCS#7 signature.
 */
package ccit.security.bssp;

import ccit.security.bssp.ex.CCITSecurityException;
import ccit.security.bssp.ex.CrypException;
import ccit.security.bssp.util.DERToObj;
import ccit.security.bssp.util.MiscTools;
import ccit.security.bssp.util.P7Tool;

import java.security.PrivateKey;

import org.bouncycastle.util.encoders.Base64;

public class CAUtilityExtends extends CAUtility {
	 /**
	  * Nothing here is caught; any exception from decoding, key parsing or decodeEnvelope reaches
	  * the caller.
	  */
	 public static byte[] openEnvelopPkcs7(byte[] encCertificate,
	                      byte[] derP7Data, byte[] priKey) throws
	        CCITSecurityException,
	        CrypException {

	   byte[] encCertPem = MiscTools.checkPEM(encCertificate);
	   if (encCertPem != null)
		   encCertificate = Base64.decode(encCertPem);

	   byte[] p7Pem = MiscTools.checkPEM(derP7Data);
	   if (p7Pem != null)
		   derP7Data = Base64.decode(p7Pem);

	   byte[] keyPem = MiscTools.checkPEM(priKey);
	   if (keyPem != null)
		   priKey = Base64.decode(keyPem);

	   PrivateKey key =
		   DERToObj.getPrivateKeyFromDer(priKey);
	   byte[] result = ccit.security.bssp.util.P7Tool.
           decodeEnvelope(derP7Data, key, encCertificate);

	   return result;

	 }

	 /**
	  * Unlike openEnvelopPkcs7, any exception from key parsing or P7Tool.encodeSign is printed and
	  * rethrown as a CCITSecurityException carrying only its message; type goes to encodeSign
	  * unchanged.
	  */
	 public static byte[] PKCS7Signature(int type, byte[] privateKey, byte[] inData, byte[] cert)throws CCITSecurityException{
		 byte[] rs = null;
		 byte[] keyPem = MiscTools.checkPEM(privateKey);
		 if(keyPem != null)
			 privateKey = Base64.decode(keyPem);

		 byte[] certPem = MiscTools.checkPEM(cert);

		 if(certPem != null)
			 cert = Base64.decode(certPem);
		 try{
			 PrivateKey prikey = DERToObj.getPrivateKeyFromDer(
	               privateKey);
			 rs =  P7Tool.encodeSign(prikey,cert,type,inData);
		 }catch(Exception e) {
			 e.printStackTrace();
			 throw new CCITSecurityException(e.getMessage());
		 }
		 return rs;

	 }


}
