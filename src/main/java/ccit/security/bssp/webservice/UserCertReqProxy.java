/*
 * Wraps a lazily built SOAP stub for certificate requests behind the UserCertReq interface. Each
 * init builds a fresh locator. A known endpoint is pushed into both the locator and the stub;
 * otherwise the stub's endpoint property is read back into the proxy. Calls re-run init while no
 * stub exists, and setEndpoint retargets a live stub or takes effect at the next init.
 */
package ccit.security.bssp.webservice;

/**
 * UserCertReq proxy.
 */
public class UserCertReqProxy implements UserCertReq {
    private String _endpoint = null;
    private UserCertReq userCertReq = null;

    public UserCertReqProxy() {
        _initUserCertReqProxy();
    }

    public UserCertReqProxy(String endpoint) {
        _endpoint = endpoint;
        _initUserCertReqProxy();
    }

    /**
     * A ServiceException here leaves userCertReq null, so the next getUserCertReq or userCertReq
     * call tries to build it again.
     */
    private void _initUserCertReqProxy() {
        try {
            // the proxy's endpoint is the locator's address
            UserCertReqServiceLocator locator = new UserCertReqServiceLocator();
            if (_endpoint != null)
                locator.setUserCertReqEndpointAddress(_endpoint);
            userCertReq = locator.getUserCertReq();
            if (userCertReq != null) {
                if (_endpoint != null)
                    ((javax.xml.rpc.Stub) userCertReq)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
                else
                    _endpoint = (String) ((javax.xml.rpc.Stub) userCertReq)._getProperty("javax.xml.rpc.service.endpoint.address");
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
        if (userCertReq != null)
            ((javax.xml.rpc.Stub) userCertReq)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);

    }

    public UserCertReq getUserCertReq() {
        if (userCertReq == null)
            _initUserCertReqProxy();
        return userCertReq;
    }

    public CertInfo userCertReq(UserReqInfo reqInfo) throws java.rmi.RemoteException {
        if (userCertReq == null)
            _initUserCertReqProxy();
        return userCertReq.userCertReq(reqInfo);
    }

}
