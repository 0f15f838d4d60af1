/*
 * Holds an RSA public key, a private key and a bit size as KeyData. The public key is either set
 * directly or taken by setCert from certificate bytes, which are Base64-decoded first when
 * MiscTools.checkPEM returns non-null. The private key bytes are stored as passed.
 */
package ccit.security.key;

import ccit.security.MiscTools;
import ccit.security.bssp.util.DERToObj;

import org.bouncycastle.util.encoders.Base64;

/**
 * RSA 密钥：公钥为 PKCS#1 RSAPublicKey 的DER编码，私钥为 PKCS#1 RSAPrivateKey 的DER编码
 */
public class RSAKey implements KeyData {

    private byte[] publickey = null;
    private byte[] privatekey = null;
    /**
     * Stays 1024 until set; it is not derived from the keys held here.
     */
    private int keySizeInBits = 1024;

    /**
     * 取证书(DER或PEM)中的公钥作为本密钥的公钥；证书无法解析时公钥为null
     */
    public void setCert(byte[] cert) {
        // Cleared first so a certificate that fails to parse leaves null rather than the previous
        // key.
        publickey = null;
        try {
            byte[] certpem = MiscTools.checkPEM(cert);
            if (certpem != null) {
                cert = Base64.decode(certpem);
            }
            // The certificate's key is re-encoded through DERToObj.getDerFromPublicKey; any
            // failure is printed and swallowed.
            publickey = DERToObj.getDerFromPublicKey(DERToObj.getX509CertificateFromDer(cert).getPublicKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] getPublickey() {
        return publickey;
    }

    public void setPublickey(byte[] publickey) {
        this.publickey = publickey;
    }

    public byte[] getPrivatekey() {
        return privatekey;
    }

    /**
     * @param password 未使用，调用者均传null
     */
    public void setPrivatekey(byte[] privatekey, String password) {
        this.privatekey = privatekey;
    }

    public int getKeySizeInBits() {
        return keySizeInBits;
    }

    public void setKeySizeInBits(int keySizeInBits) {
        this.keySizeInBits = keySizeInBits;
    }

}
