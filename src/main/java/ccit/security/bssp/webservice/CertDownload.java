/*
 * Remote contract: one call turns a download request into certificate info.
 */
package ccit.security.bssp.webservice;

/**
 * Remote interface.
 */
public interface CertDownload extends java.rmi.Remote {
    public CertInfo certDownload(CertDownloadInfo certDownloadInfo) throws java.rmi.RemoteException;
}
