/*
 * Tests CAUtility's static signing, verification, RSA and symmetric cryption and certificate
 * checks. A CA pair and a user pair are made once, and good is a user certificate issued by the CA
 * under serial 7. Several tests change config.properties through config(), and resetConfig
 * restores the defaults after each test so chain and CRL settings do not leak into the next one.
 * Results are read as codes, getSignret from verifyWithCert and the strings returned by
 * validateCert, and each case builds the certificate, signature or config that should produce one
 * code.
 */
package ccit.security.bssp;

import static ccit.security.TestSupport.*;
import static org.junit.Assert.*;

import ccit.security.bssp.bean.ResultVO;
import ccit.security.bssp.ex.CrypException;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class CAUtilityTest {
	static KeyPair ca, user;
	static X509Certificate good;
	static byte[] userKey;
	static final String CA = "C=CN,CN=TEST CA";

	@BeforeClass
	public static void keys() throws Exception {
		ca = rsa();
		user = rsa();
		// CAUtility takes the private key as PKCS#1 DER bytes.
		userKey = pkcs1(user.getPrivate());
		// Valid from a day ago to a year ahead, so it is inside its dates whenever the tests run.
		good = cert("C=CN,CN=user", user.getPublic(), CA, ca.getPrivate(), 7, -1, 365);
	}

	@After
	public void resetConfig() throws Exception {
		// Calling config() with no arguments writes the defaults back, including certchain and
		// checkcrl set to 0.
		config();
	}

	/**
	 * Returns only the verification code for a DER certificate and a raw signature.
	 */
	private int verify(X509Certificate cert, byte[] data, byte[] sig) throws Exception {
		return CAUtility.verifyWithCert(259, cert.getEncoded(), data, sig, new ResultVO()).getSignret();
	}

	@Test
	public void signAndVerifyWithCertFollowsValidity() throws Exception {
		byte[] data = "payment order 42".getBytes();
		byte[] sig = CAUtility.sign(259, userKey, data);
		assertEquals(0, verify(good, data, sig));
		// Changing only the last digit of the text gives -1.
		assertEquals(-1, verify(good, "payment order 43".getBytes(), sig));

		// A certificate ending in 30 days gives code 1 for a correct signature and reports its
		// notAfter as deadTime, while one that ended yesterday gives 2.
		X509Certificate expiring = cert("CN=u", user.getPublic(), CA, ca.getPrivate(), 8, -300, 30);
		ResultVO vo = CAUtility.verifyWithCert(259, expiring.getEncoded(), data, sig, new ResultVO());
		assertEquals(1, vo.getSignret());
		assertEquals(expiring.getNotAfter(), vo.getDeadTime());
		assertEquals(2, verify(cert("CN=u", user.getPublic(), CA, ca.getPrivate(), 9, -300, -1), data, sig));
		// Base64 text works for certificate and signature alike
		assertEquals(0, CAUtility.verifyWithCert(259, b64(good.getEncoded()).getBytes(), data,
				b64(sig).getBytes(), new ResultVO()).getSignret());
	}

	@Test
	public void certChainIsCheckedWhenConfigured() throws Exception {
		byte[] data = "chain".getBytes();
		byte[] sig = CAUtility.sign(258, userKey, data);
		// With certchain on and the self-signed CA certificate as cacert, good is still accepted
		// because that CA issued it.
		config("certchain", "1", "cacert", b64(cert(CA, ca.getPublic(), CA, ca.getPrivate(), 1, -1, 900).getEncoded()));
		assertEquals(0, CAUtility.verifyWithCert(258, good.getEncoded(), data, sig, new ResultVO()).getSignret());
		KeyPair other = rsa();
		// Same user key but another issuer name and signing key, so the chain check gives -1 even
		// though the signature itself matches.
		X509Certificate foreign = cert("CN=user", user.getPublic(), "CN=OTHER CA", other.getPrivate(), 7, -1, 365);
		assertEquals(-1, CAUtility.verifyWithCert(258, foreign.getEncoded(), data, sig, new ResultVO()).getSignret());
	}

	@Test
	public void unsupportedAlgorithmsAndMissingInputsAreRefused() throws Exception {
		try {
			// Type 999 for sign and type 1 for symCrypto are refused with the same code, while a
			// null key for cryption gets a different one.
			CAUtility.sign(999, userKey, new byte[1]);
			fail();
		} catch (CrypException e) {
			assertEquals(-2147483643, e.getErrorCode());
		}
		try {
			CAUtility.symCrypto(1, new byte[16], true, new byte[16], null);
			fail();
		} catch (CrypException e) {
			assertEquals(-2147483643, e.getErrorCode());
		}
		try {
			CAUtility.cryption(1, null, true, new byte[1]);
			fail();
		} catch (CrypException e) {
			assertEquals(-2147483641, e.getErrorCode());
		}
	}

	@Test
	public void rsaCryptionRoundTrips() throws Exception {
		byte[] plain = "a secret key".getBytes();
		// Type 1 encrypts with the encoded public key and decrypts with the PKCS#1 private key.
		byte[] enc = CAUtility.cryption(1, user.getPublic().getEncoded(), true, plain);
		assertArrayEquals(plain, CAUtility.cryption(1, userKey, false, enc));
		// the private key may come as Base64 text
		assertArrayEquals(plain, CAUtility.cryption(1, b64(userKey).getBytes(), false, enc));
		// Type 2's decryption returns a block whose last plain.length bytes are the text, so only
		// that tail is compared.
		byte[] raw = CAUtility.cryption(2, userKey, false, CAUtility.cryption(2, user.getPublic().getEncoded(), true, plain));
		assertArrayEquals(plain, Arrays.copyOfRange(raw, raw.length - plain.length, raw.length));
	}

	@Test
	public void symmetricAlgorithmsRoundTrip() throws Exception {
		// 32 bytes fill whole 8- and 16-byte blocks, so the types that add no padding can still
		// encrypt it.
		byte[] data = "0123456789abcdef0123456789ABCDEF".getBytes();
		byte[] des = "8bytekey".getBytes(), des3 = "twenty-four byte key 3DE".getBytes(), aes = "sixteen byte key".getBytes();
		byte[] iv8 = "initvect".getBytes(), iv16 = "initvector16byte".getBytes();
		// The DES IV is passed as a DER OCTET STRING, while the 3DES and AES IVs are raw bytes.
		byte[] desIv = new org.bouncycastle.asn1.DEROctetString(iv8).getEncoded();
		// Each row holds type, key and IV, with null where no IV is given; 1283 takes a text
		// password as its key.
		Object[][] cases = { { 1282, des3, null }, { 1313, des3, null }, { 1314, des3, iv8 }, { 1315, des3, iv8 },
				{ 1281, des, null }, { 1297, des, null }, { 1298, des, desIv }, { 1299, des, desIv },
				{ 1285, aes, null }, { 1361, aes, null }, { 1362, aes, iv16 }, { 1363, aes, iv16 },
				{ 1283, "pass word".getBytes(), null }, { 1284, aes, null } };
		for (Object[] c : cases) {
			int type = (Integer) c[0];
			byte[] enc = CAUtility.symCrypto(type, (byte[]) c[1], true, data, (byte[]) c[2]);
			// The cipher text must differ from the data and decrypt back with the same key and IV.
			assertFalse("" + type, Arrays.equals(data, enc));
			assertArrayEquals("" + type, data, CAUtility.symCrypto(type, (byte[]) c[1], false, enc, (byte[]) c[2]));
		}
		// a padded cipher text is one block longer than the block-aligned text
		assertEquals(40, CAUtility.symCrypto(1282, des3, true, data, null).length);
		// 1313 keeps the 32 bytes at 32, so it adds no padding to aligned input.
		assertEquals(32, CAUtility.symCrypto(1313, des3, true, data, null).length);
	}

	@Test
	public void validateCertGivesEachCode() throws Exception {
		String data = "hello";
		String cert = b64(good.getEncoded());
		String sig = b64(CAUtility.sign(259, userKey, data.getBytes()));
		// validateCert takes one string made of certificate, data and Base64 signature joined by
		// "&&"; "0" means success and "-1" a mismatch.
		assertEquals("0", CAUtility.validateCert(cert + "&&" + data + "&&" + sig));
		assertEquals("-1", CAUtility.validateCert(cert + "&&" + "other" + "&&" + sig));
		// Fewer than three parts, or blank input, gives "-2".
		assertEquals("-2", CAUtility.validateCert(cert + "&&" + data));
		assertEquals("-2", CAUtility.validateCert("  "));
		// An expired certificate gives "3" here, while verifyWithCert reports 2 for the same case.
		String expired = b64(cert("CN=u", user.getPublic(), CA, ca.getPrivate(), 9, -300, -1).getEncoded());
		assertEquals("3", CAUtility.validateCert(expired + "&&" + data + "&&" + sig));

		String caCert = b64(cert(CA, ca.getPublic(), CA, ca.getPrivate(), 1, -1, 900).getEncoded());
		config("certchain", "1", "cacert", caCert);
		assertEquals("0", CAUtility.validateCert(cert + "&&" + data + "&&" + sig));
		String foreign = b64(cert("CN=user", user.getPublic(), "CN=OTHER", rsa().getPrivate(), 7, -1, 365).getEncoded());
		// With certchain on, a certificate from another issuer gives "1".
		assertEquals("1", CAUtility.validateCert(foreign + "&&" + data + "&&" + sig));

		// A CRL that lists serial 7, good's serial, gives "2", while one listing only 8 lets good
		// pass with "0", so the serial is what gets matched.
		String crl = temp(".crl", crl(CA, ca.getPrivate(), 7).getEncoded()).getPath();
		config("checkcrl", "1", "CRLPATH", crl);
		assertEquals("2", CAUtility.validateCert(cert + "&&" + data + "&&" + sig));
		config("checkcrl", "1", "CRLPATH", temp(".crl", crl(CA, ca.getPrivate(), 8).getEncoded()).getPath());
		assertEquals("0", CAUtility.validateCert(cert + "&&" + data + "&&" + sig));
	}

	@Test
	public void expireDateAndFixedDateRules() throws Exception {
		// Both CAUtility and bakCAUtility must format notAfter in this pattern in the default time
		// zone.
		String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(good.getNotAfter());
		assertEquals(expected, CAUtility.getCertExpireDate(b64(good.getEncoded())));
		assertEquals(expected, new bakCAUtility().getCertExpireDate(b64(good.getEncoded())));
		// the fixed test dates start in the second half of 2012: past their 2015 deadline
		assertEquals(2, CAUtility.test().getSignret());
		assertEquals(2, bakCAUtility.test().getSignret());
	}
}
