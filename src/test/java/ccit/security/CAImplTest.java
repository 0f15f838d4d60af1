/*
 * Tests CAImpl end to end against files in a temporary directory. A root key signs certificates
 * for party A, which has separate signing and encryption pairs, and for party B, which has one
 * pair. xml assembles the GBK configuration that Init reads. The tests cover file encryption from
 * B to A with its tamper and format errors, the code each bad configuration returns, password
 * changes that rewrite key files, and the TokenParser configuration round trip. All files and keys
 * are static and made once in parties, so a test that alters a key file works on a copy.
 */
package ccit.security;

import static ccit.security.TestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Random;

import org.bouncycastle.asn1.DERIA5String;
import org.junit.BeforeClass;
import org.junit.Test;

public class CAImplTest {
	static File dir;
	static KeyPair ca, aSign, aEnc, bSign;

	@BeforeClass
	public static void parties() throws Exception {
		dir = Files.createTempDirectory("caimpl").toFile();
		ca = rsa();
		aSign = rsa();
		aEnc = rsa();
		bSign = rsa();
		// The root certificate is written as Base64 text and the others as raw DER, so Init reads
		// both encodings.
		write("root.crt", b64(cert("CN=ROOT", ca.getPublic(), "CN=ROOT", ca.getPrivate(), 1, -1, 900).getEncoded()).getBytes());
		// a.crt carries the CAUtils identity extension with the IA5 string "TAX-A", which the
		// first test reads back.
		write("a.crt", cert("CN=A", aSign.getPublic(), "CN=ROOT", ca.getPrivate(), 2, -1, 90,
				"1.3.6.1.4.1.5315.100.5.3", new DERIA5String("TAX-A")).getEncoded());
		write("aenc.crt", cert("CN=A enc", aEnc.getPublic(), "CN=ROOT", ca.getPrivate(), 3, -1, 90).getEncoded());
		write("b.crt", cert("CN=B", bSign.getPublic(), "CN=ROOT", ca.getPrivate(), 4, -1, 90).getEncoded());
		// Only a.key goes through Encrypt under "apw". The other two keys are written as pkcs1
		// returns them and are opened with an empty password.
		write("a.key", new Encrypt().encrypt("apw", pkcs1(aSign.getPrivate())));
		write("aenc.key", pkcs1(aEnc.getPrivate()));
		write("b.key", pkcs1(bSign.getPrivate()));
	}

	static File write(String name, byte[] data) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	static String path(String name) {
		return new File(dir, name).getPath();
	}

	/**
	 * The first three parameters are the user's signing certificate, key and password. The next
	 * three are the optional encryption certificate, key and password, and the last two are the
	 * peer's signing and optional encryption certificates. A null encCert or peerEnc drops those
	 * elements. Every successful Init also gets the UNKNOWN element with a nested child, so
	 * unknown elements are tolerated.
	 */
	static String xml(String cert, String key, String pwd, String encCert, String encKey, String encPwd, String peer, String peerEnc) {
		return "<?xml version=\"1.0\" encoding=\"GBK\" ?><CA><CRYPT_ARITHMETIC>SDBI</CRYPT_ARITHMETIC><SIGN_ARITHMETIC>SHA1</SIGN_ARITHMETIC>"
				+ "<KEY_LENGTH>1024</KEY_LENGTH><VERIFY_VS_CERT>TRUE</VERIFY_VS_CERT><USER_CERT><USER_DEVICE_TYPE>FILE</USER_DEVICE_TYPE>"
				+ "<CERT_CHAIN_FILE/><ROOT_CERT_FILE>" + path("root.crt") + "</ROOT_CERT_FILE>"
				+ "<USER_CERT_FILE>" + path(cert) + "</USER_CERT_FILE><USER_KEY_FILE>" + path(key) + "</USER_KEY_FILE>"
				+ "<USER_KEY_PASSWORD>" + pwd + "</USER_KEY_PASSWORD>"
				+ (encCert == null ? "" : "<USER_ENC_CERT_FILE>" + path(encCert) + "</USER_ENC_CERT_FILE><USER_ENC_KEY_FILE>" + path(encKey)
						+ "</USER_ENC_KEY_FILE><USER_ENC_KEY_PASSWORD>" + encPwd + "</USER_ENC_KEY_PASSWORD>")
				+ "<UNKNOWN><NESTED>x</NESTED></UNKNOWN></USER_CERT><VS_CERT><VS_DEVICE_TYPE>FILE</VS_DEVICE_TYPE><VS_CERT_FILE>" + path(peer)
				+ "</VS_CERT_FILE>" + (peerEnc == null ? "" : "<VS_ENC_CERT_FILE>" + path(peerEnc) + "</VS_ENC_CERT_FILE>") + "</VS_CERT></CA>";
	}

	@Test
	public void fileEncryptedForThePeerOpensOnItsSide() throws Exception {
		CAImpl a = new CAImpl(), b = new CAImpl();
		// Before Init both file methods return ERR_NOT_INIT even for files that do not exist, so
		// this check comes before any file access.
		assertEquals(CAImpl.ERR_NOT_INIT, a.EncryptFile(path("x"), path("y")));
		assertEquals(CAImpl.ERR_NOT_INIT, b.DecryptFile(path("x"), path("y")));
		assertNull(a.Init(xml("a.crt", "a.key", "apw", "aenc.crt", "aenc.key", "", "b.crt", null)));
		// B signs and decrypts with one key pair and encrypts to A's encryption certificate
		assertNull(b.Init(xml("b.crt", "b.key", "", null, null, null, "a.crt", "aenc.crt")));
		assertEquals("TAX-A", a.GetStringExtension("1.3.6.1.4.1.5315.100.5.3"));

		// The fixed seed makes the data repeatable; 50 and 9000 bytes give one short file and one
		// of several kilobytes.
		for (int size : new int[] { 50, 9000 }) {
			byte[] data = new byte[size];
			new Random(3).nextBytes(data);
			write("plain", data);
			assertNull(b.EncryptFile(path("plain"), path("cipher")));
			assertNull(a.DecryptFile(path("cipher"), path("opened")));
			assertArrayEquals(data, Files.readAllBytes(new File(dir, "opened").toPath()));
		}

		// The cipher file now holds the 9000-byte case. Flipping the low bit of byte 600 must be
		// reported as ERR_VERIFY_FILE.
		byte[] cipher = Files.readAllBytes(new File(dir, "cipher").toPath());
		cipher[600] ^= 1;
		write("changed", cipher);
		assertEquals(CAImpl.ERR_VERIFY_FILE, a.DecryptFile(path("changed"), path("opened2")));
		// 100 zero bytes are rejected as ERR_CRYPT_FILE_FORMAT.
		write("short", new byte[100]);
		assertEquals(CAImpl.ERR_CRYPT_FILE_FORMAT, a.DecryptFile(path("short"), path("opened3")));
	}

	@Test
	public void configurationErrorsAreReported() throws Exception {
		// Each Init meets one fault: a key from another pair, a wrong key password, a peer file
		// that does not exist, or XML with an unclosed USER_CERT element.
		assertEquals(CAImpl.ERR_CERT_KEY_NOTMATCH, new CAImpl().Init(xml("a.crt", "b.key", "", null, null, null, "b.crt", null)));
		assertEquals(CAImpl.ERR_DECRYPT_KEY, new CAImpl().Init(xml("a.crt", "a.key", "wrong", null, null, null, "b.crt", null)));
		assertEquals(CAImpl.ERR_READ_PEER_CERT, new CAImpl().Init(xml("b.crt", "b.key", "", null, null, null, "missing.crt", null)));
		assertEquals(CAImpl.ERR_PARSE_CONFIG_FILE, new CAImpl().Init("<CA><USER_CERT></CA>"));
		// a peer certificate that the configured root did not issue is refused, for signing and for encryption
		write("x.crt", cert("CN=ROOT", bSign.getPublic(), "CN=ROOT", rsa().getPrivate(), 4, -1, 90).getEncoded());
		assertEquals(CAImpl.ERR_VERIFY_PEER_CERT, new CAImpl().Init(xml("b.crt", "b.key", "", null, null, null, "x.crt", null)));
		assertEquals(CAImpl.ERR_VERIFY_PEER_CERT, new CAImpl().Init(xml("b.crt", "b.key", "", null, null, null, "a.crt", "x.crt")));
	}

	@Test
	public void passwordsChange() throws Exception {
		// The copies keep a.key and aenc.key unchanged for the other tests, since password changes
		// rewrite the key files.
		write("c.key", Files.readAllBytes(new File(dir, "a.key").toPath()));
		write("cenc.key", Files.readAllBytes(new File(dir, "aenc.key").toPath()));
		CAImpl c = new CAImpl();
		assertNull(c.Init(xml("a.crt", "c.key", "apw", "aenc.crt", "cenc.key", "", "b.crt", null)));
		assertEquals(CAImpl.ERR_OLD_PASSWORD, c.ChangePassword("nope", "new"));
		assertNull(c.ChangePassword("apw", "new pw"));
		assertEquals(CAImpl.ERR_OLD_PASSWORD, c.ChangeEncPassword("nope", "x"));
		// The encryption key had an empty password, so the empty string is the old one.
		assertNull(c.ChangeEncPassword("", "enc pw"));
		// Init with the old signing password now gives ERR_DECRYPT_KEY, showing the file was
		// rewritten under the new password.
		assertEquals(CAImpl.ERR_DECRYPT_KEY, new CAImpl().Init(xml("a.crt", "c.key", "apw", "aenc.crt", "cenc.key", "enc pw", "b.crt", null)));
		assertNull(new CAImpl().Init(xml("a.crt", "c.key", "new pw", "aenc.crt", "cenc.key", "enc pw", "b.crt", null)));
	}

	@Test
	public void configurationXmlRoundTrips() throws Exception {
		TokenParser parser = new TokenParser();
		String config = xml("a.crt", "a.key", "apw", "aenc.crt", "aenc.key", "", "b.crt", null);
		parser.fromXML(new ByteArrayInputStream(config.getBytes("GBK")));
		ConfigInfo info = parser.getConfigInfo();
		assertEquals(path("a.crt"), info.getUserCertFile());
		// With no VS_ENC_CERT_FILE in the XML, the peer encryption certificate path equals the
		// peer signing one, b.crt.
		assertEquals(path("b.crt"), info.getPeerEncCertFile());
		assertTrue(info.isVerifyPeerCert());
		TokenParser again = new TokenParser();
		// Parsing the getXML output and serializing it again must give identical text.
		ConfigInfo read = (ConfigInfo) again.fromXML(new ByteArrayInputStream(parser.getXML(info).getBytes("GBK")));
		assertEquals(parser.getXML(info), again.getXML(read));
		assertEquals("SDBI", read.getCryptAlg());
		assertEquals("1024", read.getKeyLength());
		assertEquals(path("a.key"), read.getUserKeyFile());
		assertEquals("", read.getUserEncKeyFile());
		// markup characters in a value and a null value come back as written
		info.setUserKeyPwd("a&b<c");
		info.setPeerDeviceType(null);
		read = (ConfigInfo) again.fromXML(new ByteArrayInputStream(parser.getXML(info).getBytes("GBK")));
		assertEquals("a&b<c", read.getUserKeyPwd());
		assertEquals("", read.getPeerDeviceType());
	}
}
