/*
 * Splits a fixed Base64 string into shares with SecretShare.fenge and rebuilds it with huifu. With
 * 3 shares any 2 restore it; with 5 shares any 3 restore it and no 2 do. Share counts other than 3
 * and 5, and a short secret, give null.
 */
package ccit.security.bssp.test;

import static org.junit.Assert.*;

import org.junit.Test;

public class SecretShareTest {
	static final String KEY = "MIICDTEPVBOAsECbTCBpSa9P0hVEV4OeHB6CITm7ANfWolAintnY8NGaDONevEA6uhh/szdkhR+a3rvgbtLgnO==";

	@Test
	public void anyQuorumOfSharesRestoresTheKey() {
		String[] three = SecretShare.fenge(3, KEY);
		assertEquals(3, three.length);
		// All three pairs of the three shares are tried.
		for (int i = 0; i < 3; i++)
			for (int j = i + 1; j < 3; j++)
				assertEquals(KEY, SecretShare.huifu(3, new String[] { three[i], three[j] }));

		String[] five = SecretShare.fenge(5, KEY);
		assertEquals(5, five.length);
		// Five shares give ten pairs and ten triples, each checked.
		for (int i = 0; i < 5; i++)
			for (int j = i + 1; j < 5; j++) {
				// Two of five shares are below the quorum and must not yield the secret.
				assertNotEquals(KEY, SecretShare.huifu(5, new String[] { five[i], five[j] }));
				for (int k = j + 1; k < 5; k++)
					assertEquals(KEY, SecretShare.huifu(5, new String[] { five[i], five[j], five[k] }));
			}

		// Only 3 and 5 shares are supported, and "short" is rejected as a secret.
		assertNull(SecretShare.fenge(4, KEY));
		assertNull(SecretShare.fenge(2, KEY));
		assertNull(SecretShare.fenge(5, "short"));
	}
}
