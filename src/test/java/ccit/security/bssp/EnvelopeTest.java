/*
 * Tests CAUtility's sealed-text format and its call to a certificate status service. A local
 * CertStatusServer stub starts with canned answers for two serials, config() points checkcerturl
 * at it, and each test then reads the parameters of the last request. Every certificate carries
 * the sealing pair's public key and a private extension holding a tax number, and is signed by a
 * fresh CA key on each call.
 */
package ccit.security.bssp;

import static ccit.security.TestSupport.*;
import static org.junit.Assert.*;

import ccit.security.bssp.bean.ResultVO;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.util.encoders.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.CertStatusServer;

public class EnvelopeTest {
	static CertStatusServer service;
	static KeyPair pair;
	static byte[] key;

	@BeforeClass
	public static void start() throws Exception {
		Properties statuses = new Properties();
		// Keys are serials in the hex form the request sends, so 0x51 maps to 3 and 0x52 to 4.
		statuses.setProperty("51", "3");
		statuses.setProperty("52", "4");
		// Port 0 lets the stub take a free port, which port() reads back for the config.
		service = new CertStatusServer(0, statuses);
		config("checkcerturl", "http://127.0.0.1:" + service.port() + "/checkCert");
		pair = rsa();
		key = pkcs1(pair.getPrivate());
	}

	@AfterClass
	public static void stop() throws Exception {
		service.stop();
		// Restores the default config so the stub's address does not outlive this class.
		config();
	}

	static byte[] cert(long serial, int fromDays, int toDays) throws Exception {
		// The private extension's value is what arrives at the service as certTax.
		X509Certificate c = ccit.security.TestSupport.cert("CN=user", pair.getPublic(), "CN=CA", rsa().getPrivate(),
				serial, fromDays, toDays, "1.3.6.1.4.1.5315.100.5.3", new DERIA5String("91110000TAX"));
		return b64(c.getEncoded()).getBytes();
	}

	@Test
	public void sealedTextOpensAndAsksTheStatusService() throws Exception {
		byte[] cert = cert(0x50, -1, 365);
		// encodeAndSign and decodeAndVerify take the same PKCS#1 key and Base64 certificate, and
		// signret 0 comes with the decoded text.
		String sealed = CAUtility.encodeAndSign(key, cert, "转账 100".getBytes("UTF-8"));
		ResultVO vo = CAUtility.decodeAndVerify(key, cert, sealed.getBytes());
		assertEquals(0, vo.getSignret());
		assertEquals("转账 100", new String(vo.getDecoderet(), "UTF-8"));
		// Serial 0x50 arrives as "50", and comeWay is "0" when the text carries no suffix.
		assertEquals("50", service.lastRequest.get("certSerial"));
		assertEquals("91110000TAX", service.lastRequest.get("certTax"));
		assertEquals("0", service.lastRequest.get("comeWay"));

		// bakCAUtility's encode and decode pair must round-trip within itself.
		ResultVO old = bakCAUtility.decodeAndVerify(key, cert, bakCAUtility.encodeAndSign(key, cert, "old pair".getBytes()).getBytes());
		assertEquals("old pair", new String(old.getDecoderet()));
	}

	@Test
	public void suffixValuesReachTheService() throws Exception {
		byte[] cert = cert(0x53, -1, 365);
		byte[] aes = "0123456789abcdef".getBytes();
		// the web side signs the text and encrypts it with the suffix
		String sealed = new String(Base64.encode(CAUtility.sign(259, key, "text".getBytes()))) + "    "
				+ new String(Base64.encode(CAUtility.cryption(1, pair.getPublic().getEncoded(), true, aes))) + "    "
				+ new String(Base64.encode(CAUtility.symCrypto(1285, aes, true, "text##ZT##web|7".getBytes(), null)));
		// The suffix after ##ZT## is split at | into comeWay and comeType, and it is removed from
		// the returned text while the signature covers only "text".
		ResultVO vo = CAUtility.decodeAndVerify(key, cert, sealed.getBytes());
		assertEquals(0, vo.getSignret());
		assertEquals("text", new String(vo.getDecoderet()));
		assertEquals("web", service.lastRequest.get("comeWay"));
		assertEquals("7", service.lastRequest.get("comeType"));
	}

	@Test
	public void serviceVerdictWithholdsTheData() throws Exception {
		byte[] revoked = cert(0x51, -1, 365);
		// Answer 3 for serial 0x51 is passed on as signret, and the data is withheld.
		ResultVO vo = CAUtility.decodeAndVerify(key, revoked, CAUtility.encodeAndSign(key, revoked, "x".getBytes()).getBytes());
		assertEquals(3, vo.getSignret());
		assertNull(vo.getDecoderet());
		// outside its dates: "0" lets the data through, "4" is reported
		byte[] expired = cert(0x54, -30, -1);
		vo = CAUtility.decodeAndVerify(key, expired, CAUtility.encodeAndSign(key, expired, "y".getBytes()).getBytes());
		assertEquals(0, vo.getSignret());
		assertEquals("y", new String(vo.getDecoderet()));
		byte[] expired4 = cert(0x52, -30, -1);
		vo = CAUtility.decodeAndVerify(key, expired4, CAUtility.encodeAndSign(key, expired4, "z".getBytes()).getBytes());
		assertEquals(4, vo.getSignret());
		assertNull(vo.getDecoderet());
	}
}
