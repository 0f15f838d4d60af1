/*
 * Tests PKCS7Tool with two end-entity certificates issued under the CA name. The cases are signing
 * with and without an embedded certificate, adding a second signer, verifying against
 * caller-supplied certificate lists, opening EnvelopedData built by hand with BouncyCastle ASN.1
 * classes or made by envelopeData, and the ordering userDn gives a name's parts. keys builds
 * everything once. Each RSAKey takes its public key from its certificate through setCert and its
 * private key from pkcs1.
 */
package ccit.security;

import static ccit.security.TestSupport.*;
import static org.junit.Assert.*;

import ccit.security.key.RSAKey;
import ccit.security.key.SymmetricKey;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509Name;
import org.junit.BeforeClass;
import org.junit.Test;

public class PKCS7ToolTest {
	/**
	 * This issuer name is shared; the RecipientIdentifier below repeats it with cert1's serial 101
	 * to select key1.
	 */
	static final String CA = "C=CN,O=Test Org,CN=TEST CA";
	static byte[] cert1, cert2;
	static RSAKey key1, key2;

	@BeforeClass
	public static void keys() throws Exception {
		KeyPair ca = rsa(), p1 = rsa(), p2 = rsa();
		cert1 = cert("C=CN,CN=first", p1.getPublic(), CA, ca.getPrivate(), 101, -1, 30).getEncoded();
		cert2 = cert("C=CN,CN=second", p2.getPublic(), CA, ca.getPrivate(), 102, -1, 30).getEncoded();
		key1 = key(cert1, p1);
		key2 = key(cert2, p2);
	}

	static RSAKey key(byte[] cert, KeyPair pair) throws Exception {
		RSAKey key = new RSAKey();
		key.setCert(cert);
		key.setPrivatekey(pkcs1(pair.getPrivate()), null);
		return key;
	}

	static ArrayList<byte[]> list(byte[]... certs) {
		return new ArrayList<byte[]>(Arrays.asList(certs));
	}

	@Test
	public void signVerifyAndAddSigner() throws Exception {
		byte[] text = "pkcs7 text".getBytes();
		// With the flags true, false the result verifies on its own and reports cert1 as signer,
		// and getPlain returns the text, so the content is carried inside.
		byte[] p7 = PKCS7Tool.sign("SHA1_WITH_RSA", text, key1, cert1, "SOFT", true, false);
		ArrayList<byte[]> found = new ArrayList<byte[]>();
		assertTrue(PKCS7Tool.verify(p7, "SOFT", found));
		assertArrayEquals(cert1, found.get(0));
		assertArrayEquals(text, PKCS7Tool.getPlain(p7));
		assertTrue(PKCS7Tool.verify(p7, cert1, "SOFT", new ArrayList()));
		// specialverify passes with the signer's certificate in the list and fails with another
		// certificate or an empty list.
		assertTrue(PKCS7Tool.specialverify(p7, list(cert1), "SOFT"));
		assertFalse(PKCS7Tool.specialverify(p7, list(cert2), "SOFT"));
		assertFalse(PKCS7Tool.specialverify(p7, list(), "SOFT"));

		// without the certificate in it, the caller hands the certificates over
		byte[] bare = PKCS7Tool.sign("MD5_WITH_RSA", text, key1, b64(cert1).getBytes(), "SOFT", false, true);
		assertFalse(PKCS7Tool.verify(bare, "SOFT", new ArrayList()));
		assertTrue(PKCS7Tool.verify(bare, list(cert1), "SOFT", new ArrayList()));
		assertFalse(PKCS7Tool.verify(bare, list(cert2), "SOFT", new ArrayList()));
		// a signer added with its certificate brings it along, though the first signature carried none
		byte[] added = PKCS7Tool.addsign("SHA1_WITH_RSA", bare, key2, cert2, "SOFT", true, false);
		assertTrue(PKCS7Tool.verify(added, list(cert1), "SOFT", new ArrayList()));

		byte[] both = PKCS7Tool.addsign("SHA1_WITH_RSA", p7, key2, cert2, "SOFT", true, false);
		found.clear();
		assertTrue(PKCS7Tool.verify(both, "SOFT", found));
		// found receives one certificate per signer, two here, and addsign leaves the content
		// unchanged.
		assertEquals(2, found.size());
		assertArrayEquals(text, PKCS7Tool.getPlain(both));
		assertTrue(PKCS7Tool.specialverify(both, list(cert1, cert2), "SOFT"));

		// a signature by another key under the first certificate fails
		byte[] forged = PKCS7Tool.sign("SHA1_WITH_RSA", text, key2, cert1, "SOFT", true, false);
		assertFalse(PKCS7Tool.verify(forged, "SOFT", new ArrayList()));
	}

	@Test
	public void openEnvelopedData() throws Exception {
		byte[] text = "enveloped".getBytes();
		// Exactly 16 bytes of key material.
		byte[] session = "session key 16 b".getBytes();
		SoftCryption soft = new SoftCryption();
		X509Name issuer = new X509Name(CA);
		// The session key is RSA-encrypted to key1's public key, and the recipient is named by
		// issuer and serial 101, matching cert1. 1.2.840.113549.1.1.1 is the rsaEncryption
		// identifier.
		KeyTransRecipientInfo ktr = new KeyTransRecipientInfo(
				new RecipientIdentifier(new IssuerAndSerialNumber(issuer, new DERInteger(101))),
				new AlgorithmIdentifier(new DERObjectIdentifier("1.2.840.113549.1.1.1"), new DERNull()),
				new DEROctetString(soft.encrypt("RSAPubKey", key1, session)));
		// The content type is the PKCS#7 data identifier. The content is whatever Encrypt.encrypt
		// produces under the session key, labelled with the algorithm identifier given here.
		EncryptedContentInfo eci = new EncryptedContentInfo(new DERObjectIdentifier("1.2.840.113549.1.7.1"),
				new AlgorithmIdentifier(new DERObjectIdentifier("1.3.6.1.4.1.188.7.1.1.1")),
				new DEROctetString(new Encrypt().encrypt(session, text)));
		// No originator info or unprotected attributes are set, and the bare EnvelopedData is
		// encoded without a ContentInfo wrapper.
		byte[] p7 = new EnvelopedData(null, new DERSet(new RecipientInfo(ktr)), eci, null).getEncoded();
		assertArrayEquals(text, PKCS7Tool.openEnvelopedData(p7, key1));
		// The same structure as Base64 text also opens.
		assertArrayEquals(text, PKCS7Tool.openEnvelopedData(b64(p7).getBytes(), key1));

		// what envelopeData makes for a certificate opens with that certificate's key
		SymmetricKey symm = new SymmetricKey();
		symm.setKey(session);
		byte[] made = PKCS7Tool.envelopeData(
				(X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert1)), "SDBI", text, symm);
		assertArrayEquals(text, PKCS7Tool.openEnvelopedData(made, key1));
	}

	@Test
	public void userDnSortsItsParts() {
		// Parts are reordered by attribute name, C before CN before O, and the spaces after the
		// commas are dropped.
		assertEquals("C=CN,CN=Zhang,O=Org", PKCS7Tool.userDn("O=Org, CN=Zhang, C=CN"));
	}
}
