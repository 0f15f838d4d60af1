/*
 * Console check for RSA key material given as RSAKeyValue text with Base64 fields. It parses those
 * fields, turns them into non-negative integers, builds Java RSA keys and extracts the bare key
 * encodings for use with CAUtility. Field bytes pass through printHexString and then hex2decimal
 * to become unsigned BigIntegers. getPublic wraps a modulus into a public key and strips its X.509
 * wrapper, and main strips the PKCS#8 wrapper from the private key in the same way. main then
 * encrypts and decrypts a test value through CAUtility.cryption.
 */
package ccit.security.bssp.test;

import ccit.security.bssp.CAUtility;
import ccit.security.bssp.bean.RSAKeyPair;
import ccit.security.bssp.ex.CrypException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.encoders.Base64;

public class TestDecode
{
	/**
	 * Renders each byte as two uppercase hex digits. Masking with 0xFF maps negative bytes to
	 * 0-255, and single digits get a leading zero, so {-1, 10} gives "FF0A".
	 */
	public static String printHexString(byte[] b)
	{
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < b.length; i++)
		{
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1)
			{
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * Returns {modulus, exponent} as Base64 text by splitting on exact tag sequences, so the tags
	 * must be adjacent, in this order, with no whitespace between them.
	 */
	public static String[] getnAnde(String str)
	{
		String n, e;

		n = str.split("<RSAKeyValue><Modulus>")[1].split("</Modulus><Exponent>")[0];

		e = str.split("<RSAKeyValue><Modulus>")[1].split("</Modulus><Exponent>")[1].split("</Exponent></RSAKeyValue>")[0];

		return new String[] { n, e };
	}

	/**
	 * Walks the eight fields in a fixed order, with each split working on the text after the
	 * previous delimiter. The input must match every delimiter character for character, including
	 * case, or an index lookup throws ArrayIndexOutOfBoundsException. It returns n, e, p, q, dp,
	 * dq, qInv, d.
	 */
	public static String[] getPriinfo(String str)
	{
		String n, e, p, q, dp, dq, qInv, d;

		// 模数
		String[] arr1 = str.split("<RSAKeyValue><Modulus>");
		String[] arr2 = arr1[1].split("</Modulus><Exponent>");
		n = arr2[0];
		
		// 公开指数
		arr1 = arr2[1].split("</Exponent><P>");
		e = arr1[0];
		
		// 第一质数
		arr2 = arr1[1].split("</p><Q>");
		p = arr2[0];
		
		// 第二质数
		arr1 = arr2[1].split("</q><DP>");
		q = arr1[0];
		
		// 第一指数
		arr2 = arr1[1].split("</DP><DQ>");
		dp = arr2[0];
		
		// 第二指数
		arr1 = arr2[1].split("</DQ><InverseQ>");
		dq = arr1[0];
		
		// 系数
		arr2 = arr1[1].split("</InverseQ><D>");
		qInv = arr2[0];
		
		// 私有指数 
		arr1 = arr2[1].split("</D></RSAKeyValue>");
		d = arr1[0];

		return new String[] { n, e, p, q, dp, dq, qInv, d };
	}

	/**
	 * Builds a public key from the modulus and returns the content of the BIT STRING in its X.509
	 * encoding, which is the inner RSAPublicKey structure. It also prints that value as Base64,
	 * and it returns null if any of the caught exceptions occurs.
	 */
	public static byte[] getPublic(BigInteger modulus)
	{
		byte[] retbyte = null;

		RSAKeyPair keypair = new RSAKeyPair();
		// The exponent is fixed here, and any exponent given in the key text is ignored.
		BigInteger publicExponent = new BigInteger("65537", 10);
		RSAPublicKeySpec pub_rsaks = new RSAPublicKeySpec(modulus, publicExponent);
		PublicKey pubkey;
		try
		{
			pubkey = KeyFactory.getInstance("RSA").generatePublic(pub_rsaks);
			try
			{
				ByteArrayInputStream ins = new ByteArrayInputStream(pubkey.getEncoded());
				DERSequence asn1 = (DERSequence) (new ASN1InputStream(ins)).readObject();
				ins.close();
				DERBitString a1 = null;
				// Element 1 of SubjectPublicKeyInfo is the subjectPublicKey BIT STRING; element 0
				// is the algorithm identifier.
				a1 = DERBitString.getInstance(asn1.getObjectAt(1));
				keypair.setPubkeyDERString(a1.getBytes());
				System.out.println(new String(CAUtility.base64Encode(keypair.getPubkeyDERString())));
				retbyte = keypair.getPubkeyDERString();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (CrypException e)
			{
				e.printStackTrace();
			}

		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (InvalidKeySpecException e)
		{
			e.printStackTrace();
		}

		return retbyte;
	}

	/**
	 * Applies Horner's rule over hex digits, e.g. "1F" gives 0*16+1 = 1, then 1*16+15 = 31.
	 * Passing bytes through printHexString and then this method reads them as unsigned, so a value
	 * whose top byte is 0x80 or more does not turn negative.
	 */
	public static BigInteger hex2decimal(String s)
	{

		String digits = "0123456789ABCDEF";
		s = s.toUpperCase();

		BigInteger val = BigInteger.valueOf(0);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			int d = digits.indexOf(c);
			val = val.multiply(BigInteger.valueOf(16)).add(BigInteger.valueOf(d));
		}
		return val;

	}

	/**
	 * Parses comma-separated decimal values and narrows each to a byte, e.g. 148 becomes -108.
	 * String.split drops the trailing empty entry, so "1,2," gives two bytes.
	 */
	public static byte[] getByteByString(String str)
	{
		String[] stringarr = str.split(",");
		byte[] data = new byte[stringarr.length];
		for (int i = 0; i < stringarr.length; i++)
		{
			data[i] = (byte) Integer.parseInt(stringarr[i]);
		}
		return data;

	}

	public static void main(String[] args)
	{
		String str = "148,138,181,69,43,67,235,90,13,41,35,53,33,26,167,132,87,"
			+ "143,142,52,135,20,205,60,4,221,36,179,29,228,33,250,136,55,120,79,68,136,152,147,"
			+ "73,158,6,22,0,73,193,200,164,51,131,243,140,24,51,168,68,9,132,47,13,235,139,123,52,"
			+ "211,189,240,196,249,0,162,8,42,198,57,117,1,29,8,75,47,6,229,177,117,130,100,45,18,164,"
			+ "93,64,133,2,11,167,149,194,8,247,31,80,57,87,232,49,200,141,206,110,59,53,62,112,36,187,"
			+ "35,242,149,37,89,117,123,211,190,177,27,";

		String keyDL = "<RSAKeyValue><Modulus>vPi4H/69hKH14EOGA6CM7lKizRn2C0vGIr/sBdT6KJs7kLp5warD5"
			+ "gkVmwpZ+cAp/FlwLaeBpSjycEl81f+h0G+HrKzO6btrpgZJPUA2r+Yr6s55xEzJWN2KblT4lF4KfbGsbXtp+"
			+ "gmwjCyEgz0/dZThbB46JoDfICRzXWLHWGM=</Modulus><Exponent>AQAB</Exponent></RSAKeyValue>";
		String privinfo = "<RSAKeyValue><Modulus>vPi4H/69hKH14EOGA6CM7lKizRn2C0vGIr/sBdT6KJs7kLp5"
			+ "warD5gkVmwpZ+cAp/FlwLaeBpSjycEl81f+h0G+HrKzO6btrpgZJPUA2r+Yr6s55xEzJWN2KblT4lF4Kfb"
			+ "GsbXtp+g"
			+ "mwjCyEgz0/dZThb"
			+ "B46JoDfICRzXWLHWGM"
			+ "=</Modulus><Exponent>AQAB</Exponent><P>/o9llN/Qyb3e4JbtZZMH1bJs7sFKlZI0INOscD+NrhOK9cPudfY+oofbpMA7vgera1Wk6WsJD3em"
			+ "tdh8qEuWDw==</p><Q>vgpZopicg8VgYkRiz82lIyM2g7AjpPPRhXuobWgeIG10ED4iWvWLz0puqU8RHyccN8nfp"
			+ "FJiikS78yUxQTRMbQ==</q><DP>XJaRjwWdLlOmJjAfJqvE1M" +
			"AyCOE7HI3x8eKrvKQRBzjKeTuLl1I6U+lwRUs6L5MgkUi0U8X/pKWTeF7GcHwVlw==</DP><DQ>uVlA6SutY3urMMyADys" +
			"ECAw9DB1L9oLy9BySPfrRf1EhZQIk4dAhBxESc0Excs/jXqoe3JaZkz/MjC3XJ0BJ1Q==</DQ><InverseQ>u9DuVUGhF" +
			"HyugM" +
			"iYRRMEaw7d/NOnh+5b+TI5dOAtYIvQRW2banGg9GjXon0Ek86KWe47rwS8SRBbfHTAzlMyRQ==</InverseQ><D>Xb2LqON3I9or3Cniyt3Ty01W0SN1uDjIeuh1rpbt2ULY" +
			"E31NdNK/BteuzhAefhPjP/kl+p/DYiijyyvJL2b131FHUaoJUwQ6au+7EgF0FFOjnxZ6VCgPGbKmMIXNru+1Jw8FHZ69peJSMJ6nym" +
			"dxHrh0lehI13Zc913NDVS+LDE=</D></RSAKeyValue>";
		System.out.println("=============私钥各个参数=======================");
		try
		{
			// The indices follow getPriinfo's order: n, e, p, q, dp, dq, qInv, d.
			System.out.println(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[0].getBytes())));
			System.out.println(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[1].getBytes())));
			System.out.println(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[2].getBytes())));
			System.out.println(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[3].getBytes())));
			System.out.println(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[4].getBytes())));
			System.out.println(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[5].getBytes())));
			System.out.println(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[6].getBytes())));
			System.out.println(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[7].getBytes())));
		}
		catch (CrypException e1)
		{
			e1.printStackTrace();
		}

		System.out.println("===================得到公钥============");

		try
		{

			byte[] modulus = CAUtility.base64Decode(getnAnde(keyDL)[0].getBytes());

			System.out.println((printHexString(getPublic(hex2decimal((printHexString(modulus))))))); // 获取公钥DERString

			System.out.println("============利用公钥加密123456");
			// The public key bytes are rebuilt here and passed as Base64 with flag true, and
			// encdata feeds the decryption at the end.
			byte[] encdata = CAUtility.cryption(2, CAUtility.base64Encode(getPublic(hex2decimal((printHexString(modulus))))), true, "123456".getBytes());

			System.out.println("==================得到私钥==================");

			// Each field is decoded from Base64 and read as an unsigned integer through the hex
			// round trip.
			BigInteger modulusi = hex2decimal((printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[0].getBytes()))));
			BigInteger publicExponent = hex2decimal(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[1].getBytes())));
			BigInteger primeP = hex2decimal(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[2].getBytes())));
			BigInteger primeQ = hex2decimal(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[3].getBytes())));
			BigInteger primeExponentP = hex2decimal(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[4].getBytes())));
			BigInteger primeExponentQ = hex2decimal(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[5].getBytes())));
			BigInteger crtCoefficient = hex2decimal(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[6].getBytes())));
			BigInteger privateExponent = hex2decimal(printHexString(CAUtility.base64Decode(getPriinfo(privinfo)[7].getBytes())));

			// The constructor takes the private exponent third, before the primes, unlike
			// getPriinfo's order.
			RSAPrivateCrtKeySpec priv_spec = new RSAPrivateCrtKeySpec(modulusi, publicExponent, privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient);
			PrivateKey privKeyimple = KeyFactory.getInstance("RSA").generatePrivate(priv_spec); // 通过java 实现类
			ByteArrayInputStream ins = new ByteArrayInputStream(privKeyimple.getEncoded());
			DERSequence asn1 = (DERSequence) (new ASN1InputStream(ins)).readObject();
			ins.close();
			// getEncoded gives a PKCS#8 PrivateKeyInfo of version, algorithm and then, at index 2,
			// an OCTET STRING holding the RSAPrivateKey structure, which is printed and used
			// below.
			ASN1OctetString dos = DEROctetString.getInstance(asn1.getObjectAt(2));
			byte[] key = dos.getOctets();
			System.out.println(new String(Base64.encode(key)));

			System.out.println("================利用私钥解密=====================");

			// Decrypts encdata with the extracted private key, passing the ciphertext
			// Base64-encoded, and prints the result as text.
			System.out.println(new String(CAUtility.cryption(2, CAUtility.base64Encode(key), false, CAUtility.base64Encode(encdata))));

		}
		catch (CrypException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			// This catch must come before the one for GeneralSecurityException, its superclass, or
			// the code does not compile.
			e.printStackTrace();
		}
		catch (GeneralSecurityException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
