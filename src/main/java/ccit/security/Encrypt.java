package ccit.security;

import java.security.MessageDigest;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * IDEA 与 SDBI 对称加解密。IDEA 的密钥是密钥字节的MD5；SDBI 是同一算法，
 * 密钥由口令经 CreateKeyFromPassword 派生。均为 ECB 模式、PKCS#5 填充。
 * 解密失败（密钥或数据错误）时返回 null。
 */
public class Encrypt
{
	/**
	 * IDEA 加密
	 */
	public byte[] encrypt(byte[] key, byte[] data)
	{
		return idea(true, true, md5(key), data);
	}

	/**
	 * IDEA 解密
	 */
	public byte[] decrypt(byte[] key, byte[] data)
	{
		return idea(false, true, md5(key), data);
	}

	/**
	 * SDBI 加密
	 */
	public byte[] encrypt(String password, byte[] data)
	{
		return encrypt(CreateKeyFromPassword(password), data);
	}

	/**
	 * SDBI 解密
	 */
	public byte[] decrypt(String password, byte[] data)
	{
		return decrypt(CreateKeyFromPassword(password), data);
	}

	/**
	 * 由口令派生密钥（口令UTF-8编码的SHA-1）
	 */
	public byte[] CreateKeyFromPassword(String password)
	{
		try
		{
			return MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static byte[] md5(byte[] key)
	{
		try
		{
			return MessageDigest.getInstance("MD5").digest(key);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * IDEA/ECB 运算，padding 为 true 时使用 PKCS#5 填充
	 */
	static byte[] idea(boolean forEncryption, boolean padding, byte[] ideaKey, byte[] data)
	{
		try
		{
			BufferedBlockCipher cipher = padding ? new PaddedBufferedBlockCipher(new IDEAEngine())
					: new BufferedBlockCipher(new IDEAEngine());
			cipher.init(forEncryption, new KeyParameter(ideaKey));
			byte[] out = new byte[cipher.getOutputSize(data.length)];
			int len = cipher.processBytes(data, 0, data.length, out, 0);
			len += cipher.doFinal(out, len);
			byte[] ret = new byte[len];
			System.arraycopy(out, 0, ret, 0, len);
			return ret;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
