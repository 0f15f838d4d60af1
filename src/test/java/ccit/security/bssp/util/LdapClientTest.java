/*
 * Starts the in-memory LDAP directory from the stubs on a free port, loaded from an LDIF file.
 * LdapClient then fetches a certificate by subject DN and the CRL of its issuer. The server is
 * shut down in a finally block.
 */
package ccit.security.bssp.util;

import static org.junit.Assert.*;

import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.LdapServer;

public class LdapClientTest {

	@Test
	public void certificateAndCrlComeFromTheDirectory() throws Exception {
		// Port 0 picks a free port, and getListenPort reports the one actually bound.
		InMemoryDirectoryServer server = LdapServer.start(0, "stubs/ldap-data.ldif");
		try {
			LdapClient client = new LdapClient("127.0.0.1", server.getListenPort());
			Collection<? extends Certificate> certs = client.getCert("CN=ldap user,O=Test,C=CN");
			assertEquals(1, certs.size());
			X509Certificate cert = (X509Certificate) certs.iterator().next();
			assertEquals("CN=ldap user,O=Test,C=CN", cert.getSubjectX500Principal().getName());

			// getCrl takes the certificate's DER and returns the CRL of its issuer.
			Collection<? extends CRL> crls = client.getCrl(cert.getEncoded());
			assertEquals(1, crls.size());
			X509CRL crl = (X509CRL) crls.iterator().next();
			assertEquals(cert.getIssuerX500Principal(), crl.getIssuerX500Principal());
			// The LDIF's CRL lists serial 4096 but not this certificate.
			assertFalse(crl.isRevoked(cert));
			assertNotNull(crl.getRevokedCertificate(java.math.BigInteger.valueOf(4096)));

			// An unknown DN gives an empty collection, not an exception.
			assertTrue(client.getCert("CN=nobody,O=Test,C=CN").isEmpty());
		} finally {
			// Shutting down in finally frees the port even when an assertion fails.
			server.shutDown(true);
		}
	}
}
