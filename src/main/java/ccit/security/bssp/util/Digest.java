package ccit.security.bssp.util;

import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Digest helpers that return null instead of throwing on any failure.
 */
public class Digest {


	/**
	 * digestGeneral asks for the "BC" provider by name; without this registration every digest
	 * would return null.
	 */
	static
	{
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * 根据摘要算法类型生成用户数据的摘要值
	 * @param src
	 * @param algorithm 摘要算法类型 (1: MD2, 2: MD5, 3: SHA-1)
	 *				
	 * @return
	 */
	public static byte[] digest(byte[] src,int algorithm)
	{
		if(algorithm == 1)
		{
			return digestGeneral("MD2",src);
		}
		else if(algorithm == 2)
		{
			return digestGeneral("MD5",src);
		}
		else if(algorithm == 3)
		{
			return digestGeneral("SHA-1",src);
		}
		else
		{
			// An unknown algorithm code returns null, the same result as a failed digest.
			return null;
		}
	}

	/**
	 * SHA-1 摘要用户数据
	 * @param src byte[] 原始的用户数据
	 * @return byte[]
	 */
	public static byte[] digestWithSHA1(byte[] src)
	{   
		return digestGeneral("SHA-1",src);
	} 
	/**
	 * SHA-1 摘要用户数据
	 * @param src
	 * @return
	 */
	public static byte[] digestWithSHA1(String src)
	{
		// String.getBytes uses the platform default charset, so the same text can digest
		// differently on another JVM.
		return digestGeneral("SHA-1",src.getBytes());
	}
	/**
	 * MD2 摘要用户数据
	 * @param src byte[] 原始的用户数据
	 * @return byte[]
	 */
	public static byte[] digestWithMD2(byte[] src)
	{
		return digestGeneral("MD2",src);
	}
	/**
	 * MD2 摘要用户数据
	 * @param src
	 * @return
	 */
	public static byte[] digestWithMD2(String src)
	{
		return digestGeneral("MD2",src.getBytes());
	}
	/**
	 * MD5 摘要用户数据
	 * @param src byte[] 原始的用户数据
	 * @return byte[]
	 */
	public static byte[] digestWithMD5(byte[] src)
	{
		return digestGeneral("MD5",src);
	}
	/**
	 * MD5 摘要用户数据	
	 * @param src
	 * @return
	 */
	public static byte[] digestWithMD5(String src)
	{
		return digestGeneral("MD5",src.getBytes());
	}

	/**
	 * 摘要用户数据
	 * @param algorithm
	 * @param src
	 * @return
	 */
	private static byte[] digestGeneral(String algorithm,byte[] src)
	{
		byte[] returned = null;
		try 
		{
			MessageDigest digest;
			byte[] hash;
			digest = MessageDigest.getInstance(algorithm,"BC");
			hash = digest.digest(src);
			returned = hash;
		} 
		catch (Exception e) {
			// A null src also ends here and yields null.
			returned = null;
		}
		return returned;
	}
}
