/*
 * Exercises the SM2 and SM3 code. SM3 digests are checked against standard examples, and point
 * addition and multiplication on the SM2 curve are checked. The tests also cover key generation,
 * signing and verification with error codes, DER encoding of signatures and public keys,
 * certificate request building, and distinguished-name formatting. The curve constants are parsed
 * once from the hex strings in Constants into static BigIntegers shared by all tests.
 * KeyPair.GenSM2KeyPair is followed by KeyPair.GetPrivateKey on the same thread, and the test
 * asserts that another thread's generation leaves that key alone.
 */
package ccit.security.bssp.sm2;

import static org.junit.Assert.*;

import ccit.security.bssp.common.ErrCode;
import ccit.security.bssp.util.Constants;
import ccit.security.bssp.util.EccPoint;
import ccit.security.bssp.util.Util;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

public class SM2Test {
	static final BigInteger P = new BigInteger(Constants.SM2_P, 16), A = new BigInteger(Constants.SM2_A, 16),
			B = new BigInteger(Constants.SM2_B, 16), N = new BigInteger(Constants.SM2_N, 16),
			GX = new BigInteger(Constants.SM2_G_X, 16), GY = new BigInteger(Constants.SM2_G_Y, 16);

	@Test
	public void sm3MatchesTheStandardExamples() {
		// ByteArrayToString with 0 must give uppercase hex to match the expected digest text.
		assertEquals("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0",
				Util.ByteArrayToString(SM3Hash.GetHashValue("abc".getBytes()), 0));
		byte[] abcd = new byte[64];
		// Sixty-four bytes of "abcd" repeated 16 times form the second standard example.
		for (int i = 0; i < 64; i++) abcd[i] = (byte) "abcd".charAt(i % 4);
		assertEquals("DEBE9FF92275B8A138604889C18E5A4D6FDB70E5387E5765293DCBA39C0C5732", Util.ByteArrayToString(SM3Hash.GetHashValue(abcd), 0));
	}

	@Test
	public void curveArithmetic() {
		assertTrue(EccPoint.IsXYOnSM2Curve(GX, GY, A, B, P));
		// n times G is the point at infinity, which EccPointMul represents as (0, 0).
		BigInteger[] inf = EccPoint.EccPointMul(GX, GY, N, A, P);
		assertEquals(BigInteger.ZERO, inf[0]);
		assertEquals(BigInteger.ZERO, inf[1]);
		// 3G from multiplication must equal (G + G) + G from addition, so doubling and adding
		// agree.
		BigInteger[] g3 = EccPoint.EccPointMul(GX, GY, BigInteger.valueOf(3), A, P);
		BigInteger[] g2 = EccPoint.EccPointAdd(GX, GY, GX, GY, A, P);
		assertArrayEquals(g3, EccPoint.EccPointAdd(g2[0], g2[1], GX, GY, A, P));
		assertTrue(EccPoint.IsXYOnSM2Curve(g3[0], g3[1], A, B, P));
		// Since nG is infinity, (n + 1)G wraps back to G itself.
		assertArrayEquals(new BigInteger[] { GX, GY }, EccPoint.EccPointMul(GX, GY, N.add(BigInteger.ONE), A, P));
	}

	@Test(timeout = 120000)
	public void keyPairSignAndVerify() throws Exception {
		// A null random value lets the library choose one; the public key is x followed by y, 32
		// bytes each.
		byte[] pub = KeyPair.GenSM2KeyPair(null);
		byte[] pri = KeyPair.GetPrivateKey();
		assertEquals(64, pub.length);
		assertEquals(32, pri.length);
		assertTrue(EccPoint.IsXYOnSM2Curve(new BigInteger(1, java.util.Arrays.copyOf(pub, 32)),
				new BigInteger(1, java.util.Arrays.copyOfRange(pub, 32, 64)), A, B, P));

		Signature sm2 = new Signature();
		byte[] text = "SM2 signed text".getBytes();
		byte[] sig = sm2.Sm2Sign(text, Constants.UserID.getBytes(), pri, null);
		assertEquals(ErrCode.SUCCESS, sm2.VerifySm2SignatureByPubKey(pub, sig, text));
		// Changing the last character of the text must give SIG_R_r_DIFFERENT_ERR specifically,
		// not another failure code.
		assertEquals(ErrCode.SIG_R_r_DIFFERENT_ERR, sm2.VerifySm2SignatureByPubKey(pub, sig, "SM2 signed texT".getBytes()));
		byte[] bad = sig.clone();
		// Byte 40 lies in the s half of the 64-byte r||s signature.
		bad[40] ^= 1;
		assertNotEquals(ErrCode.SUCCESS, sm2.VerifySm2SignatureByPubKey(pub, bad, text));
		// A 10-byte signature is a parameter error, while 64 zero bytes give r = 0, which is out
		// of range; GetSignatureLastError then reports the same code.
		assertEquals(ErrCode.SIG_PARAM_ERR, sm2.VerifySm2SignatureByPubKey(pub, new byte[10], text));
		assertEquals(ErrCode.SIG_R_OUTBOUND_ERR, sm2.VerifySm2SignatureByPubKey(pub, new byte[64], text));
		assertEquals(ErrCode.SIG_R_OUTBOUND_ERR, ErrCode.GetSignatureLastError());
		// another user ID is verified with that ID
		byte[] alice = sm2.Sm2Sign(text, "ALICE123".getBytes(), pri, null);
		// The four-argument verify takes the signer's ID, and the three-argument form uses the
		// default ID and so fails for this signature.
		assertEquals(ErrCode.SUCCESS, sm2.VerifySm2SignatureByPubKey(pub, alice, text, "ALICE123".getBytes()));
		assertNotEquals(ErrCode.SUCCESS, sm2.VerifySm2SignatureByPubKey(pub, alice, text));
		// a random value that gives no key ends in failure, not in an endless loop
		assertNull(KeyPair.GenSM2KeyPair(new byte[32]));
		// each thread reads the private key of its own key pair
		Thread other = new Thread(() -> KeyPair.GenSM2KeyPair(null));
		other.start();
		other.join();
		assertArrayEquals(pri, KeyPair.GetPrivateKey());

		// The DER form must decode back to the same 64-byte r||s.
		byte[] der = SM2SignatureDer.sm2SignatureDerEncode(sig);
		assertArrayEquals(sig, SM2SignatureDer.sm2SignatureDerDecode(der));
		// r below 2^248 with s padded: both encoders write r as 32 bytes, and decoding finds which is padded
		byte[] edge = sig.clone();
		edge[0] = 0;
		edge[1] = 0;
		edge[2] = 0x12;
		// With 0x90 as its top byte, s has its high bit set, so its DER INTEGER needs a leading
		// zero byte (33 bytes).
		edge[32] = (byte) 0x90;
		BigInteger r = new BigInteger(1, java.util.Arrays.copyOf(edge, 32));
		BigInteger s = new BigInteger(1, java.util.Arrays.copyOfRange(edge, 32, 64));
		// Both encode overloads, raw bytes and (r, s), must round-trip the same value.
		assertArrayEquals(edge, SM2SignatureDer.sm2SignatureDerDecode(SM2SignatureDer.sm2SignatureDerEncode(edge)));
		assertArrayEquals(edge, SM2SignatureDer.sm2SignatureDerDecode(SM2SignatureDer.sm2SignatureDerEncode(r, s)));
		// minimal DER from another encoder: r shorter than 32 bytes, or r with a sign byte and s short
		assertArrayEquals(edge, SM2SignatureDer.sm2SignatureDerDecode(new DERSequence(new ASN1Encodable[] { new DERInteger(r), new DERInteger(s) }).getEncoded()));
		byte[] high = sig.clone();
		// Here r has its high bit set and s starts 00 15, so minimal DER gives r 33 bytes and s
		// 31, and decoding must pad s back to 32.
		high[0] = (byte) 0x91;
		high[32] = 0;
		high[33] = 0x15;
		assertArrayEquals(high, SM2SignatureDer.sm2SignatureDerDecode(new DERSequence(new ASN1Encodable[] {
				new DERInteger(new BigInteger(1, java.util.Arrays.copyOf(high, 32))), new DERInteger(new BigInteger(1, java.util.Arrays.copyOfRange(high, 32, 64))) }).getEncoded()));
		byte[] derPub = SM2PublicKeyDer.sm2PubKeyDerEncode(pub);
		// The DER public key of a 64-byte SM2 point is expected to be exactly 91 bytes.
		assertEquals(91, derPub.length);
		assertArrayEquals(pub, SM2PublicKeyDer.sm2PubkeyDerDecode(derPub));
		// Raw 64-byte input is also accepted and returned unchanged.
		assertArrayEquals(pub, SM2PublicKeyDer.sm2PubkeyDerDecode(pub));
	}

	@Test
	public void derEncodersServeConcurrentCallers() throws Exception {
		// Any thread sets the flag on a mismatch or runtime exception, and both loops stop once it
		// is set.
		java.util.concurrent.atomic.AtomicBoolean mixed = new java.util.concurrent.atomic.AtomicBoolean();
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			// one signature with both halves padded (72 bytes), one with neither (68)
			byte[] rs = new byte[64];
			java.util.Arrays.fill(rs, (byte) (t == 0 ? 0x91 : 0x11));
			BigInteger r = new BigInteger(1, java.util.Arrays.copyOf(rs, 32)), s = new BigInteger(1, java.util.Arrays.copyOfRange(rs, 32, 64));
			// The reference encoding is computed on the main thread before any worker starts.
			byte[] expected = SM2SignatureDer.sm2SignatureDerEncode(rs);
			threads[t] = new Thread(() -> {
				try {
					// Up to 20000 rounds per thread call both encoders, so outputs of lengths 68
					// and 72 are produced concurrently.
					for (int i = 0; i < 20000 && !mixed.get(); i++)
						if (!java.util.Arrays.equals(expected, SM2SignatureDer.sm2SignatureDerEncode(rs))
								|| !java.util.Arrays.equals(expected, SM2SignatureDer.sm2SignatureDerEncode(r, s)))
							mixed.set(true);
				} catch (RuntimeException e) {
					mixed.set(true);
				}
			});
		}
		for (Thread t : threads)
			t.start();
		for (Thread t : threads)
			t.join();
		assertFalse(mixed.get());
	}

	@Test
	public void certificateRequestCarriesTheKey() throws Exception {
		// The raw key from GenSM2KeyPair is DER-wrapped before it goes into the request.
		byte[] pub = SM2PublicKeyDer.sm2PubKeyDerEncode(KeyPair.GenSM2KeyPair(null));
		byte[] pri = KeyPair.GetPrivateKey();
		CSRUtil csr = new CSRUtil(pub, "CN=Wang Wu, O=Org, C=CN");
		Signature sm2 = new Signature();
		// The bytes to be signed come from getCSRIndata; the SM2 signature is DER-encoded and then
		// getCSR assembles the PEM text.
		byte[] sig = SM2SignatureDer.sm2SignatureDerEncode(sm2.Sm2Sign(csr.getCSRIndata(), Constants.UserID.getBytes(), pri, null));
		String pem = csr.getCSR(sig);
		assertTrue(pem.startsWith("-----BEGIN NEW CERTIFICATE REQUEST-----"));
		// openCSR returns the Base64 text of the DER public key the request was built with.
		assertEquals(new String(Base64.encode(pub)), CSRUtil.openCSR(pem.getBytes()));
		// the signature algorithm is an AlgorithmIdentifier, and a second request leaves the first one's subject alone
		ASN1Sequence request = (ASN1Sequence) new ASN1InputStream(Base64.decode(pem.replaceAll("-----[A-Z ]+-----", ""))).readObject();
		assertTrue(request.getObjectAt(1) instanceof ASN1Sequence);
		byte[] first = csr.getCSRIndata();
		new CSRUtil(pub, "CN=Other, C=CN");
		assertArrayEquals(first, csr.getCSRIndata());
		// The public key bit string built by getSubjectPublicKeyInfo must carry the given DER
		// bytes unchanged.
		assertEquals(new String(Base64.encode(pub)), new String(Base64.encode(
				new CertificateSubjectPublicKeyInfo().getSubjectPublicKeyInfo(pub).getPublicKeyData().getBytes())));
	}

	@Test
	public void distinguishedNamesAreNormalised() {
		DNView v = WebDNFormart.parseDN("CN=Zhao, OU=Dev, O=Org, L=Beijing, ST=BJ, E=z@example.com");
		assertEquals("Zhao", v.getCN());
		// The input has no C, so parseDN fills in CN as the country.
		assertEquals("CN", v.getC());
		// getDN writes the fields in the fixed order C, ST, L, O, OU, CN, E, joined by commas
		// without spaces.
		assertEquals("C=CN,ST=BJ,L=Beijing,O=Org,OU=Dev,CN=Zhao,E=z@example.com", WebDNFormart.getDN(v));
		X509Name name = DNFormart.getX509Name("CN=Zhao,C=US");
		// Both DNFormart outputs put C before CN, whatever the input order.
		assertEquals("C=US,CN=Zhao", DNFormart.DNToString(name));
		assertEquals("C=US,CN=Zhao", DNFormart.getX509Principal("CN=Zhao,C=US").getName());
		// a comma inside a value, escaped or quoted, stays in the value
		v = WebDNFormart.parseDN("CN=Zhao, O=Foo\\, Inc., OU=\"Dev, Test\"");
		// Escapes and quotes are kept in the returned values as written.
		assertEquals("Foo\\, Inc.", v.getO());
		assertEquals("\"Dev, Test\"", v.getOU());
		assertEquals("Zhao", v.getCN());
	}
}
