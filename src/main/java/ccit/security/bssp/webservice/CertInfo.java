/*
 * Serializable bean with the single property signCert; it is the reply type of both userCertReq
 * and certDownload.
 */
package ccit.security.bssp.webservice;

/**
 * RA签发的证书（signCert：Base64编码的DER证书）
 */
public class CertInfo implements java.io.Serializable {
    private String signCert;

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }
}
