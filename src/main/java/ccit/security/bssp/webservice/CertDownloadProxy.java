/*
 * Wraps a lazily built SOAP stub for certificate download behind the CertDownload interface. Each
 * init builds a fresh locator. A known endpoint is pushed into both the locator and the stub;
 * otherwise the stub's own endpoint is read back into the proxy. Calls re-run init while no stub
 * exists, and setEndpoint either retargets a live stub or is picked up at the next init.
 */
package ccit.security.bssp.webservice;

/**
 * CertDownload proxy.
 */
public class CertDownloadProxy implements CertDownload {
    private String _endpoint = null;
    private CertDownload certDownload = null;

    public CertDownloadProxy() {
        _initCertDownloadProxy();
    }

    public CertDownloadProxy(String endpoint) {
        _endpoint = endpoint;
        _initCertDownloadProxy();
    }

    /**
     * A ServiceException here leaves certDownload null, so the next getCertDownload or
     * certDownload call tries to build it again.
     */
    private void _initCertDownloadProxy() {
        try {
            // the proxy's endpoint is the locator's address
            CertDownloadServiceLocator locator = new CertDownloadServiceLocator();
            if (_endpoint != null)
                locator.setCertDownloadEndpointAddress(_endpoint);
            certDownload = locator.getCertDownload();
            if (certDownload != null) {
                if (_endpoint != null)
                    ((javax.xml.rpc.Stub) certDownload)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
                else
                    _endpoint = (String) ((javax.xml.rpc.Stub) certDownload)._getProperty("javax.xml.rpc.service.endpoint.address");
            }

        } catch (javax.xml.rpc.ServiceException serviceException) {
        }
    }

    public String getEndpoint() {
        return _endpoint;
    }

    /**
     * After init, the new address reaches the existing stub through the standard endpoint-address
     * property, with no rebuild.
     */
    public void setEndpoint(String endpoint) {
        _endpoint = endpoint;
        if (certDownload != null)
            ((javax.xml.rpc.Stub) certDownload)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);

    }

    public CertDownload getCertDownload() {
        if (certDownload == null)
            _initCertDownloadProxy();
        return certDownload;
    }

    public CertInfo certDownload(CertDownloadInfo certDownloadInfo) throws java.rmi.RemoteException {
        if (certDownload == null)
            _initCertDownloadProxy();
        return certDownload.certDownload(certDownloadInfo);
    }

}
