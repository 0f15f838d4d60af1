/*
 * Generates a random 1024-bit RSA key pair, builds a Bouncy Castle X.509 v3 certificate from it,
 * and reads the public key info back out of such a certificate. generateKey must run first on the
 * same instance, because getCert embeds and signs with the keys it leaves in pubkey and prikey.
 * getCert's Base64 output is the input getSubjectPublicKeyInfo expects. Failures are printed and
 * become null returns.
 */
package ccit.security.bssp;

import ccit.security.bssp.bean.KeyPairInfo;
import ccit.security.bssp.ex.CrypException;
import ccit.security.bssp.util.PrivateKeyFromDER;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.text.StrBuilder;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * 构建证书，提供随机密钥对生成与证书生成
 * 
 */
public class CertGenerator {
	PublicKey pubkey = null;
	/**
	 * 私钥
	 */
	PrivateKey prikey = null;

	CertGenerator generator = null;

	/**
	 * Despite its name this is a void method, not a constructor, so new CertGenerator() never runs
	 * it; a call fills generator only while that field is null.
	 */
	public void CertGenerator() {
		if (generator == null) {
			generator = new CertGenerator();
		}
	}

	/**
	 * 证书生成
	 * 
	 * @param endDate
	 *            过期时间，传入参数为yyyy-MM-dd
	 */
	public String getCert(String endDate) {
		String cert = null;

		X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
		certGen.setNotBefore(new Date());

		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");

		try {
			// The text is parsed as midnight of that day in the default time zone; a parse failure
			// is only printed and the method carries on.
			certGen.setNotAfter(formater.parse(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 颁发者信息
		certGen.setIssuerDN(new X509Name("C=CN,CN=TESTCA"));
		// 主题信息
		certGen.setSubjectDN(new X509Name(new StrBuilder("C=CN,CN=TEST"+",CN=").append(System.currentTimeMillis()).toString()));

		// Every certificate from this method gets serial 11, while the subject DN set above
		// differs per call through the millisecond timestamp appended as a second CN.
		certGen.setSerialNumber(new BigInteger("11"));

		certGen.setSignatureAlgorithm("SHA1WithRSA");
		certGen.setPublicKey(pubkey);

		try {
			// Registering the provider makes the name "BC" resolvable for signing; if it is
			// already installed, addProvider returns -1.
			Security.addProvider(new BouncyCastleProvider());
			X509Certificate x509Cert = certGen.generateX509Certificate(prikey,
					"BC");
			if (x509Cert != null) {
				cert = new String(Base64.encode(x509Cert.getEncoded()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cert;
	}

	/**
	 * 随机密钥对生成
	 */
	public KeyPairInfo generateKey() {
		KeyPairGenerator keygen = null;
		try {
			keygen = KeyPairGenerator.getInstance("RSA");
			keygen.initialize(1024);
			KeyPair keys = keygen.generateKeyPair();
			RSAPublicKey rsaPubkey = (RSAPublicKey) keys.getPublic();
			RSAPrivateKey rsaPrikey = (RSAPrivateKey) keys.getPrivate();
			// getEncoded yields X.509 SubjectPublicKeyInfo DER for the public key and PKCS#8 DER
			// for the private key.
			byte[] pubkeybyte = rsaPubkey.getEncoded();
			byte[] prikeybyte = rsaPrikey.getEncoded();

			KeyPairInfo pair = new KeyPairInfo();

			pair.setPubkey(pubkeybyte);
			pair.setPrikey(prikeybyte);
			// Keeping the pair on the instance is what lets a later getCert call use it; on
			// failure the fields keep their old values.
			pubkey = rsaPubkey;
			prikey = rsaPrikey;
			return pair;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 从证书里提取提取公钥
	 * 
	 * @param certBase64
	 */

	public SubjectPublicKeyInfo getSubjectPublicKeyInfo(String certBase64) {
		SubjectPublicKeyInfo spk = null;

		// Expects the bare Base64 DER text that getCert returns.
		byte[] cert =Base64.decode(certBase64);
		 
		
		try {

			ByteArrayInputStream bIn1 = new ByteArrayInputStream(cert);

			ASN1InputStream ais1 = new ASN1InputStream(bIn1);

			DERObject dobj1 = ais1.readObject();

			ASN1Sequence ass1 = (ASN1Sequence) dobj1;

			X509CertificateStructure x509cert1 = new X509CertificateStructure(
					ass1);

			spk = x509cert1.getSubjectPublicKeyInfo();
			ais1.close();
			bIn1.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return spk;
	}

	/**
	 * Unwraps a DER SubjectPublicKeyInfo: element 0 is the algorithm identifier and element 1 the
	 * bit string whose bytes, the encoded key, are returned; any failure yields null.
	 */
	private static byte[] getPublicKey(byte[] pubkeybyte) {
		byte[] res = null;
		try {
			ByteArrayInputStream bIn = new ByteArrayInputStream(pubkeybyte);
			ASN1InputStream ais = new ASN1InputStream(bIn);
			DERObject dobj = ais.readObject();
			DERSequence ass = (DERSequence) dobj;
			bIn.close();
			bIn = null;

			DERBitString pubOct = DERBitString.getInstance(ass.getObjectAt(1));

			res = pubOct.getBytes();
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Decodes Base64 and tries three readings, stopping at the first non-null key: the bytes as
	 * SubjectPublicKeyInfo, then the key unwrapped by getPublicKey(byte[]), then the whole bytes
	 * as a bare key; each CrypException is swallowed, so null means all failed.
	 */
	private static PublicKey getPublicKey(String publickey) {
		PublicKey pubkey = null;

		byte[] key = Base64.decode(publickey.getBytes());
		try {
			pubkey = PrivateKeyFromDER.getPublicKeyFormSPK(key);
		} catch (CrypException e) {
		}
		if (pubkey == null) {
			try {
				byte[] pk = getPublicKey(key);
				if (pk != null) {
					pubkey = PrivateKeyFromDER.getPublicKey(pk);
				}
			} catch (CrypException e) {
			}
		}

		if (pubkey == null) {
			try {
				pubkey = PrivateKeyFromDER.getPublicKey(key);
			} catch (CrypException e) {
			}
		}

		return pubkey;
	}

	/**
	 * Runs generate, issue and extract end to end; the final Base64 string is built and discarded.
	 */
	public static void main(String[] args) throws Exception {

		CertGenerator generator = new CertGenerator();
		generator.generateKey();

		String cert = generator.getCert("2015-11-11");
		SubjectPublicKeyInfo spk = generator.getSubjectPublicKeyInfo(cert);

		new String(Base64.encode(spk.getEncoded()));
	}
}
