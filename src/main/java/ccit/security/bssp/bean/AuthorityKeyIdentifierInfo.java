/*
 * Plain holder for the three parts of the extension: a key identifier string, a list of issuer
 * names and a serial number string, each stored and returned unchanged.
 */
package ccit.security.bssp.bean;

/**
 * 颁发者密钥标识符扩展（标识符与序列号为16进制）
 */
public class AuthorityKeyIdentifierInfo
{
    private String keyIdentifier;
    private String[] authorityCertIssuer;
    private String authorityCertSerialNumber;

    public String getKeyIdentifier()
    {
        return keyIdentifier;
    }

    public void setKeyIdentifier(String keyIdentifier)
    {
        this.keyIdentifier = keyIdentifier;
    }

    public String[] getAuthorityCertIssuer()
    {
        return authorityCertIssuer;
    }

    /**
     * The array is kept by reference, so later changes to the caller's array show through
     * getAuthorityCertIssuer.
     */
    public void setAuthorityCertIssuer(String[] authorityCertIssuer)
    {
        this.authorityCertIssuer = authorityCertIssuer;
    }

    public String getAuthorityCertSerialNumber()
    {
        return authorityCertSerialNumber;
    }

    public void setAuthorityCertSerialNumber(String authorityCertSerialNumber)
    {
        this.authorityCertSerialNumber = authorityCertSerialNumber;
    }
}
