/*
 * Builds the fixtures the tests share: RSA key pairs, certificates and CRLs signed through the
 * Bouncy Castle provider, PKCS#1 and Base64 encodings, temporary files, and a rewritten
 * config.properties. The static block registers the provider when the class loads, which cert()
 * and crl() need because they ask for it by the name "BC". config() writes a full set of defaults
 * on each call, then clears the ResourceBundle cache so that later bundle lookups read the new
 * file; calling it with no arguments restores the defaults.
 */
package ccit.security;

import ccit.security.bssp.util.DERToObj;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.asn1.x509.X509Name;

/** Keys, certificates, CRLs and configuration that the tests make for themselves. */
public class TestSupport {
	/**
	 * A long, so day counts multiplied by it do not overflow int; for example, 365 * DAY is
	 * 31,536,000,000.
	 */
	public static final long DAY = 24L * 3600 * 1000;
	static { Security.addProvider(new BouncyCastleProvider()); }

	public static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// Every pair made here is 1024-bit.
		g.initialize(1024);
		return g.generateKeyPair();
	}

	/** A certificate valid from now+fromDays to now+toDays, signed by the issuer key; extensions as oid, value pairs. */
	public static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
			long serial, int fromDays, int toDays, Object... ext) throws Exception {
		X509V3CertificateGenerator g = new X509V3CertificateGenerator();
		g.setSerialNumber(BigInteger.valueOf(serial));
		g.setIssuerDN(new X509Name(issuer));
		g.setSubjectDN(new X509Name(subject));
		// A negative day count gives a date in the past: -1 starts a day ago, and -300 with -1
		// makes a certificate that has already expired.
		g.setNotBefore(new Date(System.currentTimeMillis() + fromDays * DAY));
		g.setNotAfter(new Date(System.currentTimeMillis() + toDays * DAY));
		g.setPublicKey(key);
		g.setSignatureAlgorithm("SHA1WithRSA");
		// ext alternates OID string and encodable value, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last index; every extension is added as
		// non-critical.
		for (int i = 0; i < ext.length; i += 2)
			g.addExtension(new DERObjectIdentifier((String) ext[i]), false, (DEREncodable) ext[i + 1]);
		return g.generate(issuerKey, "BC");
	}

	public static X509CRL crl(String issuer, PrivateKey issuerKey, long... revoked) throws Exception {
		X509V2CRLGenerator g = new X509V2CRLGenerator();
		g.setIssuerDN(new X509Name(issuer));
		g.setThisUpdate(new Date());
		g.setNextUpdate(new Date(System.currentTimeMillis() + DAY));
		g.setSignatureAlgorithm("SHA1WithRSA");
		// Each revoked serial is listed with the current time and reason 0, and the CRL is valid
		// for one day from now.
		for (long s : revoked) g.addCRLEntry(BigInteger.valueOf(s), new Date(), 0);
		return g.generate(issuerKey, "BC");
	}

	/** PKCS#1 RSAPrivateKey DER, the form the library's private-key arguments take. */
	public static byte[] pkcs1(PrivateKey key) throws Exception {
		return DERToObj.getDerFromPrivateKey(key);
	}

	public static String b64(byte[] der) {
		return new String(Base64.encode(der));
	}

	/** Rewrites the config.properties on the test classpath and drops the cached bundle. */
	public static void config(String... keyValues) throws Exception {
		Properties p = new Properties();
		// These defaults are written on every call and then overridden pair by pair, so a key left
		// out of keyValues falls back to its default instead of keeping an earlier value.
		p.setProperty("warntime", "3");
		p.setProperty("cacert", "");
		p.setProperty("certchain", "0");
		p.setProperty("checkcrl", "0");
		p.setProperty("CRLPATH", "");
		p.setProperty("checkcerturl", "http://127.0.0.1:1/checkCert");
		for (int i = 0; i < keyValues.length; i += 2) p.setProperty(keyValues[i], keyValues[i + 1]);
		// /config.properties must exist on the test classpath as a plain file, since it is
		// resolved to a File through its URI.
		File f = new File(TestSupport.class.getResource("/config.properties").toURI());
		try (FileOutputStream out = new FileOutputStream(f)) { p.store(out, null); }
		// Without clearing the cache, ResourceBundle lookups could keep returning the values
		// loaded before the rewrite.
		ResourceBundle.clearCache(TestSupport.class.getClassLoader());
	}

	public static File temp(String name, byte[] data) throws Exception {
		// name becomes the file suffix, and the file is removed when the JVM exits.
		File f = File.createTempFile("sec", name);
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) { out.write(data); }
		return f;
	}
}
