/*
 * Builds an RSA CA and user certificates with TestSupport.cert and checks the result codes of
 * CertTool.VerifyCert and VerifySignature. CertTool.sign is tested with a plain PKCS#1 private key
 * and with one protected by a password. A second test reads issuer, subject, serial, dates, public
 * key and a custom extension through CertificateStructure.
 */
package ccit.security.cert;

import static ccit.security.TestSupport.*;
import static org.junit.Assert.*;

import ccit.security.Encrypt;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Test;

public class CertToolTest {
	/**
	 * This DN is both issuer and subject of the root, and issuer of the user certificates.
	 */
	static final String CA = "C=CN,O=Org,CN=TEST CA";

	@Test
	public void verifyCertificatesAndSignatures() throws Exception {
		KeyPair ca = rsa(), user = rsa();
		CertTool tool = CertTool.getInstance();
		String root = b64(cert(CA, ca.getPublic(), CA, ca.getPrivate(), 1, -1, 900).getEncoded());
		byte[] good = cert("C=CN,CN=user", user.getPublic(), CA, ca.getPrivate(), 2, -1, 30).getEncoded();
		// Code 0 is a good chain; the byte overload takes raw DER for the user and Base64 text for
		// the root.
		assertEquals(0, tool.VerifyCert(good, root.getBytes()));
		assertEquals(0, tool.VerifyCert(b64(good), root));
		// Expected codes: 1 when signed by an unrelated key, 2 for the certificate made with -10
		// and -1, 3 when the issuer DN differs from the root, and 7 for unparseable input.
		assertEquals(1, tool.VerifyCert(cert("C=CN,CN=user", user.getPublic(), CA, rsa().getPrivate(), 2, -1, 30).getEncoded(), root.getBytes()));
		assertEquals(2, tool.VerifyCert(cert("C=CN,CN=user", user.getPublic(), CA, ca.getPrivate(), 3, -10, -1).getEncoded(), root.getBytes()));
		assertEquals(3, tool.VerifyCert(cert("C=CN,CN=user", user.getPublic(), "CN=OTHER CA", ca.getPrivate(), 4, -1, 30).getEncoded(), root.getBytes()));
		assertEquals(7, tool.VerifyCert("junk".getBytes(), root.getBytes()));

		byte[] plain = "certtool".getBytes();
		byte[] key = pkcs1(user.getPrivate());
		// The PKCS#1 key is encrypted with the password "secret" for the protected-key case.
		byte[] protectedKey = new Encrypt().encrypt("secret", key);
		for (int alg : new int[] { 1, 2 }) {
			// A null password is passed for the unprotected key.
			String sig = tool.sign(plain, key, null, alg);
			assertEquals(0, tool.VerifySignature(sig, plain, b64(good), alg));
			assertEquals(1, tool.VerifySignature(sig, "other".getBytes(), b64(good), alg));
			// The same key and data must give the same signature whether the key was given plain
			// or protected.
			assertEquals(sig, tool.sign(plain, protectedKey, "secret", alg));
		}
		// A wrong password makes sign return null.
		assertNull(tool.sign(plain, protectedKey, "wrong", 1));
		// Algorithm 3 is not accepted by VerifySignature, which returns 4.
		assertEquals(4, tool.VerifySignature(tool.sign(plain, key, "", 1), plain, b64(good), 3));
	}

	@Test
	public void certificateStructureReadsFields() throws Exception {
		KeyPair ca = rsa(), user = rsa();
		// Serial 4660 and a PrintableString extension under a private OID are written into the
		// certificate.
		X509Certificate c = cert("C=CN,O=Org,CN=Li Si", user.getPublic(), CA, ca.getPrivate(), 4660, -1, 30,
				"1.2.156.1.8888", new DERPrintableString("ext value"));
		// The constructor accepts Base64 text here and raw DER further down.
		CertificateStructure s = new CertificateStructure(b64(c.getEncoded()).getBytes());
		assertEquals("TEST CA", s.getIssure());
		assertEquals("Li Si", s.getCommonName());
		assertEquals(java.math.BigInteger.valueOf(4660), s.getSeriaNumber());
		// Dates are compared to the minute in GMT, as a prefix of the returned strings.
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMddHHmm");
		day.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
		assertTrue(s.getNotAfter().startsWith(day.format(c.getNotAfter())));
		assertTrue(s.getNotBefore().startsWith(day.format(c.getNotBefore())));
		// getPubilckey returns the contents of the SubjectPublicKeyInfo bit string, not the whole
		// structure.
		assertArrayEquals(SubjectPublicKeyInfo.getInstance(new org.bouncycastle.asn1.ASN1InputStream(user.getPublic().getEncoded()).readObject())
				.getPublicKeyData().getBytes(), s.getPubilckey());
		// The extension value comes back DER-encoded, and an absent OID gives null.
		assertArrayEquals(new DERPrintableString("ext value").getEncoded(), s.getOIDExtension("1.2.156.1.8888"));
		assertNull(s.getOIDExtension("1.2.156.1.9999"));
		// a serial past 32 bits and a certificate with no extensions at all
		s = new CertificateStructure(cert("CN=Li Si", user.getPublic(), CA, ca.getPrivate(), 0x123456789AL, -1, 30).getEncoded());
		assertEquals(java.math.BigInteger.valueOf(0x123456789AL), s.getSeriaNumber());
		assertNull(s.getOIDExtension("1.2.156.1.8888"));
	}
}
