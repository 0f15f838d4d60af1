/*
 * Checks the library's hash, HMAC, random-string, RSA, triple DES stream and file helpers against
 * JDK reference results. Numeric algorithm codes go into the library entry points, and each result
 * is compared with MessageDigest or Mac output for the matching standard name. Codes just past the
 * valid range must throw or return null. The helper run feeds a SymmEncrypt its input in two
 * uneven chunks, so the stream classes must carry partial blocks across update calls. The tests
 * share only the constant DATA.
 */
package ccit.security.bssp;

import static ccit.security.TestSupport.*;
import static org.junit.Assert.*;

import ccit.security.bssp.base.DigestBase;
import ccit.security.bssp.base.RandomBase;
import ccit.security.bssp.bean.KeyPairInfo;
import ccit.security.bssp.ex.CCITSecurityException;
import ccit.security.bssp.ex.CrypException;
import ccit.security.bssp.util.DERToObj;
import ccit.security.bssp.util.Digest;
import ccit.security.bssp.util.KeyToDERUtil;
import ccit.security.bssp.util.MAC;
import ccit.security.bssp.util.MiscTools;
import ccit.security.bssp.util.RSAEncrypt;
import ccit.security.bssp.util.RandomTool;
import ccit.security.bssp.util.Sign;
import ccit.security.bssp.util.SymmEncrypt;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class PrimitivesTest {
	static final byte[] DATA = "abc".getBytes();

	@Test
	public void digestsMapTheirCodes() throws Exception {
		// Index i pairs with code 1025 + i, so 1025 is MD2 and 1027 is SHA-1, up to 1030 for
		// SHA-512.
		String[] names = { "MD2", "MD5", "SHA-1", "SHA-256", "SHA-384", "SHA-512" };
		for (int i = 0; i < names.length; i++)
			assertArrayEquals(names[i], MessageDigest.getInstance(names[i]).digest(DATA), DigestBase.digest(DATA, 1025 + i));
		try {
			// 1031 is one past the last valid code and must raise CrypException, not return a
			// value.
			DigestBase.digest(DATA, 1031);
			fail();
		} catch (CrypException e) {
			// The test pins this exact error code, so changing it in DigestBase breaks the test.
			assertEquals(-2147483643, e.getErrorCode());
		}
		// Digest uses its own codes 1 to 3 for the first three names only: 1 is MD2, 2 is MD5, 3
		// is SHA-1.
		for (int i = 0; i < 3; i++)
			assertArrayEquals(MessageDigest.getInstance(names[i]).digest(DATA), Digest.digest(DATA, i + 1));
		// An unknown code here yields null rather than an exception.
		assertNull(Digest.digest(DATA, 4));
	}

	@Test
	public void macsMapTheirCodes() throws Exception {
		// Codes 1537 to 1541 map in order to these names, and 1542 must be rejected.
		String[] names = { "HmacMD5", "HmacSHA1", "HmacSHA256", "HmacSHA384", "HmacSHA512" };
		for (int i = 0; i < names.length; i++) {
			MAC mac = new MAC(1537 + i, "key");
			// Splitting "abc" into "ab" and "c" checks that update accumulates input before
			// doFinal, against a one-shot JDK Mac.
			mac.update("ab".getBytes());
			mac.update("c".getBytes());
			Mac expected = Mac.getInstance(names[i]);
			expected.init(new SecretKeySpec("key".getBytes(), names[i]));
			assertArrayEquals(names[i], expected.doFinal(DATA), mac.doFinal());
		}
		try {
			new MAC(1542, "key");
			fail();
		} catch (CCITSecurityException e) {
		}
	}

	@Test
	public void randomStringsHaveLengthAndCharacterSet() throws Exception {
		// A length of 37 and the Base64 alphabet are both checked by the pattern.
		assertTrue(new RandomBase().getRandomString(37).matches("[A-Za-z0-9+/]{37}"));
		assertTrue(RandomTool.generateRandomNumeric(20).matches("[0-9]{20}"));
		assertTrue(RandomTool.generateRandomAlphabetic(20).matches("[A-Za-z]{20}"));
		assertTrue(RandomTool.generateRandomAlphanumeric(20).matches("[A-Za-z0-9]{20}"));
		// The range \x20-\x7e is printable ASCII, from space to tilde.
		assertTrue(RandomTool.generateRandomAscii(20).matches("[\\x20-\\x7e]{20}"));
		try {
			// A zero length is rejected by both generators, each with its own exception type.
			new RandomBase().getRandomString(0);
			fail();
		} catch (CrypException e) {
		}
		try {
			RandomTool.generateRandomAscii(0);
			fail();
		} catch (CCITSecurityException e) {
		}
	}

	@Test
	public void rsaKeysSignaturesAndTheirEncodings() throws Exception {
		// genRSAKey hands back DER bytes, which are turned back into JCA keys before use.
		KeyPairInfo info = RSAEncrypt.genRSAKey(1024);
		PrivateKey pri = DERToObj.getPrivateKeyFromDer(info.getPrikey());
		PublicKey pub = DERToObj.getPublicKeyFromDer(info.getPubkey());
		assertArrayEquals(DATA, RSAEncrypt.privateKeyDec(pri, RSAEncrypt.publicKeyEnc(pub, DATA)));
		// the private exponent is recomputed on reading, so compare the key's own re-encodings
		assertArrayEquals(DERToObj.getDerFromPrivateKey(pri), KeyToDERUtil.getPrivateKeyDER(pri));
		// Equal moduli show that the two decoded halves belong to the same pair.
		assertEquals(((java.security.interfaces.RSAKey) pub).getModulus(), ((java.security.interfaces.RSAKey) pri).getModulus());
		assertArrayEquals(info.getPubkey(), DERToObj.getDerFromPublicKey(pub));
		// getEncoded on a public key gives its X.509 SubjectPublicKeyInfo, which
		// getPublicKeyFormSPK must read back to an equal key.
		assertEquals(pub, DERToObj.getPublicKeyFormSPK(pub.getEncoded()));
		// Each signature type must verify the signed text and reject "abd", which differs in one
		// byte.
		for (int type : new int[] { 258, 259 }) {
			byte[] sig = Sign.sign(type, pri, DATA);
			assertTrue(Sign.verifySign(type, DATA, pub, sig));
			assertFalse(Sign.verifySign(type, "abd".getBytes(), pub, sig));
		}
		KeyPair other = rsa();
		try {
			// Decrypting with a private key from an unrelated pair must fail with
			// CCITSecurityException rather than return garbage.
			RSAEncrypt.privateKeyDec(other.getPrivate(), RSAEncrypt.publicKeyEnc(pub, DATA));
			fail();
		} catch (CCITSecurityException e) {
		}
		try {
			DERToObj.getPrivateKeyFromDer("not a key".getBytes());
			fail();
		} catch (CCITSecurityException e) {
		}
	}

	@Test
	public void symmEncryptStreamsRoundTrip() throws Exception {
		// 24 alphanumeric characters give a 24-byte key.
		String key = RandomTool.generateRandomAlphanumeric(24);
		byte[] data = new byte[1000];
		// The fixed seed makes the 1000 input bytes the same on every run.
		new java.util.Random(1).nextBytes(data);
		for (int type : new int[] { 1298, 1314, 1315, 1313, 1282 }) {
			byte[] enc = run(new SymmEncrypt(type, true, key), data);
			// The padded types round 1000 bytes up to 1008, the next multiple of 8, and types 1315
			// and 1313 keep the length at 1000.
			assertEquals(type == 1315 || type == 1313 ? 1000 : 1008, enc.length);
			assertArrayEquals(data, run(new SymmEncrypt(type, false, key), enc));
			// each triple DES type means what CAUtility.symCrypto takes it for, CBC with a zero IV
			if (type != 1298)
				assertArrayEquals(data, CAUtility.symCrypto(type, key.getBytes(), false, enc, new byte[8]));
		}
		try {
			// 1297 is not an accepted type, so the constructor throws.
			new SymmEncrypt(1297, true, key);
			fail();
		} catch (CCITSecurityException e) {
		}
	}

	@Test
	public void fileHelpersReportFailures() throws Exception {
		// The file is created and then deleted to obtain a path that does not exist; deleteOnExit
		// removes the file written later.
		java.io.File file = java.io.File.createTempFile("misc", ".bin");
		file.deleteOnExit();
		file.delete();
		String missing = file.getPath();
		assertNull(MiscTools.readfile(missing));
		// The path treats the missing file as a directory, so the write cannot succeed and must
		// return false rather than throw.
		assertFalse(MiscTools.writefile(new java.io.File(missing, "x").getPath(), DATA));
		assertTrue(MiscTools.writefile(missing, DATA));
		assertArrayEquals(DATA, MiscTools.readfile(missing));
		// By now missing is a regular file, so a child path under it still fails for the other
		// MiscTools class.
		assertFalse(ccit.security.MiscTools.writefile(new java.io.File(missing, "x").getPath(), DATA));
	}

		/**
		 * A cut at 300 bytes (37 blocks of 8 plus 4) leaves a partial block between update calls;
		 * the outputs of both updates and doFinal are concatenated.
		 */
		private static byte[] run(SymmEncrypt s, byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(s.update(java.util.Arrays.copyOfRange(data, 0, 300)));
		out.write(s.update(java.util.Arrays.copyOfRange(data, 300, data.length)));
		out.write(s.doFinal());
		return out.toByteArray();
	}
}
