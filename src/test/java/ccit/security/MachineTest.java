/*
 * Tests the two device-backed cryption types that CryptionFactory hands out for "MACHINE" and
 * "P11MACHINE", keyed by MachineKey numbers, and tests ServerProc against the SignServer stub.
 * Each test calls invoke, takes getInstance and calls release before selecting the next device,
 * and reset restores the factory after every test. The checks cover these points: release disables
 * an instance already handed out; encrypt/decrypt, sign/verify, envelop/open and big-file signing
 * pair up by key number; concurrent threads get their own results; and server signing works.
 */
package ccit.security;

import static org.junit.Assert.*;

import ccit.security.key.MachineKey;
import ccit.security.key.RSAKey;

import java.io.File;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;

import stubs.SignServer;

public class MachineTest {

	@After
	public void reset() {
		CryptionFactory.restfactory();
	}

	/**
	 * Keys differ only by number, and the paired operations below use the same number on both
	 * sides.
	 */
	static MachineKey key(int number) {
		MachineKey k = new MachineKey();
		k.setKeyNumber(number);
		return k;
	}

	@Test
	public void factorySelectsAndReleasesTheMachines() throws Exception {
		CryptionFactory.invoke("MACHINE");
		CryptionInterface machine = CryptionFactory.getInstance();
		assertTrue(machine instanceof MachineCryption);
		assertNotNull(machine.encrypt("ATTRIB_RSA_PRIVATE_KEY", key(1), "x".getBytes()));
		CryptionFactory.release();
		try {
			// An instance fetched before release fails afterwards with error code 2006.
			machine.encrypt("ATTRIB_RSA_PRIVATE_KEY", key(1), "x".getBytes());
			fail("released machine still works");
		} catch (CryptionException e) {
			assertEquals(2006, e.getErrorcode());
		}
		CryptionFactory.invoke("P11MACHINE");
		assertTrue(CryptionFactory.getInstance() instanceof P11MachineCryption);
		CryptionFactory.release();
	}

	@Test
	public void bothMachinesPairTheirOperations() throws Exception {
		for (String device : new String[] { "MACHINE", "P11MACHINE" }) {
			CryptionFactory.invoke(device);
			CryptionInterface m = CryptionFactory.getInstance();
			byte[] text = "machine text".getBytes();
			MachineKey k = key(7);
			byte[] enc = m.encrypt("ATTRIB_RSA_PRIVATE_KEY", k, text);
			assertFalse(Arrays.equals(text, enc));
			// Encrypting under the private attribute and decrypting under the public one with the
			// same key number restores the text; key number 8 does not.
			assertArrayEquals(text, m.decrypt("ATTRIB_RSA_PUBLIC_KEY", k, enc));
			assertFalse(Arrays.equals(text, m.decrypt("ATTRIB_RSA_PUBLIC_KEY", key(8), enc)));

			for (String alg : new String[] { "MD5_WITH_RSA", "SHA1_WITH_RSA" }) {
				byte[] sig = m.sign(alg, k, text, true);
				assertTrue(m.verify(alg, k, text, sig));
				assertFalse(m.verify(alg, k, "machine texT".getBytes(), sig));
				assertFalse(m.verify(alg, key(8), text, sig));
			}
			// An empty algorithm name is passed to both envelop and open, and the text still comes
			// back.
			assertArrayEquals(text, m.open("", k, m.envelop("", k, text, true)));

			File f = TestSupport.temp(".big", new byte[10000]);
			byte[] sig = m.BigFileSign("SHA1_WITH_RSA", f.getPath(), k, false);
			assertTrue(m.BigFileVerify("SHA1_WITH_RSA", f.getPath(), k, sig));
			// The signature over 10000 zero bytes does not verify for a different 3-byte file.
			assertFalse(m.BigFileVerify("SHA1_WITH_RSA", TestSupport.temp(".other", new byte[3]).getPath(), k, sig));

			RSAKey generated = new RSAKey(), second = new RSAKey();
			m.generateKey(generated);
			m.generateKey(second);
			assertNotNull(generated.getPublickey());
			// Two generateKey calls must give different private keys.
			assertFalse(Arrays.equals(generated.getPrivatekey(), second.getPrivatekey()));
			try {
				// Signing with a generated RSAKey instead of a MachineKey is refused with the same
				// code 2006.
				m.sign("SHA1_WITH_RSA", generated, text, false);
				fail(device);
			} catch (CryptionException e) {
				assertEquals(2006, e.getErrorcode());
			}
			CryptionFactory.release();
		}
	}

	@Test
	public void concurrentCallsGetTheirOwnResults() throws Exception {
		for (String device : new String[] { "MACHINE", "P11MACHINE" }) {
			CryptionFactory.invoke(device);
			AtomicBoolean mixed = new AtomicBoolean();
			Thread[] threads = new Thread[2];
			for (int t = 0; t < threads.length; t++) {
				CryptionInterface m = CryptionFactory.getInstance();
				MachineKey k = key(t);
				byte[] text = new byte[10 + t];
				// The expected output is computed before the threads start. The two threads use
				// different key numbers and text lengths (10 and 11 bytes), so a thread receiving
				// the other thread's result shows up as a mismatch.
				byte[] expected = m.encrypt("ATTRIB_RSA_PRIVATE_KEY", k, text);
				threads[t] = new Thread(() -> {
					try {
						// Either thread stops early once a mismatch or exception has been
						// recorded.
						for (int i = 0; i < 20000 && !mixed.get(); i++)
							if (!Arrays.equals(expected, m.encrypt("ATTRIB_RSA_PRIVATE_KEY", k, text)))
								mixed.set(true);
					} catch (Exception e) {
						mixed.set(true);
					}
				});
			}
			for (Thread t : threads)
				t.start();
			for (Thread t : threads)
				t.join();
			assertFalse(device, mixed.get());
			CryptionFactory.release();
		}
	}

	@Test
	public void encryptionServerSignsAndVerifies() throws Exception {
		SignServer server = new SignServer(0);
		try {
			KeyPair pair = TestSupport.rsa();
			byte[] pri = TestSupport.pkcs1(pair.getPrivate());
			RSAKey pub = new RSAKey();
			// pub is an unrelated generated key, used below as the wrong public key.
			new SoftCryption().generateKey(pub);
			byte[] pubDer = ccit.security.bssp.util.DERToObj.getDerFromPublicKey(pair.getPublic());
			ConfigFile config = new ConfigFile("127.0.0.1", server.port());
			byte[] text = "server text".getBytes();
			// a refused request leaves its connection open; the next ones are still answered
			ServerProc refused = new ServerProc(config);
			try {
				refused.ServerSign("SM3", text, pri);
				fail();
			} catch (CryptionException e) {
				assertEquals(4, e.getErrorcode());
			}
			for (String alg : new String[] { "MD5_WITH_RSA", "SHA1_WITH_RSA" }) {
				// A fresh ServerProc makes each request.
				byte[] sig = new ServerProc(config).ServerSign(alg, text, pri);
				assertTrue(new ServerProc(config).ServerVerify(alg, pubDer, text, sig));
				assertFalse(new ServerProc(config).ServerVerify(alg, pubDer, "server texT".getBytes(), sig));
				assertFalse(new ServerProc(config).ServerVerify(alg, pub.getPublickey(), text, sig));
			}
		} finally {
			// Closed in finally so a failed assertion still stops the server.
			server.close();
		}
	}
}
