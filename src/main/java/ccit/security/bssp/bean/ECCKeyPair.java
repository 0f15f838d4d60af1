/*
 * Holds an elliptic-curve key pair as two byte arrays, private and public; the setters store and
 * the getters hand back the same array references, without copying, and both start null.
 */
package ccit.security.bssp.bean;

/**
 * <B>模块名称：</B>椭圆曲线密钥对Bean<BR>
 * <B>功能描述：</B>椭圆曲线密钥对Bean<BR>
 */
public class ECCKeyPair
{

    private byte[] prikeyDERString = null;
    private byte[] pubkeyDERString = null;

    public byte[] getPrikeyDERString()
    {
        return prikeyDERString;
    }

    public void setPrikeyDERString(byte[] prikeyDERString)
    {
        this.prikeyDERString = prikeyDERString;
    }

    public byte[] getPubkeyDERString()
    {
        return pubkeyDERString;
    }

    public void setPubkeyDERString(byte[] pubkeyDERString)
    {
        this.pubkeyDERString = pubkeyDERString;
    }
}
