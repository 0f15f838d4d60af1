/*
 * Builds Java RSA key objects from DER bytes. getRPKS reads a private-key sequence of integers,
 * getPublicKeyFormSPK unwraps a SubjectPublicKeyInfo given as bytes or as a parsed object, and
 * getPublicKey reads a bare modulus-and-exponent sequence. Each method parses with the
 * BouncyCastle ASN.1 classes, fills a key spec and asks the RSA KeyFactory for the key. Every
 * method catches all exceptions, prints the stack trace and returns null, so callers must check
 * for null rather than catch.
 */
package ccit.security;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * 将RSA私钥、公钥的DER编码构造成RSAPrivateKey、RSAPublicKey。
 */
public class PrivateKeyFromDER {
	/**
	 * 根据私钥DER编码构造RSAPrivateKey。
	 * 
	 * @param keyder
	 *            私钥ASN1编码(RSAPrivateKey 结构)
	 * @return RSAPrivateKey，错误返回null。
	 */
	public static RSAPrivateKey getRPKS(byte[] keyder) {
		// Reads integers by position: 1 modulus, 2 public exponent, 3 private exponent, 4 and 5
		// the primes, 6 and 7 the two CRT exponents, and 8 the CRT coefficient. Index 0 is never
		// read, and input that is not a sequence fails the cast and returns null.
		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(keyder);
			ASN1InputStream encais = new ASN1InputStream(bIn);
			DERObject encdobj = encais.readObject();
			ASN1Sequence encass = (ASN1Sequence) encdobj;
			DERInteger encdermod = DERInteger.getInstance(encass
					.getObjectAt(1));
			BigInteger mod = encdermod.getValue();

			DERInteger encderexp = DERInteger.getInstance(encass
					.getObjectAt(2));
			BigInteger pubexp = encderexp.getValue();

			DERInteger derpriexp = DERInteger.getInstance(encass
					.getObjectAt(3));
			BigInteger priexp = derpriexp.getValue();

			DERInteger derprimeP = DERInteger.getInstance(encass
					.getObjectAt(4));
			BigInteger primeP = derprimeP.getValue();

			DERInteger derprimeQ = DERInteger.getInstance(encass
					.getObjectAt(5));
			BigInteger primeQ = derprimeQ.getValue();

			DERInteger derDP = DERInteger.getInstance(encass
					.getObjectAt(6));
			BigInteger DP = derDP.getValue();

			DERInteger derDQ = DERInteger.getInstance(encass
					.getObjectAt(7));
			BigInteger DQ = derDQ.getValue();

			DERInteger derQmodP = DERInteger.getInstance(encass
					.getObjectAt(8));
			BigInteger QmodP = derQmodP.getValue();

			encais.close();
			bIn.close();
			bIn = null;

			// the private exponent is recomputed from e, p and q
			BigInteger onepar = new BigInteger("1", 16);
			// With e = 3, p = 5 and q = 11 the product is 4 × 10 = 40, and the inverse is 27
			// because 81 = 2 × 40 + 1. The value decoded from index 3 is discarded, and if e
			// shares a factor with the product, modInverse throws and null is returned.
			priexp = pubexp.modInverse(primeP.subtract(onepar).multiply(
					primeQ.subtract(onepar)));
			// Combines the recomputed private exponent with the decoded modulus, primes and CRT
			// values, so the key factory receives a full CRT spec.
			KeySpec prikeyspec = new RSAPrivateCrtKeySpec(mod, pubexp, priexp,
					primeP, primeQ, DP, DQ, QmodP);

			KeyFactory prikeyfact = KeyFactory.getInstance("RSA");
			PrivateKey prikey = prikeyfact.generatePrivate(prikeyspec);
			return (RSAPrivateKey) prikey;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 从DER编码公钥构造RSAPublicKey。
	 * 
	 * @param keyder
	 *            DER编码公钥(SubjectPublicKeyInfo 结构)
	 * @return RSAPublicKey，错误返回null。
	 */
	public static RSAPublicKey getPublicKeyFormSPK(byte[] keyder) {
		// Closing bIn before readObject loses nothing, because closing a ByteArrayInputStream has
		// no effect and the ASN.1 reader can still read the bytes.
		ByteArrayInputStream bIn = new ByteArrayInputStream(keyder);
		ASN1InputStream asn1in;
		try {
			asn1in = new ASN1InputStream(bIn);
			bIn.close();
			bIn = null;
			DERObject inobj = asn1in.readObject();
			asn1in.close();
			ASN1Sequence inSquen = (ASN1Sequence) inobj;
			SubjectPublicKeyInfo info = SubjectPublicKeyInfo
					.getInstance(inSquen);
			// Only the key bit string is parsed, as a sequence with the modulus at index 0 and the
			// exponent at index 1; the algorithm identifier in info is not read.
			DERObject dobj = info.getPublicKey();
			ASN1Sequence ass = (ASN1Sequence) dobj;
			DERInteger dermod = DERInteger.getInstance(ass
					.getObjectAt(0));
			BigInteger mod = dermod.getValue();
			DERInteger derexp = DERInteger.getInstance(ass
					.getObjectAt(1));
			BigInteger exp = derexp.getValue();
			RSAPublicKeySpec pubkeyspec = new RSAPublicKeySpec(mod, exp);

			KeyFactory pubkeyfact = KeyFactory.getInstance("RSA");
			PublicKey publickey = pubkeyfact.generatePublic(pubkeyspec);
			return (RSAPublicKey) publickey;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 从公钥信息对象构造RSAPublicKey。
	 * 
	 * @param info 公钥对象
	 * @return RSAPublicKey，错误返回null。
	 */
	public static RSAPublicKey getPublicKeyFormSPK(SubjectPublicKeyInfo info) {
		// Same steps as the byte overload once a SubjectPublicKeyInfo is available; a null info
		// throws inside the try and yields null.
		try {
			DERObject dobj = info.getPublicKey();
			ASN1Sequence ass = (ASN1Sequence) dobj;
			DERInteger dermod = DERInteger.getInstance(ass
					.getObjectAt(0));
			BigInteger mod = dermod.getValue();
			DERInteger derexp = DERInteger.getInstance(ass
					.getObjectAt(1));
			BigInteger exp = derexp.getValue();
			RSAPublicKeySpec pubkeyspec = new RSAPublicKeySpec(mod, exp);

			KeyFactory pubkeyfact = KeyFactory.getInstance("RSA");
			PublicKey publickey = pubkeyfact.generatePublic(pubkeyspec);
			return (RSAPublicKey) publickey;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 通过公钥的DER编码获取RSAPublicKey对象。
	 * 
	 * @param pubkeybyte
	 *            公钥DER编码(RSAPublicKey 结构)
	 * @return RSAPublicKey，错误返回null。
	 */
	public static RSAPublicKey getPublicKey(byte[] pubkeybyte) {
		// Expects the bare two-integer sequence. In a SubjectPublicKeyInfo encoding, index 0 is
		// not an integer, so the conversion fails and null is returned.
		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(pubkeybyte);
			ASN1InputStream ais = new ASN1InputStream(bIn);

			DERObject dobj = ais.readObject();
			ASN1Sequence ass = (ASN1Sequence) dobj;
			ais.close();
			bIn.close();
			bIn = null;
			DERInteger dermod = DERInteger.getInstance(ass
					.getObjectAt(0));
			BigInteger mod = dermod.getValue();
			DERInteger derexp = DERInteger.getInstance(ass
					.getObjectAt(1));
			BigInteger exp = derexp.getValue();
			RSAPublicKeySpec pubkeyspec = new RSAPublicKeySpec(mod, exp);

			KeyFactory pubkeyfact = KeyFactory.getInstance("RSA");
			return (RSAPublicKey) pubkeyfact.generatePublic(pubkeyspec);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
