/*
 * Tests PKCS#7 signing and enveloping through P7Tool and CAUtilityExtends, with one signer pair
 * and its CA-issued certificate shared by all tests. Signatures are decoded to check the text,
 * algorithm type and signer certificate, and envelopes and signed envelopes made for a list of
 * recipient certificates are opened with the matching private key for several symmetric types. The
 * last test rebuilds a SignedData by hand with a corrupted signer, to show that decodeSign's flag
 * depends on every signer.
 */
package ccit.security.bssp;

import static ccit.security.TestSupport.*;
import static org.junit.Assert.*;

import ccit.security.bssp.bean.DecP7SignOutInfo;
import ccit.security.bssp.bean.DecP7SignedEnvOutInfo;
import ccit.security.bssp.ex.CCITSecurityException;
import ccit.security.bssp.util.P7Tool;

import java.security.KeyPair;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.BERSet;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.junit.BeforeClass;
import org.junit.Test;

public class P7ToolTest {
	static KeyPair pair;
	static byte[] cert, key;

	@BeforeClass
	public static void keys() throws Exception {
		KeyPair ca = rsa();
		pair = rsa();
		cert = ccit.security.TestSupport.cert("C=CN,O=Org,CN=signer", pair.getPublic(), "C=CN,CN=TEST CA", ca.getPrivate(), 77, -1, 30).getEncoded();
		// PKCS#1 DER form for CAUtilityExtends, while P7Tool's methods take the PrivateKey object
		// itself.
		key = pkcs1(pair.getPrivate());
	}

	@Test
	public void signatureDecodesToTextAndSigner() throws Exception {
		byte[] text = "合同正文".getBytes("UTF-8");
		for (int type : new int[] { 258, 259 }) {
			// decodeSign reports the type used to sign, so 258 and 259 must each come back
			// unchanged.
			DecP7SignOutInfo info = P7Tool.decodeSign(CAUtilityExtends.PKCS7Signature(type, key, text, cert));
			assertTrue(info.getFlag());
			assertEquals(type, info.getSignAlgorithms());
			assertArrayEquals(text, info.getData());
			assertArrayEquals(cert, info.getSignCertificate());
		}
		// PEM (Base64) key and certificate
		byte[] p7 = CAUtilityExtends.PKCS7Signature(259, b64(key).getBytes(), text, b64(cert).getBytes());
		assertTrue(P7Tool.decodeSign(p7).getFlag());
		try {
			CAUtilityExtends.PKCS7Signature(257, key, text, cert);
			fail();
		} catch (CCITSecurityException e) {
			// only MD5 and SHA-1 are supported
		}
	}

	@Test
	public void envelopeOpensForItsRecipient() throws Exception {
		byte[] text = "envelope content, longer than one block.".getBytes();
		List<byte[]> certs = Collections.singletonList(cert);
		// encodeEnvelopWithEncCerts takes a list of recipient certificates and a symmetric type.
		byte[] p7 = P7Tool.encodeEnvelopWithEncCerts(certs, 1314, text);
		assertArrayEquals(text, CAUtilityExtends.openEnvelopPkcs7(cert, p7, key));
		// openEnvelopPkcs7 also accepts all three arguments as Base64 text.
		assertArrayEquals(text, CAUtilityExtends.openEnvelopPkcs7(b64(cert).getBytes(), b64(p7).getBytes(), b64(key).getBytes()));
		// Each type must round-trip through decodeEnvelope, which takes the PrivateKey and the
		// recipient certificate.
		for (int type : new int[] { 1314, 1315, 1282, 1313 }) {
			p7 = P7Tool.encodeEnvelopWithEncCerts(certs, type, text);
			assertArrayEquals(text, P7Tool.decodeEnvelope(p7, pair.getPrivate(), cert));
		}
		try {
			P7Tool.encodeEnvelopWithEncCerts(certs, 1298, text);
			fail();
		} catch (CCITSecurityException e) {
			// DES is no envelope algorithm
		}
	}

	@Test
	public void signedEnvelopeOpensWithSignatureCheck() throws Exception {
		// 40 bytes, exactly five 8-byte blocks.
		byte[] text = "signed and sealed, a multiple of 8 bytes".getBytes();
		for (int type : new int[] { 1314, 1315, 1282, 1313 }) {
			// Signed with type 259 and enveloped with each symmetric type, so the digest type must
			// come back as 259.
			byte[] p7 = P7Tool.encodeSignedEnvelopWithEncCerts(pair.getPrivate(), cert, 259, Arrays.asList(cert), type, text);
			DecP7SignedEnvOutInfo info = P7Tool.decodeSignedEnvelop(p7, pair.getPrivate(), cert);
			assertArrayEquals(text, info.getData());
			assertTrue(info.getFlag());
			assertEquals(259, info.getDigestAlgorithms());
			assertArrayEquals(cert, info.getSignCertificate());
		}
	}

	@Test
	public void everySignerMustVerify() throws Exception {
		byte[] text = "two signers".getBytes();
		// Takes the single SignerInfo from a normal signature and flips the lowest bit of byte 5
		// of its signature value to build a second, invalid signer.
		SignedData one = SignedData.getInstance(new ASN1InputStream(P7Tool.encodeSign(pair.getPrivate(), cert, 259, text)).readObject());
		SignerInfo good = SignerInfo.getInstance(one.getSignerInfos().getObjectAt(0));
		byte[] sig = good.getEncryptedDigest().getOctets().clone();
		sig[5] ^= 1;
		// Authenticated and unauthenticated attributes are left null.
		SignerInfo bad = new SignerInfo(good.getVersion(), good.getIssuerAndSerialNumber(), good.getDigestAlgorithm(), null,
				good.getDigestEncryptionAlgorithm(), new DEROctetString(sig), null);
		ASN1EncodableVector signers = new ASN1EncodableVector(), certs = new ASN1EncodableVector();
		signers.add(bad);
		signers.add(good);
		certs.add(one.getCertificates().getObjectAt(0));
		// The certificate is listed twice, once for each signer.
		certs.add(one.getCertificates().getObjectAt(0));
		// BERSet keeps the order: the bad signature comes first
		byte[] two = new SignedData(one.getVersion(), one.getDigestAlgorithms(), one.getContentInfo(), new BERSet(certs), null,
				new BERSet(signers)).getDEREncoded();
		// The good signer is last, so a result taken from the final signer alone would be true;
		// false shows the bad one is counted.
		assertFalse(P7Tool.decodeSign(two).getFlag());
	}
}
