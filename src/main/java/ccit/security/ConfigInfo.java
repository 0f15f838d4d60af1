/*
 * Plain holder for the CAImpl settings: every property has a getter and a setter that store and
 * return the value unchanged, with no parsing or checking. The text properties fall into three
 * groups: algorithm and key-length choices, the local user's signing and encryption certificate,
 * key and password files, and the peer's certificate files. One boolean switch controls peer
 * checking. Nothing here opens the named files; they are only kept as strings.
 */
package ccit.security;

/**
 * CAImpl 的配置（由 TokenParser 从XML映射），文本项初始为空串
 */
public class ConfigInfo
{
    private String cryptAlg = "";
    private String signAlg = "";
    /**
     * Key length is kept as text, so "1024" is not turned into a number here and a non-numeric
     * string is accepted as is.
     */
    private String keyLength = "";
    private String userDeviceType = "";
    private String certPathFile = "";
    private String rootCertFile = "";
    private String userCertFile = "";
    /**
     * The user key file and its password sit side by side, and the encryption key below repeats
     * the same file-plus-password pair separately from the signing one.
     */
    private String userKeyFile = "";
    private String userKeyPwd = "";
    private String userEncCertFile = "";
    private String userEncKeyFile = "";
    private String userEncKeyPwd = "";
    private String peerDeviceType = "";
    /**
     * Only certificate files are kept for the peer side; no peer key or password is held.
     */
    private String peerCertFile = "";
    private String peerEncCertFile = "";
    /**
     * Stays false until setVerifyPeerCert(true) is called.
     */
    private boolean verifyPeerCert = false;

    public String getCryptAlg()
    {
        return cryptAlg;
    }

    /**
     * Setters accept null and store it, so after such a call the getter returns null despite the
     * non-null defaults.
     */
    public void setCryptAlg(String cryptAlg)
    {
        this.cryptAlg = cryptAlg;
    }

    public String getSignAlg()
    {
        return signAlg;
    }

    public void setSignAlg(String signAlg)
    {
        this.signAlg = signAlg;
    }

    public String getKeyLength()
    {
        return keyLength;
    }

    public void setKeyLength(String keyLength)
    {
        this.keyLength = keyLength;
    }

    public String getUserDeviceType()
    {
        return userDeviceType;
    }

    public void setUserDeviceType(String userDeviceType)
    {
        this.userDeviceType = userDeviceType;
    }

    public String getCertPathFile()
    {
        return certPathFile;
    }

    public void setCertPathFile(String certPathFile)
    {
        this.certPathFile = certPathFile;
    }

    public String getRootCertFile()
    {
        return rootCertFile;
    }

    public void setRootCertFile(String rootCertFile)
    {
        this.rootCertFile = rootCertFile;
    }

    public String getUserCertFile()
    {
        return userCertFile;
    }

    public void setUserCertFile(String userCertFile)
    {
        this.userCertFile = userCertFile;
    }

    public String getUserKeyFile()
    {
        return userKeyFile;
    }

    public void setUserKeyFile(String userKeyFile)
    {
        this.userKeyFile = userKeyFile;
    }

    public String getUserKeyPwd()
    {
        return userKeyPwd;
    }

    public void setUserKeyPwd(String userKeyPwd)
    {
        this.userKeyPwd = userKeyPwd;
    }

    public String getUserEncCertFile()
    {
        return userEncCertFile;
    }

    public void setUserEncCertFile(String userEncCertFile)
    {
        this.userEncCertFile = userEncCertFile;
    }

    public String getUserEncKeyFile()
    {
        return userEncKeyFile;
    }

    public void setUserEncKeyFile(String userEncKeyFile)
    {
        this.userEncKeyFile = userEncKeyFile;
    }

    public String getUserEncKeyPwd()
    {
        return userEncKeyPwd;
    }

    public void setUserEncKeyPwd(String userEncKeyPwd)
    {
        this.userEncKeyPwd = userEncKeyPwd;
    }

    public String getPeerDeviceType()
    {
        return peerDeviceType;
    }

    public void setPeerDeviceType(String peerDeviceType)
    {
        this.peerDeviceType = peerDeviceType;
    }

    public String getPeerCertFile()
    {
        return peerCertFile;
    }

    public void setPeerCertFile(String peerCertFile)
    {
        this.peerCertFile = peerCertFile;
    }

    public String getPeerEncCertFile()
    {
        return peerEncCertFile;
    }

    public void setPeerEncCertFile(String peerEncCertFile)
    {
        this.peerEncCertFile = peerEncCertFile;
    }

    public boolean isVerifyPeerCert()
    {
        return verifyPeerCert;
    }

    public void setVerifyPeerCert(boolean verifyPeerCert)
    {
        this.verifyPeerCert = verifyPeerCert;
    }
}
