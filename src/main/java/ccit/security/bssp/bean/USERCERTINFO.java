/*
 * Adds nothing to CERT_INFO; the constructor only passes the DER bytes on.
 */
package ccit.security.bssp.bean;

import ccit.security.bssp.ex.CrypException;

/**
 * 用户证书信息，解析后的证书在 x509cert 中
 */
public class USERCERTINFO extends CERT_INFO
{
    public USERCERTINFO(byte[] derCert) throws CrypException
    {
        super(derCert);
    }
}
