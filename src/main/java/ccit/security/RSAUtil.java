/*
 * Each method copies the numbers out of a JCE key into a new BouncyCastle parameter object; the
 * boolean given to RSAKeyParameters marks the key as private (true) or public (false).
 */
package ccit.security;

import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * JCE 的 RSA 密钥转为 BouncyCastle 轻量级 API 的密钥参数
 */
public class RSAUtil
{
	public static RSAKeyParameters generatePublicKeyParameter(RSAPublicKey key)
	{
		return new RSAKeyParameters(false, key.getModulus(), key.getPublicExponent());
	}

	public static RSAKeyParameters generatePrivateKeyParameter(RSAPrivateKey key)
	{
		// A CRT key keeps all eight values so the engine can use the CRT path; any other private
		// key falls back to modulus and private exponent only.
		if (key instanceof RSAPrivateCrtKey)
		{
			RSAPrivateCrtKey k = (RSAPrivateCrtKey) key;
			return new RSAPrivateCrtKeyParameters(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
					k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient());
		}
		return new RSAKeyParameters(true, key.getModulus(), key.getPrivateExponent());
	}
}
