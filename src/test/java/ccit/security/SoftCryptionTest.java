/*
 * Exercises the software cryption device obtained through CryptionFactory, using one 1024-bit RSA
 * pair generated once in keys() and shared by every test, along with password and symmetric keys
 * built by the two helpers. Tests cover round trips for in-memory encrypt/decrypt, sign/verify and
 * envelop/open, and the refusal of keys whose type does not match the named algorithm. They also
 * cover the file-based variants, which are checked against their in-memory counterparts to show
 * that both read and write one layout. Refusals are detected by CryptionException error codes, and
 * file failures by any exception caught through fails().
 */
package ccit.security;

import static org.junit.Assert.*;

import ccit.security.key.PasswordKey;
import ccit.security.key.RSAKey;
import ccit.security.key.SymmetricKey;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoftCryptionTest {
	static SoftCryption soft;
	static RSAKey pair;

	@BeforeClass
	public static void keys() throws Exception {
		// invoke selects the device before getInstance returns it; the cast assumes the selected
		// device is the software one.
		CryptionFactory.invoke("SOFT");
		soft = (SoftCryption) CryptionFactory.getInstance();
		pair = new RSAKey();
		pair.setKeySizeInBits(1024);
		// generateKey fills the RSAKey in place, so the key size has to be set before this call.
		soft.generateKey(pair);
	}

	/**
	 * Wraps a password as a PasswordKey, the key kind the SDBI calls take in these tests.
	 */
	static PasswordKey password(String p) {
		PasswordKey k = new PasswordKey();
		k.setPassword(p);
		return k;
	}

	static SymmetricKey symmetric(byte[] key) {
		SymmetricKey k = new SymmetricKey();
		k.setKey(key);
		return k;
	}

	@Test
	public void factoryGivesTheSoftDevice() throws Exception {
		// After restfactory, getInstance still yields SoftCryption, so the software device comes
		// back even without an invoke call.
		CryptionFactory.restfactory();
		assertTrue(CryptionFactory.getInstance() instanceof SoftCryption);
		CryptionFactory.invoke("SOFT");
		assertTrue(CryptionFactory.getInstance() instanceof SoftCryption);
		// After release, an unknown device name is refused with 2006, the same code that
		// wrongKeyTypesAreRefused expects for mismatched keys.
		CryptionFactory.release();
		try {
			CryptionFactory.invoke("NO-SUCH-DEVICE");
			fail();
		} catch (CryptionException e) {
			assertEquals(2006, e.getErrorcode());
		}
	}

	@Test
	public void encryptionRoundTrips() throws Exception {
		byte[] data = "software cryption".getBytes();
		// Public-key encryption must be undone by private-key decryption on the same pair.
		assertArrayEquals(data, soft.decrypt("RSAPriKey", pair, soft.encrypt("RSAPubKey", pair, data)));
		// 3DES gets a 24-byte key here, while IDEA below gets an 8-byte one.
		SymmetricKey des3 = symmetric("twenty-four byte key 3DE".getBytes());
		assertArrayEquals(data, soft.decrypt("3DES", des3, soft.encrypt("3DES", des3, data)));
		byte[] sdbi = soft.encrypt("SDBI", password("12345678"), data);
		assertArrayEquals(data, soft.decrypt("SDBI", password("12345678"), sdbi));
		// A wrong password does not throw: decrypt returns null, so callers must check the result.
		assertNull(soft.decrypt("SDBI", password("wrong"), sdbi));
		SymmetricKey idea = symmetric("idea key".getBytes());
		assertArrayEquals(data, soft.decrypt("IDEA", idea, soft.encrypt("IDEA", idea, data)));
		// a private-key encryption is undone by the raw public-key operation
		java.security.interfaces.RSAPublicKey pub = PrivateKeyFromDER.getPublicKey(pair.getPublickey());
		// Both sides are compared as unsigned integers, so the assertion holds only if the
		// private-key operation adds no padding to the data.
		java.math.BigInteger raw = new java.math.BigInteger(1, soft.encrypt("RSAPriKey", pair, data));
		assertEquals(new java.math.BigInteger(1, data), raw.modPow(pub.getPublicExponent(), pub.getModulus()));
	}

	@Test
	public void wrongKeyTypesAreRefused() throws Exception {
		// Each row names an algorithm with a key of the wrong kind, and every encrypt call must
		// throw code 2006.
		Object[][] calls = { { "RSAPubKey", password("x") }, { "3DES", pair }, { "SDBI", pair }, { "RC4", pair } };
		for (Object[] c : calls) {
			try {
				soft.encrypt((String) c[0], (ccit.security.key.KeyData) c[1], new byte[8]);
				fail((String) c[0]);
			} catch (CryptionException e) {
				assertEquals(2006, e.getErrorcode());
			}
		}
		try {
			// Signing with a password key is refused with code 4, not the 2006 used for the
			// encrypt refusals.
			soft.sign("SHA1_WITH_RSA", password("x"), new byte[8], false);
			fail();
		} catch (CryptionException e) {
			assertEquals(4, e.getErrorcode());
		}
	}

	@Test
	public void signVerifyEnvelopOpen() throws Exception {
		byte[] data = "to be signed".getBytes();
		// All four pairs of algorithm and PEM flag must verify, and changing only the last
		// character to upper case must fail.
		for (String alg : new String[] { "MD5_WITH_RSA", "SHA1_WITH_RSA" }) {
			for (boolean pem : new boolean[] { true, false }) {
				byte[] sig = soft.sign(alg, pair, data, pem);
				assertTrue(soft.verify(alg, pair, data, sig));
				assertFalse(soft.verify(alg, pair, "to be signeD".getBytes(), sig));
			}
		}
		// Envelopes made with and without the PEM flag both open from the bytes as given.
		for (boolean pem : new boolean[] { true, false })
			assertArrayEquals(data, soft.open("SDBI", pair, soft.envelop("SDBI", pair, data, pem)));
	}

	@Test
	public void bigFilesRoundTrip() throws Exception {
		// 4096 and 8192 are whole multiples of 4096 while 10000, 50 and 123 are not; seeding
		// Random with the size gives the same data on every run.
		for (int size : new int[] { 10000, 4096, 8192, 50, 123 }) {
			byte[] data = new byte[size];
			new Random(size).nextBytes(data);
			// enc and out start empty and are reused as outputs by each step below.
			File in = TestSupport.temp(".in", data), enc = TestSupport.temp(".enc", new byte[0]), out = TestSupport.temp(".out", new byte[0]);
			for (String alg : new String[] { "MD5_WITH_RSA", "SHA1_WITH_RSA" }) {
				byte[] sig = soft.BigFileSign(alg, in.getPath(), pair, true);
				assertTrue(soft.BigFileVerify(alg, in.getPath(), pair, sig));
				// A signature made from the file also verifies against the same bytes held in
				// memory.
				assertTrue(soft.verify(alg, pair, data, sig));
				// out is empty on the first pass and holds the previous size's data on later
				// passes, so this verification must fail either way.
				assertFalse(soft.BigFileVerify(alg, out.getPath(), pair, sig));
			}
			soft.BigFileEncrypt("SDBI", in.getPath(), enc.getPath(), password("pw"));
			soft.BigFileDecrypt("SDBI", enc.getPath(), out.getPath(), password("pw"));
			assertArrayEquals(data, Files.readAllBytes(out.toPath()));
			// The file written by BigFileEncrypt decrypts through in-memory decrypt, so both use
			// one format.
			assertArrayEquals(data, soft.decrypt("SDBI", password("pw"), Files.readAllBytes(enc.toPath())));

			soft.BigFileEnvelop("IDEA", in.getPath(), enc.getPath(), pair);
			soft.BigFileOpen("IDEA", enc.getPath(), out.getPath(), pair);
			assertArrayEquals(data, Files.readAllBytes(out.toPath()));
			// the file envelope and the in-memory envelope share one layout
			assertArrayEquals(data, soft.open("IDEA", pair, Files.readAllBytes(enc.toPath())));
			// The reverse direction: an in-memory envelope written to disk must open through
			// BigFileOpen.
			Files.write(enc.toPath(), soft.envelop("IDEA", pair, data, false));
			soft.BigFileOpen("IDEA", enc.getPath(), out.getPath(), pair);
			assertArrayEquals(data, Files.readAllBytes(out.toPath()));
		}
	}

	@Test
	public void bigFileEnvelopeTakesA2048BitKey() throws Exception {
		// A 2048-bit pair, larger than the shared 1024-bit one, must also work for file envelopes.
		RSAKey big = new RSAKey();
		big.setKeySizeInBits(2048);
		soft.generateKey(big);
		byte[] data = new byte[5000];
		new Random(7).nextBytes(data);
		File in = TestSupport.temp(".in", data), enc = TestSupport.temp(".enc", new byte[0]), out = TestSupport.temp(".out", new byte[0]);
		soft.BigFileEnvelop("SDBI", in.getPath(), enc.getPath(), big);
		soft.BigFileOpen("SDBI", enc.getPath(), out.getPath(), big);
		assertArrayEquals(data, Files.readAllBytes(out.toPath()));
		assertArrayEquals(data, soft.open("SDBI", big, Files.readAllBytes(enc.toPath())));
	}

	@Test
	public void bigFileFailuresAreThrown() throws Exception {
		// other keeps RSAKey's default size and differs from pair, so it cannot open pair's
		// envelope.
		RSAKey other = new RSAKey();
		soft.generateKey(other);
		File in = TestSupport.temp(".in", new byte[5000]), enc = TestSupport.temp(".enc", new byte[0]), out = TestSupport.temp(".out", new byte[0]);
		String missing = in.getPath() + ".missing";
		// These two calls succeed and prepare valid inputs, enc encrypted with "pw" and env
		// enveloped for pair, so the later failures come only from the missing file, the wrong
		// password or the wrong key.
		soft.BigFileEncrypt("SDBI", in.getPath(), enc.getPath(), password("pw"));
		File env = TestSupport.temp(".env", new byte[0]);
		soft.BigFileEnvelop("SDBI", in.getPath(), env.getPath(), pair);
		assertTrue(fails(() -> soft.BigFileEncrypt("SDBI", missing, enc.getPath(), password("pw"))));
		assertTrue(fails(() -> soft.BigFileDecrypt("SDBI", enc.getPath(), out.getPath(), password("wrong"))));
		assertTrue(fails(() -> soft.BigFileEnvelop("SDBI", missing, enc.getPath(), pair)));
		assertTrue(fails(() -> soft.BigFileOpen("SDBI", env.getPath(), out.getPath(), other)));
	}

	/**
	 * Lets lambdas that throw checked exceptions be passed to fails().
	 */
	interface Call { void run() throws Exception; }

	/**
	 * Returns true when the call throws any Exception; Errors such as AssertionError are not
	 * caught and still propagate.
	 */
	static boolean fails(Call c) {
		try {
			c.run();
			return false;
		} catch (Exception e) {
			return true;
		}
	}
}
