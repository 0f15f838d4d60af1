/*
 * Parses a DER certificate once in the constructor and keeps the X509Certificate in a public
 * field. Any parse failure becomes a CrypException with code -2147483647 and the cause's message
 * appended.
 */
package ccit.security.bssp.bean;

import ccit.security.bssp.ex.CrypException;
import ccit.security.bssp.util.DERToObj;

import java.security.cert.X509Certificate;

/**
 * DER编码证书解析后的信息
 */
public class CERT_INFO
{
    public X509Certificate x509cert = null;

    public CERT_INFO(byte[] derCert) throws CrypException
    {
        try
        {
            x509cert = DERToObj.getX509CertificateFromDer(derCert);
        }
        catch (Exception e)
        {
            throw new CrypException(-2147483647, "Certificate parse error!" + e.getMessage());
        }
    }

    /**
     * @return 证书公钥的SubjectPublicKeyInfo DER编码
     */
    public byte[] getPublicKey()
    {
        // Reads the public field directly, so it throws NullPointerException if a caller has set
        // x509cert to null.
        return x509cert.getPublicKey().getEncoded();
    }
}
