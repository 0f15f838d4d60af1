/*
 * Serializable bean carrying only userName, the single argument of the certDownload SOAP call.
 */
package ccit.security.bssp.webservice;

/**
 * 证书下载请求：按申请证书时的用户名下载
 */
public class CertDownloadInfo implements java.io.Serializable {
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
