/*
 * Looks up X.509 certificates and CRLs in an LDAP directory through the JDK's CertStore. The
 * constructor opens the store once for a host and port, and both lookups reuse it. Every checked
 * failure, whether from setup or from a query, reaches the caller wrapped in
 * CCITSecurityException.
 */
package ccit.security.bssp.util;

import ccit.security.bssp.ex.CCITSecurityException;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRL;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.security.cert.Certificate;
import java.security.cert.LDAPCertStoreParameters;
import java.security.cert.X509CRLSelector;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.security.auth.x500.X500Principal;

public class LdapClient {
	/**
	 * Set only by the constructor, which either assigns it or throws, so the lookup methods never
	 * see it null.
	 */
	private CertStore certStore = null;
	
	public LdapClient(String ip,int port) throws CCITSecurityException 
	{
		CertStoreParameters ldapCertStoreParameters = new LDAPCertStoreParameters(ip, port);
		try {
			certStore = CertStore.getInstance("LDAP",ldapCertStoreParameters);
		} catch (InvalidAlgorithmParameterException e) {
			throw new CCITSecurityException("LDAP init error!",e);
		} catch (NoSuchAlgorithmException e) {
			throw new CCITSecurityException("LDAP init error!",e);
		}
	}
	
	/**
	 * The subject DN is parsed as an X500Principal, so a malformed DN raises an unchecked
	 * IllegalArgumentException here instead of the wrapped exception. When nothing matches, the
	 * result is an empty collection.
	 */
	public Collection<? extends Certificate> getCert(String subDN)
		throws CCITSecurityException
	{
		X509CertSelector x509CertSelector = new X509CertSelector();
		X500Principal x500Principal = new X500Principal(subDN);
		x509CertSelector.setSubject(x500Principal);
		try {
			Collection<? extends Certificate> certs = certStore.getCertificates(x509CertSelector);
			return certs;
		} catch (CertStoreException e) {
			throw new CCITSecurityException("LDAP getCert error!",e);
		}
	}

	/**
	 * The DER bytes are decoded before the query, so a decode failure and a directory failure are
	 * rewrapped under the same getCrl message.
	 */
	public Collection<? extends CRL> getCrl(byte[] cert)
		throws CCITSecurityException
	{
		X509CRLSelector x509CRLSelector = new X509CRLSelector();
		try {
			X509Certificate x509cert = DERToObj.getX509CertificateFromDer(cert);
			// Gives the store the certificate the CRLs are wanted for; no other selection criteria
			// are set.
			x509CRLSelector.setCertificateChecking(x509cert);
			Collection<? extends CRL> crls = certStore.getCRLs(x509CRLSelector);
			return crls;
		} catch (CCITSecurityException e) {
			throw new CCITSecurityException("LDAP getCrl error!",e);
		} catch (CertStoreException e) {
			throw new CCITSecurityException("LDAP getCrl error!",e);
		}
	}
}
