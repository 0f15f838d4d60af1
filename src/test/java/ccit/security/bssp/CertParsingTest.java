/*
 * Checks certificate parsing, chain and CRL verification, and certificate generation. One
 * certificate carries standard extensions plus two private OIDs, and ParseCertUtil and
 * ParseCertExtUtil must read back the values that were put in; the expected strings show how
 * identifiers and serials are rendered as hex. CertParseBase is checked against a good
 * certificate, three kinds of bad input that share one error code, and a CRL, and CertGenerator
 * must issue a certificate for the key it generated.
 */
package ccit.security.bssp;

import static ccit.security.TestSupport.*;
import static org.junit.Assert.*;

import ccit.security.bssp.base.CertParseBase;
import ccit.security.bssp.bean.AuthorityKeyIdentifierInfo;
import ccit.security.bssp.bean.KeyPairInfo;
import ccit.security.bssp.bean.PolicyMapping;
import ccit.security.bssp.ex.CrypException;
import ccit.security.bssp.util.ParseCertExtUtil;
import ccit.security.bssp.util.ParseCertUtil;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyMappings;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Test;

public class CertParsingTest {
	static final String CA = "C=CN,CN=TEST CA";
	/**
	 * 200 'v' characters built from a zeroed char array; more than 127 bytes of content makes its
	 * DER length take the long form.
	 */
	static final String LONG = new String(new char[200]).replace('\0', 'v');

	@Test
	public void certificateFieldsAndExtensionsAreRead() throws Exception {
		KeyPair ca = rsa(), user = rsa();
		Hashtable<String, String> mappings = new Hashtable<String, String>();
		mappings.put("1.2.3.4", "1.2.3.5");
		DEREncodableVector period = new DEREncodableVector();
		// Implicitly tagged [0] and [1] generalized times give the notBefore and notAfter of the
		// private key usage period.
		period.add(new org.bouncycastle.asn1.DERTaggedObject(false, 0, new DERGeneralizedTime(new Date(1700000000000L))));
		period.add(new org.bouncycastle.asn1.DERTaggedObject(false, 1, new DERGeneralizedTime(new Date(1800000000000L))));
		X509Certificate c = cert("C=CN,ST=BJ,L=Beijing,O=Org,OU=Unit,CN=Zhang San", user.getPublic(), CA, ca.getPrivate(), 0x1234, -1, 100,
				"2.5.29.35", new AuthorityKeyIdentifier(new byte[] { 0x0A, 0x0B, 0x0C }),
				"2.5.29.14", new SubjectKeyIdentifier(new byte[] { 0x01, 0x02 }),
				"2.5.29.15", new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation),
				"2.5.29.16", new DERSequence(period),
				"2.5.29.33", new PolicyMappings(mappings),
				"1.2.156.1.8888", new DERPrintableString("custom"),
				"1.2.156.1.8889", new DERPrintableString(LONG));

		// getCertINFO accepts Base64 text with leading spaces and a trailing newline.
		assertEquals(c, CertUtil.getCertINFO("  " + b64(c.getEncoded()) + "\n").x509cert);

		ParseCertUtil p = new ParseCertUtil(c.getEncoded());
		assertEquals("3", p.getVersion());
		// Serial 0x1234 comes back as hex text with no prefix.
		assertEquals("1234", p.getSerialNumber());
		// Compared in whole seconds, since certificate times do not keep milliseconds.
		assertEquals(c.getNotAfter().getTime() / 1000, p.getNotAfter().getTime() / 1000);
		assertEquals(c.getNotBefore().getTime() / 1000, p.getNotBefore().getTime() / 1000);
		// getPublicKey returns only the key bits inside SubjectPublicKeyInfo, not the whole
		// encoded structure.
		assertArrayEquals(SubjectPublicKeyInfo.getInstance(new org.bouncycastle.asn1.ASN1InputStream(user.getPublic().getEncoded()).readObject())
				.getPublicKeyData().getBytes(), p.getPublicKey());

		ParseCertExtUtil ext = new ParseCertExtUtil(p.getExtensions());
		AuthorityKeyIdentifierInfo aki = ext.getExtAuthorityKeyId();
		// Each byte is written as hex without a leading zero, so 0x0A,0x0B,0x0C gives "a0b0c" and
		// 0x01,0x02 gives "102".
		assertEquals("a0b0c", aki.getKeyIdentifier());
		assertEquals("102", ext.getExtSubjectKeyId());
		assertArrayEquals(new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation).getBytes(), ext.getExtKeyUsage());
		assertEquals(1700000000000L, ext.getExtPriKeyUsagePeriod().getNotBefore().getTime());
		assertEquals(1800000000000L, ext.getExtPriKeyUsagePeriod().getNotAfter().getTime());
		PolicyMapping[] pm = ext.getExtPolicyMappings();
		assertEquals("1.2.3.4", pm[0].getIssuerDomainPolicyId());
		assertEquals("1.2.3.5", pm[0].getSubjectDomainPolicy());
		// Private extensions return their raw string content, an absent OID gives null, and the
		// 200-character value survives its long-form length.
		assertEquals("custom", new String(ext.getExtSelfDefineExt("1.2.156.1.8888")));
		assertNull(ext.getExtSelfDefineExt("1.2.156.1.9999"));
		assertEquals(LONG, new String(ext.getExtSelfDefineExt("1.2.156.1.8889")));
	}

	@Test
	public void chainAndCrlChecks() throws Exception {
		KeyPair ca = rsa(), user = rsa();
		// The self-signed CA certificate serves as the issuer VerifyCert checks against.
		byte[] caCert = cert(CA, ca.getPublic(), CA, ca.getPrivate(), 1, -1, 900).getEncoded();
		byte[] good = cert("CN=u", user.getPublic(), CA, ca.getPrivate(), 5, -1, 10).getEncoded();
		CertParseBase base = new CertParseBase();
		assertEquals(0, base.VerifyCert(good, caCert));
		// A wrong signer, a certificate that expired yesterday, and bytes that are no certificate
		// all throw the same code.
		for (byte[] bad : new byte[][] { cert("CN=u", user.getPublic(), CA, rsa().getPrivate(), 5, -1, 10).getEncoded(),
				cert("CN=u", user.getPublic(), CA, ca.getPrivate(), 5, -10, -1).getEncoded(), "junk".getBytes() }) {
			try {
				base.VerifyCert(bad, caCert);
				fail();
			} catch (CrypException e) {
				assertEquals(-2147450875, e.getErrorCode());
			}
		}
		// The CRL revokes serials 4 and 5, so good (serial 5) gives false and serial 6 gives true:
		// true means not listed.
		byte[] crl = crl(CA, ca.getPrivate(), 4, 5).getEncoded();
		assertFalse(CertParseBase.verifyCertificateByCrl(good, crl));
		assertTrue(CertParseBase.verifyCertificateByCrl(cert("CN=u", user.getPublic(), CA, ca.getPrivate(), 6, -1, 10).getEncoded(), crl));
	}

	@Test
	public void generatorMakesACertificateForItsKey() throws Exception {
		CertGenerator generator = new CertGenerator();
		// generateKey comes first, and getCert then issues a certificate for that key.
		KeyPairInfo pair = generator.generateKey();
		// The end date is given as yyyy-MM-dd 30 days ahead and must come back as the same day in
		// the default zone.
		String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * DAY));
		String cert = generator.getCert(end);
		X509Certificate x509 = new ccit.security.bssp.bean.CERT_INFO(org.bouncycastle.util.encoders.Base64.decode(cert)).x509cert;
		assertArrayEquals(pair.getPubkey(), x509.getPublicKey().getEncoded());
		assertEquals(BigInteger.valueOf(11), x509.getSerialNumber());
		assertEquals(end, new SimpleDateFormat("yyyy-MM-dd").format(x509.getNotAfter()));
		assertArrayEquals(pair.getPubkey(), generator.getSubjectPublicKeyInfo(cert).getEncoded());
		// main is run only to show that it completes without throwing.
		CertGenerator.main(new String[0]);
	}
}
