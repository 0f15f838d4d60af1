/*
 * Parses a DER-encoded X.509 certificate once in the constructor and exposes its fields as
 * strings, timestamps, raw key bytes and the extension block, which ParseCertExtUtil decodes
 * further. It also supplies the static DN reader that ParseCertExtUtil uses for directory names.
 */
package ccit.security.bssp.util;

import ccit.security.bssp.bean.DNInfo;
import ccit.security.bssp.ex.CCITSecurityException;

import java.sql.Timestamp;
import java.util.Vector;

import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;

public class ParseCertUtil {
	private X509CertificateStructure x509cert=null;
	
	public ParseCertUtil(byte[] cert) throws CCITSecurityException{
		x509cert=DERToObj.getX509CertStructureFromDer(cert);
	}
	

	/**
	 * 
	 * 获取版本号
	 * @return  X.509证书版本
	 */
	public String getVersion(){
		int version=x509cert.getVersion();
		return String.valueOf(version);
	}
	/**
	 * 
	 * 获取证书序列号
	 * @return  证书序列号(16进制)
	 */
	public String getSerialNumber(){
		// Unsigned lowercase hex without leading zeros: a serial 00 FF becomes "ff".
		String sn=x509cert.getSerialNumber().getPositiveValue().toString(16);
		return sn;
	}
	
	/**
	 * OIDs and values are parallel vectors, so the index found in oids picks the matching value.
	 * indexOf finds only the first occurrence, so with two OU attributes the first is kept. Absent
	 * attributes leave their field unset.
	 */
	static DNInfo getDnFromX509name(X509Name x509name){
		DNInfo dn=new DNInfo();
		Vector oids=x509name.getOIDs();
		Vector values=x509name.getValues();
		if(oids.indexOf(X509Name.E)!=-1){
			dn.setEMail(values.get(oids.indexOf(X509Name.E)).toString());
		}
		if(oids.indexOf(X509Name.CN)!=-1){
			dn.setCN(values.get(oids.indexOf(X509Name.CN)).toString());
		}
		if(oids.indexOf(X509Name.O)!=-1){
			dn.setO(values.get(oids.indexOf(X509Name.O)).toString());
		}
		if(oids.indexOf(X509Name.OU)!=-1){
			dn.setOU(values.get(oids.indexOf(X509Name.OU)).toString());
		}
		if(oids.indexOf(X509Name.L)!=-1){
			dn.setL(values.get(oids.indexOf(X509Name.L)).toString());
		}
		if(oids.indexOf(X509Name.ST)!=-1){
			dn.setS(values.get(oids.indexOf(X509Name.ST)).toString());
		}
		if(oids.indexOf(X509Name.C)!=-1){
			dn.setC(values.get(oids.indexOf(X509Name.C)).toString());
		}
		return dn;
	}
	/**
	 * 
	 * 获取证书生效日期
	 * @return  证书生效日期
	 */
	public Timestamp getNotBefore(){
		long time=x509cert.getStartDate().getDate().getTime();
		Timestamp notBefore=new Timestamp(time);
		return notBefore;
	}
	/**
	 * 
	 * 获取证书过期日期
	 * @return  证书过期日期
	 */
	public Timestamp getNotAfter(){
		long time=x509cert.getEndDate().getDate().getTime();
		Timestamp notBefore=new Timestamp(time);
		return notBefore;
	}
	
	/**
	 * 
	 * 获取证书公钥
	 * @return  证书公钥
	 */
	public byte[] getPublicKey(){
		// These are the bit string contents of SubjectPublicKeyInfo, without the algorithm
		// identifier. For RSA that is the modulus-and-exponent SEQUENCE.
		byte[] publicKey=x509cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		return publicKey;
	}
	/**
	 * 
	 * 获取证书扩展域
	 * @return  证书扩展域
	 */
	public X509Extensions getExtensions(){
		
		// Null when the certificate has no extensions block, which the ParseCertExtUtil
		// constructor rejects.
		X509Extensions exts= x509cert.getTBSCertificate().getExtensions();
		return exts;
	}
}
