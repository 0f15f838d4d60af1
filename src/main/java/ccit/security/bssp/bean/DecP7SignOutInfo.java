/*
 * Holds the fields taken from a PKCS#7 signature so they can be returned together; each setter
 * stores its value as given and each getter returns it.
 */
package ccit.security.bssp.bean;

/**
 * PKCS#7签名解析结果：原文、验签结果、签名算法、签名证书、签名值
 */
public class DecP7SignOutInfo
{
    private byte[] data;
    /**
     * False until setFlag(true), so an unfilled result reads as not verified.
     */
    private boolean flag;
    /**
     * An int algorithm code, 0 until set; its values come from the code that fills it in.
     */
    private int signAlgorithms;
    private byte[] signCertificate;
    private byte[] signData;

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

    public int getSignAlgorithms()
    {
        return signAlgorithms;
    }

    public void setSignAlgorithms(int signAlgorithms)
    {
        this.signAlgorithms = signAlgorithms;
    }

    public byte[] getSignCertificate()
    {
        return signCertificate;
    }

    public void setSignCertificate(byte[] signCertificate)
    {
        this.signCertificate = signCertificate;
    }

    public byte[] getSignData()
    {
        return signData;
    }

    public void setSignData(byte[] signData)
    {
        this.signData = signData;
    }
}
