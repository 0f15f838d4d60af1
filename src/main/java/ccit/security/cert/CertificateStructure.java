/*
 * Parses one X.509 certificate, PEM or DER, into a BouncyCastle structure once at construction and
 * exposes selected fields through getters. Each getter reads the parsed structure on every call
 * and also stores its result in a matching private field. If parsing fails the constructor only
 * prints the stack trace, leaving x509cert null, so any later getter throws NullPointerException.
 */
package ccit.security.cert;

import ccit.security.MiscTools;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.util.encoders.Base64;

/**
 * 证书解析类
 * @see CertTool
 *
 */

public class CertificateStructure {

	X509CertificateStructure x509cert;
	private byte[] OidObject;
	private byte[] Publickey;
	private String Issure;
	private String CommonName;
	private BigInteger SeriaNumber;
	private String notaftertime;
	private String notbeforetime;

	public CertificateStructure(byte[] cert) {
		byte[] certPem = MiscTools.checkPEM(cert);
		if (certPem != null) {
			cert = Base64.decode(certPem);
		}
		try {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(cert);
			ASN1InputStream ais = new ASN1InputStream(byteIn);
			DERObject derObj = ais.readObject();
			// The top-level object must be an ASN.1 sequence; anything else throws
			// ClassCastException, caught below.
			ASN1Sequence sequence = (ASN1Sequence) derObj;
			ais.close();
			byteIn.close();
			byteIn = null;
			x509cert = new X509CertificateStructure(sequence);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 签发者
	 */
	public String getIssure() {
		Vector values = x509cert.getIssuer().getValues();
		Vector oIDs = x509cert.getIssuer().getOIDs();
		// Takes the first CN attribute of the issuer name; with no CN, indexOf returns -1 and
		// Vector.get throws ArrayIndexOutOfBoundsException.
		Issure = values.get(oIDs.indexOf(X509Name.CN)).toString();
		return Issure;
	}

	/**
	 * 常用名
	 */
	public String getCommonName() {
		Vector values = x509cert.getSubject().getValues();
		Vector oIDs = x509cert.getSubject().getOIDs();
		// Same lookup as getIssure but on the subject name, with the same exception when no CN
		// exists.
		CommonName = values.get(oIDs.indexOf(X509Name.CN)).toString();
		return CommonName;
	}

	/**
	 * 生效时间
	 */
	public String getNotBefore() {
		// The string is the certificate's ASN.1 Time as BouncyCastle renders it, not reformatted
		// here.
		notbeforetime = x509cert.getStartDate().getTime();
		return notbeforetime;
	}

	/**
	 * 失效时间
	 */
	public String getNotAfter() {
		notaftertime = x509cert.getEndDate().getTime();
		return notaftertime;
	}

	/**
	 * 公钥
	 */
	public byte[] getPubilckey() {
		// Returns the contents of the subject public key bit string, without the algorithm
		// identifier that surrounds it in SubjectPublicKeyInfo.
		Publickey = x509cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		return Publickey;
	}

	/**
	 * 证书序列号
	 */
	public BigInteger getSeriaNumber() {
		SeriaNumber = x509cert.getSerialNumber().getValue();
		return SeriaNumber;
	}

	/**
	 * OID值，证书中没有该扩展时为null
	 */
	public byte[] getOIDExtension(String OID) {
		DERObjectIdentifier oid = new DERObjectIdentifier(OID);
		X509Extensions extensions = x509cert.getTBSCertificate().getExtensions();
		// These checks keep a certificate without extensions, or without this OID, from throwing.
		if (extensions == null || extensions.getExtension(oid) == null) {
			return null;
		}
		ASN1OctetString extValue = x509cert.getTBSCertificate().getExtensions().getExtension(oid).getValue();
		// The octets are the encoded extension value itself; the critical flag is not included.
		OidObject = extValue.getOctets();
		return OidObject;
	}
}
