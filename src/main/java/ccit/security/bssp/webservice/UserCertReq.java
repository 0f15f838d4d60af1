/*
 * Remote contract: one call turns a certificate request into certificate info.
 */
package ccit.security.bssp.webservice;

/**
 * Remote interface.
 */
public interface UserCertReq extends java.rmi.Remote {
    public CertInfo userCertReq(UserReqInfo reqInfo) throws java.rmi.RemoteException;
}
