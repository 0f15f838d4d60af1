/*
 * Service contract yielding CertDownload stubs, either at the configured address or at a given
 * URL.
 */
package ccit.security.bssp.webservice;

import java.net.URL;

public interface CertDownloadService extends javax.xml.rpc.Service {
    public String getCertDownloadAddress();

    public CertDownload getCertDownload() throws javax.xml.rpc.ServiceException;

    public CertDownload getCertDownload(URL portAddress) throws javax.xml.rpc.ServiceException;
}
