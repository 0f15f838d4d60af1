package ccit.security.bssp.base;

import ccit.security.bssp.bean.CERT_INFO;
import ccit.security.bssp.ex.CrypException;
import ccit.security.bssp.util.PrivateKeyFromDER;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class SignBase {

	// Algorithms表示用于签名的算法
	public static byte[] sign(String Algorithms, byte[] keyDERString, byte[] indata) throws CrypException {
		PrivateKey privateKey;
		try {

			privateKey = PrivateKeyFromDER.getRPKS(keyDERString);

		} catch (Exception e) {
			throw new CrypException(-2147450878, "A error input key! " + e.getMessage());
		}
		try {
			Signature signature = Signature.getInstance(Algorithms);
			signature.initSign(privateKey);
			signature.update(indata);
			byte[] signed = signature.sign();
			return signed;
		} catch (Exception exc) {
			throw new CrypException(-2147450878, "Sign failed! " + exc.getMessage());
		}
	}

	/**
	 * Returns 0 when the signature matches and -2147483647 when it does not. A bad key or a
	 * verifier error throws with code -2147483641 instead.
	 */
	public static int verify(String Algorithms, byte[] keyDERString, byte[] indata, byte[] sd) throws CrypException {

		int nFlag = -1;
		PublicKey publicKey;
		boolean bFlag;

		try {

			publicKey = PrivateKeyFromDER.getPublicKey(keyDERString);
			bFlag = false;

		} catch (Exception e) {
			throw new CrypException(-2147483641, "A error input key! " + e.getMessage());
		}

		try {
			Signature signature = Signature.getInstance(Algorithms);
			signature.initVerify(publicKey);
			signature.update(indata);
			bFlag = signature.verify(sd);
		} catch (Exception exc) {
			throw new CrypException(-2147483641, "Verify failed! " + exc.getMessage());
		}

		// A false result from verify is a normal mismatch and is returned as a code, not thrown.
		if (bFlag) {
			nFlag = 0;
		} else {
			nFlag = -2147483647;
		}
		return nFlag;
	}

	/**
	 * Only the certificate's public key is used. The certificate's own validity and trust are not
	 * checked here.
	 */
	public static int verifyWithCert(String Algorithms, byte[] certDERString, byte[] indata, byte[] sd) throws CrypException {

		CERT_INFO certInfo = new CERT_INFO(certDERString);
		byte[] publicKeyBytes = certInfo.getPublicKey();
		int nFlag = verify(Algorithms, publicKeyBytes, indata, sd);

		return nFlag;
	}

}
