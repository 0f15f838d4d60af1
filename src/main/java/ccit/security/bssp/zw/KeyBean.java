/*
 * Holds the base64 strings CAOperation hands back: the certificate, the processed private key, and
 * the transport-ready key with the text its key is derived from.
 */
package ccit.security.bssp.zw;

public class KeyBean {
    private String TransEncKey;
    private String ETPriKey;
    private String userCert;
    private String ESPriKey;

    public KeyBean() {
    }

    public String getESPriKey() {
        return ESPriKey;
    }

    public void setESPriKey(String priKey) {
        this.ESPriKey = priKey;
    }

    public String getETPriKey() {
        return ETPriKey;
    }

    public void setETPriKey(String priKey) {
        this.ETPriKey = priKey;
    }

    public String getTransEncKey() {
        return TransEncKey;
    }

    public void setTransEncKey(String transEncKey) {
        this.TransEncKey = transEncKey;
    }

    public String getUserCert() {
        return userCert;
    }

    public void setUserCert(String userCert) {
        this.userCert = userCert;
    }
}
