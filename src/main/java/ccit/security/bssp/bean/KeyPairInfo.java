/*
 * Holds both keys of a pair as raw byte arrays, stored and returned by reference with no format
 * check.
 */
package ccit.security.bssp.bean;

/**
 * DER编码的公私钥对
 */
public class KeyPairInfo
{
    private byte[] pubkey;
    private byte[] prikey;

    public byte[] getPubkey()
    {
        return pubkey;
    }

    public void setPubkey(byte[] pubkey)
    {
        this.pubkey = pubkey;
    }

    public byte[] getPrikey()
    {
        return prikey;
    }

    public void setPrikey(byte[] prikey)
    {
        this.prikey = prikey;
    }
}
