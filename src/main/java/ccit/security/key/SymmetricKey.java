/*
 * Mutable KeyData holder for one symmetric key's raw bytes, null until set.
 */
package ccit.security.key;

/**
 * 对称密钥（3DES、IDEA）
 */
public class SymmetricKey implements KeyData {

    private byte[] key = null;

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

}
