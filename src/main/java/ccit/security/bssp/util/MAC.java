/*
 * Computes an HMAC over data fed in pieces. The constructor maps a numeric type to a JCE Hmac
 * algorithm and keys it with the string's bytes, update adds data, and doFinal returns the tag.
 * The single Mac instance holds the running state between these calls.
 */
package ccit.security.bssp.util;

import ccit.security.bssp.ex.CCITSecurityException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 *主要功能：提供对称加密算法MAC值
 */

public class MAC{
	private Mac mac = null;
	/**
	 * MAC初始化方法，接受对称密钥
	 * @param algorithmType
	 * @param key
	 * @throws CCITSecurityException 
	 */
	public MAC(int algorithmType,String key) throws CCITSecurityException
	{
		if(key == null)
		{
			throw new CCITSecurityException("Null input data error!");
		}		
		String alg = null;
		// Only codes 1537 to 1541 are accepted, selecting HmacMD5, SHA1, SHA256, SHA384 and SHA512
		// in that order; any other code fails before a Mac is created.
		if(algorithmType == 1537)
		{
			alg = "HmacMD5";
		}
		else if(algorithmType == 1538)
		{
			alg = "HmacSHA1";
		}
		else if(algorithmType == 1539)
		{
			alg = "HmacSHA256";
		}
		else if(algorithmType == 1540)
		{
			alg = "HmacSHA384";
		}
		else if(algorithmType == 1541)
		{
			alg = "HmacSHA512";
		}
		else
		{
			throw new CCITSecurityException("Not supported algorithmType error!");
		}

		try
		{
			mac = Mac.getInstance(alg);
			// getBytes uses the platform default charset, so a non-ASCII key can give different
			// key bytes on different systems.
			SecretKey secretKey = new SecretKeySpec(key.getBytes(), alg);
			mac.init(secretKey);
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			throw new CCITSecurityException("Not supported algorithmType error!",e);
		} 
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
			throw new CCITSecurityException("InvalidKey error!",e);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new CCITSecurityException("Systerm error!",e);
		}
	}

	/**
	 *MAC更新接口
	 * @param inData
	 * @return
	 * @throws CCITSecurityException
	 */
	public boolean update(byte[] inData) throws CCITSecurityException
	{
		try
		{
			mac.update(inData);
		}
		catch(Exception e)
		{
			throw new CCITSecurityException("MAC has not been initialized error!",e);
		}
		return true;
	}

	/**
	 * MAC计算接口，可单次被调用，调用后系统会重新初始化
	 * @return
	 * @throws CCITSecurityException
	 */
	public byte[] doFinal() throws CCITSecurityException
	{
		try
		{
			// Mac.doFinal resets the Mac with the same key, so the object can start a new
			// computation right away.
			return mac.doFinal();
		}
		catch(Exception e)
		{
			throw new CCITSecurityException("MAC has not been initialized error!",e);
		}
	}
}
