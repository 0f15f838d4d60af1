/*
 * Reads a certificate's serial number and one string extension from either Base64 text or DER
 * bytes. Both public methods go through toCertInfo, which Base64-decodes the input when
 * MiscTools.checkPEM returns non-null bytes and otherwise keeps it as DER, then reads the
 * certificate held in CERT_INFO.x509cert.
 */
package ccit.security.bssp.util;

import ccit.security.bssp.bean.CERT_INFO;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERString;
import org.bouncycastle.util.encoders.Base64;

/**
 * 从证书（Base64文本或DER）中读取序列号与身份标识
 */
public class CAUtils {

	/**
	 * 身份标识码（统一信用代码）所在的证书扩展
	 */
	public static final String IDENTITY_OID = "1.3.6.1.4.1.5315.100.5.3";

	/**
	 * @return 证书序列号(16进制)
	 */
	public static String getSerialNumber(byte[] cert) throws Exception {
		// BigInteger.toString(16) gives lowercase hex without leading zeros, so a serial of 255
		// comes back as "ff".
		return toCertInfo(cert).x509cert.getSerialNumber().toString(16);
	}

	/**
	 * @return 身份标识扩展中的字符串，证书没有该扩展时为null
	 */
	public static String getIdentity(byte[] cert) throws Exception {
		byte[] extnValue = toCertInfo(cert).x509cert.getExtensionValue(IDENTITY_OID);
		if (extnValue == null) {
			return null;
		}
		// The returned bytes are read as an OCTET STRING, and its contents are read again as a
		// DERString. The extension value must therefore be a DER string type, or the cast throws
		// ClassCastException.
		ASN1OctetString inoctet = (ASN1OctetString) new ASN1InputStream(extnValue).readObject();
		return ((DERString) new ASN1InputStream(inoctet.getOctets()).readObject()).getString();
	}

	private static CERT_INFO toCertInfo(byte[] cert) throws Exception {
		byte[] certpem = MiscTools.checkPEM(cert);
		if (certpem != null) {
			cert = Base64.decode(certpem);
		}
		return new CERT_INFO(cert);
	}
}
