/*
 * Launcher of the stand-in for the LDAP directory that ccit.security.bssp.util.LdapClient reads
 * certificates and CRLs from. The directory itself is UnboundID's in-memory directory server
 * (com.unboundid:unboundid-ldapsdk); this file only starts it on 127.0.0.1 with base DN c=CN, no
 * schema checking, and the entries of an LDIF file (stubs/ldap-data.ldif: a user certificate under
 * its subject DN and its issuer's entry with a CRL).
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.LdapServer -Dexec.arguments=1389,stubs/ldap-data.ldif
 */
package stubs;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

public class LdapServer {

	/** Starts the directory on 127.0.0.1 (port 0 picks a free one) loaded with the LDIF file. */
	public static InMemoryDirectoryServer start(int port, String ldif) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=CN");
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, ldif);
		server.startListening();
		return server;
	}

	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("LDAP stand-in on 127.0.0.1:" + server.getListenPort() + " with " + server.countEntries() + " entries");
		Thread.currentThread().join();
	}
}
