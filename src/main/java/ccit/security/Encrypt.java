package ccit.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.engines.IDEAEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * IDEA 与 SDBI 对称加解密。IDEA 的密钥是密钥字节的MD5；SDBI 是同一算法，
 * 密钥由口令经 CreateKeyFromPassword 派生。均为 ECB 模式、PKCS#5 填充。
 * 解密失败（密钥或数据错误）时返回 null。
 * 大文件按4096字节分段加解密(enc_message_da/dec_message_da)：各段独立(ECB)，只在末段填充。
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

	/**
	 * 大文件分段加密。status：1 多段中的首段，2 中间段，3 末段，4 唯一一段；只有3、4段填充
	 * @param md5Key IDEA 密钥（密钥字节的MD5）
	 */
	public byte[] enc_message_da(int status, byte[] piece, byte[] md5Key)
	{
		return idea(true, status == 3 || status == 4, md5Key, piece);
	}

	/**
	 * 大文件分段解密，status 同 enc_message_da
	 */
	public byte[] dec_message_da(int status, byte[] piece, byte[] md5Key)
	{
		return idea(false, status == 3 || status == 4, md5Key, piece);
	}

	/**
	 * 数字信封，格式与 SoftCryption.BigFileEnvelop 写出、BigFileOpen 读取的相同：
	 * 30 长度 | 02 01 01 | 07 08 "IDEA-RSA" | 04 81 80 RSA(PKCS#1 v1.5)加密的16字节会话密钥 |
	 * 04 长度 会话密钥做 IDEA 加密的数据
	 * @param rsaKey mode 0 时为 PKCS#1 公钥，mode 1 时为 PKCS#1 私钥
	 * @param mode 0 封装，1 拆封
	 * @return 拆封失败时为null
	 */
	public byte[] EnvelopProc(byte[] rsaKey, int mode, byte[] data)
	{
		try
		{
			AsymmetricBlockCipher rsa = new PKCS1Encoding(new RSAEngine());
			ASN1Sequence seq = (ASN1Sequence) new ASN1InputStream(rsaKey).readObject();
			if (mode == 0)
			{
				RSAPublicKeyStructure pub = new RSAPublicKeyStructure(seq);
				rsa.init(true, new RSAKeyParameters(false, pub.getModulus(), pub.getPublicExponent()));
				byte[] sessionKey = new byte[16];
				new SecureRandom().nextBytes(sessionKey);
				byte[] encKey = rsa.processBlock(sessionKey, 0, sessionKey.length);
				byte[] encData = encrypt(sessionKey, data);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				body.write(new byte[] {0x02, 0x01, 0x01, 0x07, 0x08, 0x49, 0x44, 0x45, 0x41, 0x2D, 0x52, 0x53, 0x41});
				writeOctets(body, encKey);
				writeOctets(body, encData);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(0x30);
				writeLength(out, body.size());
				body.writeTo(out);
				return out.toByteArray();
			}
			RSAPrivateKeyStructure pri = new RSAPrivateKeyStructure(seq);
			rsa.init(false, new RSAPrivateCrtKeyParameters(pri.getModulus(), pri.getPublicExponent(), pri.getPrivateExponent(),
					pri.getPrime1(), pri.getPrime2(), pri.getExponent1(), pri.getExponent2(), pri.getCoefficient()));
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			in.read();
			readLength(in);
			in.skip(13);
			byte[] encKey = readOctets(in);
			byte[] sessionKey = rsa.processBlock(encKey, 0, encKey.length);
			return decrypt(sessionKey, readOctets(in));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static void writeLength(ByteArrayOutputStream out, int len)
	{
		if (len < 128)
		{
			out.write(len);
			return;
		}
		byte[] b = BigInteger.valueOf(len).toByteArray();
		int off = b[0] == 0 ? 1 : 0;
		out.write(0x80 + b.length - off);
		out.write(b, off, b.length - off);
	}

	private static void writeOctets(ByteArrayOutputStream out, byte[] octets)
	{
		out.write(0x04);
		writeLength(out, octets.length);
		out.write(octets, 0, octets.length);
	}

	private static int readLength(ByteArrayInputStream in)
	{
		int len = in.read();
		if (len < 128) return len;
		int n = len - 128;
		len = 0;
		for (int i = 0; i < n; i++) len = (len << 8) | in.read();
		return len;
	}

	private static byte[] readOctets(ByteArrayInputStream in)
	{
		in.read();
		byte[] octets = new byte[readLength(in)];
		in.read(octets, 0, octets.length);
		return octets;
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
