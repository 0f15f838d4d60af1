/*
 * Runs IDEA in ECB mode through BouncyCastle for byte keys, passwords and file pieces, and builds
 * an RSA envelope on top of it. Every cipher path ends in the private idea helper, which makes one
 * pass and turns any exception into null. EnvelopProc reuses encrypt and decrypt with a random
 * session key. The class has no fields, so calls never affect one another.
 */
package ccit.security;

import ccit.security.bssp.util.Digest;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUnknownTag;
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
		// MD5 always yields 16 bytes, the 128-bit key IDEA takes, so a key of any length works
		// here.
		return idea(true, true, Digest.digestWithMD5(key), data);
	}

	/**
	 * IDEA 解密
	 */
	public byte[] decrypt(byte[] key, byte[] data)
	{
		return idea(false, true, Digest.digestWithMD5(key), data);
	}

	/**
	 * SDBI 加密
	 */
	public byte[] encrypt(String password, byte[] data)
	{
		// The password passes through two digests: SHA-1 gives 20 bytes, then encrypt(byte[],
		// byte[]) takes their MD5 to reach the 16-byte IDEA key.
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
		// A null password throws NullPointerException here instead of giving null like the cipher
		// paths.
		return Digest.digestWithSHA1(password.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 大文件分段加密。status：1 多段中的首段，2 中间段，3 末段，4 唯一一段；只有3、4段填充
	 * @param md5Key IDEA 密钥（密钥字节的MD5）
	 */
	public byte[] enc_message_da(int status, byte[] piece, byte[] md5Key)
	{
		// Any status other than 3 or 4 runs unpadded, so such a piece must be a multiple of IDEA's
		// 8-byte block or the result is null; a 4096-byte piece is 512 blocks and passes.
		return idea(true, status == 3 || status == 4, md5Key, piece);
	}

	/**
	 * 大文件分段解密，status 同 enc_message_da
	 */
	public byte[] dec_message_da(int status, byte[] piece, byte[] md5Key)
	{
		// Give the same status as when the piece was encrypted, since only padded pieces have
		// padding stripped.
		return idea(false, status == 3 || status == 4, md5Key, piece);
	}

	/**
	 * 数字信封，格式与 SoftCryption.BigFileEnvelop 写出、BigFileOpen 读取的相同：
	 * 30 长度 | 02 01 01 | 07 08 "IDEA-RSA" | 04 81 80（2048位密钥为 04 82 01 00）RSA(PKCS#1 v1.5)加密的16字节会话密钥 |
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
			// Any mode other than 0 takes the unseal path below.
			if (mode == 0)
			{
				RSAPublicKeyStructure pub = new RSAPublicKeyStructure(seq);
				rsa.init(true, new RSAKeyParameters(false, pub.getModulus(), pub.getPublicExponent()));
				// A new random session key on each call means sealing the same data twice gives
				// different envelopes.
				byte[] sessionKey = new byte[16];
				new SecureRandom().nextBytes(sessionKey);
				ASN1EncodableVector envelope = new ASN1EncodableVector();
				envelope.add(new DERInteger(1));
				envelope.add(new DERUnknownTag(0x07, "IDEA-RSA".getBytes()));
				envelope.add(new DEROctetString(rsa.processBlock(sessionKey, 0, sessionKey.length)));
				// encrypt hashes the session key with MD5 first, so the body is IDEA-encrypted
				// under MD5(sessionKey), not the raw key.
				envelope.add(new DEROctetString(encrypt(sessionKey, data)));
				return new DERSequence(envelope).getEncoded();
			}
			RSAPrivateKeyStructure pri = new RSAPrivateKeyStructure(seq);
			rsa.init(false, new RSAPrivateCrtKeyParameters(pri.getModulus(), pri.getPublicExponent(), pri.getPrivateExponent(),
					pri.getPrime1(), pri.getPrime2(), pri.getExponent1(), pri.getExponent2(), pri.getCoefficient()));
			// Only elements 2 and 3 are read; the version and algorithm tag at 0 and 1 are not
			// checked.
			ASN1Sequence envelope = (ASN1Sequence) new ASN1InputStream(data).readObject();
			byte[] encKey = ASN1OctetString.getInstance(envelope.getObjectAt(2)).getOctets();
			byte[] sessionKey = rsa.processBlock(encKey, 0, encKey.length);
			return decrypt(sessionKey, ASN1OctetString.getInstance(envelope.getObjectAt(3)).getOctets());
		}
		catch (Exception e)
		{
			// Key parsing, RSA and ASN.1 failures alike are reported only as null.
			return null;
		}
	}

	/**
	 * IDEA/ECB 运算，padding 为 true 时使用 PKCS#5 填充
	 */
	private static byte[] idea(boolean forEncryption, boolean padding, byte[] ideaKey, byte[] data)
	{
		try
		{
			// IDEA works on 8-byte blocks; with padding, encryption adds 1 to 8 bytes, so 10 bytes
			// become 16 and 16 become 24.
			BufferedBlockCipher cipher = padding ? new PaddedBufferedBlockCipher(new IDEAEngine())
					: new BufferedBlockCipher(new IDEAEngine());
			cipher.init(forEncryption, new KeyParameter(ideaKey));
			// getOutputSize is an upper bound; on padded decryption the real length is smaller,
			// which is why the result is trimmed to len.
			byte[] out = new byte[cipher.getOutputSize(data.length)];
			int len = cipher.processBytes(data, 0, data.length, out, 0);
			// doFinal finishes the last block and adds or strips padding; without padding, a
			// length not a multiple of 8 throws and so yields null.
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
