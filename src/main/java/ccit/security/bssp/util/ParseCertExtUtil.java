/*
 * Reads single X.509 extensions out of a BouncyCastle X509Extensions object and turns them into
 * plain values: hex strings for key identifiers and serial numbers, raw bytes for key usage and
 * arbitrary extensions, timestamps for the private key usage period, and beans for the authority
 * key identifier and policy mappings. The constructor stores the extensions once. Each getter
 * looks up its extension by OID, returns null when it is absent, and otherwise decodes the value
 * with convertValueToObject. Directory names are turned into DN text through
 * ParseCertUtil.getDnFromX509name.
 */
package ccit.security.bssp.util;

import ccit.security.bssp.bean.AuthorityKeyIdentifierInfo;
import ccit.security.bssp.bean.DNInfo;
import ccit.security.bssp.bean.PolicyMapping;
import ccit.security.bssp.bean.PrivateKeyUsagePeriodInfo;
import ccit.security.bssp.ex.CCITSecurityException;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.ParseException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PrivateKeyUsagePeriod;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;

public class ParseCertExtUtil {
	private X509Extensions extensions=null;
	/**
	 * Accepts Object but needs an X509Extensions, such as the result of
	 * ParseCertUtil.getExtensions. Any other type fails the cast with ClassCastException, not
	 * CCITSecurityException.
	 */
	public ParseCertExtUtil(Object extensions) throws CCITSecurityException {
		if(extensions==null){
			throw new CCITSecurityException("Parameter input can't be null!");
		}
		this.extensions=(X509Extensions)extensions;
	}
	
	public AuthorityKeyIdentifierInfo getExtAuthorityKeyId() throws CCITSecurityException {
		try {
			X509Extension extension=extensions.getExtension(X509Extensions.AuthorityKeyIdentifier);
			if(extension==null){
				return null;
			}
			ASN1Object ao=X509Extension.convertValueToObject(extension);
			ASN1Sequence as=(ASN1Sequence)ao;
			AuthorityKeyIdentifier aki=new AuthorityKeyIdentifier(as);
			AuthorityKeyIdentifierInfo info=new AuthorityKeyIdentifierInfo();
			byte[] keyidByte=aki.getKeyIdentifier();
			if(keyidByte!=null){
				// DERInteger's positive value reads the bytes as one unsigned big-endian number,
				// so the hex has no leading zeros: key id bytes 00 1A give "1a".
				String keyidString=new DERInteger(keyidByte).getPositiveValue().toString(16);
				info.setKeyIdentifier(keyidString);
			}
			GeneralNames gns=aki.getAuthorityCertIssuer();
			if(gns!=null){
				GeneralName[] gn=gns.getNames();
				String[] authorityCertIssuer=new String[gn.length];
				for(int i=0;i<authorityCertIssuer.length;i++){
					// Issuer names that are neither directory names nor IA5 text types come back
					// null and leave null entries in the array.
					authorityCertIssuer[i]=this.parseGeneralName(gn[i]);
				}
				info.setAuthorityCertIssuer(authorityCertIssuer);
			}
			BigInteger asn=aki.getAuthorityCertSerialNumber();
			if(asn!=null){
				DERInteger snDERInteger=new DERInteger(asn);
				String authorityCertsn=snDERInteger.getPositiveValue().toString(16);
				info.setAuthorityCertSerialNumber(authorityCertsn);
			}
			return info;
		} catch(CCITSecurityException e){
			throw e;
		}catch (Exception e) {
			throw new CCITSecurityException("get Ext AuthorityKeyId error!",e);
		} 
	}

	
	/**
	 * Converts only directoryName and the three IA5String-based forms; every other tag returns
	 * null.
	 */
	private String parseGeneralName(GeneralName name) throws Exception{
		if(name.getTagNo() == GeneralName.directoryName){
			// The directory name is re-encoded and parsed back into an X509Name, so the shared DN
			// reader in ParseCertUtil can pick out its attributes.
			byte[] certissuer=name.getName().getDERObject().getEncoded();
			ASN1Sequence certissueras=DERToObj.getASN1Sequence(certissuer);
			X509Name x509name=new X509Name(certissueras);
			DNInfo dnInfo=ParseCertUtil.getDnFromX509name(x509name);
			String dn=dnInfo.getDN();
			return dn;
		}
		if(name.getTagNo() == GeneralName.rfc822Name
				||name.getTagNo() == GeneralName.uniformResourceIdentifier
				||name.getTagNo() == GeneralName.dNSName ){
			DERIA5String dis=DERIA5String.getInstance(name.getName());
			return dis.getString();
		}
		return null;
	}
	public String getExtSubjectKeyId() throws CCITSecurityException {
		try {
			X509Extension extension=extensions.getExtension(X509Extensions.SubjectKeyIdentifier);
			if(extension==null){
				return null;
			}
			ASN1Object ao=X509Extension.convertValueToObject(extension);
			SubjectKeyIdentifier ski=SubjectKeyIdentifier.getInstance(ao);
			byte[] keyidByte=ski.getKeyIdentifier();
			String keyidString=new DERInteger(keyidByte).getPositiveValue().toString(16);
			return keyidString;
		} catch (Exception e) {
			throw new CCITSecurityException("get Ext SubjectKeyId error!",e);
		} 	
	}

	public byte[] getExtKeyUsage() throws CCITSecurityException {
		try {
			X509Extension  extension=extensions.getExtension(X509Extensions.KeyUsage);
			if(extension==null){
				return null;
			}
			// getBytes returns the bit string content with bit 0 (digitalSignature) as the high
			// bit of the first byte. For example, digitalSignature plus keyEncipherment gives
			// 0xA0.
			DERBitString keyUsageBitString=KeyUsage.getInstance(X509Extension.convertValueToObject(extension));
			return keyUsageBitString.getBytes();
		} catch (Exception e) {
			throw new CCITSecurityException("get Ext KeyUsage error!",e);
		} 
	}

	public PrivateKeyUsagePeriodInfo getExtPriKeyUsagePeriod() throws CCITSecurityException {
		try {
			X509Extension extension=extensions.getExtension(X509Extensions.PrivateKeyUsagePeriod);
			if(extension==null){
				return null;
			}
			ASN1Object ao=X509Extension.convertValueToObject(extension);
			PrivateKeyUsagePeriod period=PrivateKeyUsagePeriod.getInstance(ao);
			Timestamp notBefore=null;
			Timestamp notAfter=null;
			// Both bounds are required. If either is absent, the null dereference reaches the
			// outer handler with the same message. An unparsable time is reported here.
			try {
				long notBeforeTime=period.getNotBefore().getDate().getTime();
				notBefore=new Timestamp(notBeforeTime);
				long notAfterTime=period.getNotAfter().getDate().getTime();
				notAfter=new Timestamp(notAfterTime);
			} catch (ParseException e) {
				throw new CCITSecurityException("get Ext PriKeyUsagePeriod error!",e); 
			}
			PrivateKeyUsagePeriodInfo info=new PrivateKeyUsagePeriodInfo();
			info.setNotAfter(notAfter);
			info.setNotBefore(notBefore);
			return info;
		} catch(CCITSecurityException e){
			throw e;
		}catch (Exception e) {
			throw new CCITSecurityException("get Ext PriKeyUsagePeriod error!",e);
		} 
	}
	
	public PolicyMapping[] getExtPolicyMappings() throws CCITSecurityException {
		try {
			PolicyMapping[] infos=null;
			
			X509Extension extension=extensions.getExtension(X509Extensions.PolicyMappings);
			if(extension==null){
				return null;
			}
			ASN1Object ao=X509Extension.convertValueToObject(extension);
			ASN1Sequence as=(ASN1Sequence)ao;
			// Produces one PolicyMapping per element, in order. An empty sequence gives an empty
			// array rather than null.
			int size=as.size();
			infos=new PolicyMapping[size];
			for(int i=0;i<size;i++){
				PolicyMapping pm=new PolicyMapping();
				ASN1Sequence policyMappingas=(ASN1Sequence)as.getObjectAt(i);
				int j=0;
				// Each element holds the issuer domain policy OID first and the subject domain
				// policy OID second, which the j++ order relies on.
				DERObjectIdentifier issuerDomainPolicyId=(DERObjectIdentifier)policyMappingas.getObjectAt(j++);
				pm.setIssuerDomainPolicyId(issuerDomainPolicyId.getId());
				DERObjectIdentifier subjectDomainPolicyId=(DERObjectIdentifier)policyMappingas.getObjectAt(j++);
				pm.setSubjectDomainPolicy(subjectDomainPolicyId.getId());
				infos[i]=pm;
			}
			return infos;
		} catch (Exception e) {
			throw new CCITSecurityException("get Ext PolicyMappings error!",e);
		} 
	}
	
	/**
	 * Looks up any extension by dotted OID text and returns the content octets of its value. An
	 * unparsable OID string is wrapped as CCITSecurityException.
	 */
	public byte[] getExtSelfDefineExt(String oid) throws CCITSecurityException {
		try {
			DERObjectIdentifier deroid=new DERObjectIdentifier(oid);
			X509Extension extension=extensions.getExtension(deroid);
			if(extension==null){
				return null;
			}
			ASN1Object ao=X509Extension.convertValueToObject(extension);
			byte[] ext=ao.getEncoded();
			// 去掉标签和长度（长度为128字节及以上时为多字节形式）
			int head=(ext[1]&0x80)==0?2:2+(ext[1]&0x7f);
			byte[] ret=new byte[ext.length-head];
			System.arraycopy(ext, head, ret, 0, ext.length-head);
			return ret;
		} catch (Exception e) {
			throw new CCITSecurityException("get Ext SelfDefineExt error!",e);
		} 
	}

}
