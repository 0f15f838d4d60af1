/*
 * Service contract yielding UserCertReq stubs, either at the configured address or at a given URL.
 */
package ccit.security.bssp.webservice;

import java.net.URL;

public interface UserCertReqService extends javax.xml.rpc.Service {
    public String getUserCertReqAddress();

    public UserCertReq getUserCertReq() throws javax.xml.rpc.ServiceException;

    public UserCertReq getUserCertReq(URL portAddress) throws javax.xml.rpc.ServiceException;
}
