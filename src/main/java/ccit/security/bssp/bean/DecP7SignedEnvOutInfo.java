/*
 * Bundles what is taken out of a PKCS#7 signed envelope into one return value. It differs from
 * DecP7SignOutInfo by holding a digest algorithm code instead of a signature algorithm and the
 * signature bytes.
 */
package ccit.security.bssp.bean;

/**
 * PKCS#7签名数字信封解析结果：原文、验签结果、摘要算法、签名证书
 */
public class DecP7SignedEnvOutInfo
{
    private byte[] data;
    /**
     * False until setFlag(true) is called.
     */
    private boolean flag;
    private int digestAlgorithms;
    private byte[] signCertificate;

    public byte[] getData()
    {
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public boolean getFlag()
    {
        return flag;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    public int getDigestAlgorithms()
    {
        return digestAlgorithms;
    }

    public void setDigestAlgorithms(int digestAlgorithms)
    {
        this.digestAlgorithms = digestAlgorithms;
    }

    public byte[] getSignCertificate()
    {
        return signCertificate;
    }

    public void setSignCertificate(byte[] signCertificate)
    {
        this.signCertificate = signCertificate;
    }
}
