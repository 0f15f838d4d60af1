/*
 * Calls the remote certDownload operation through Axis, sending a CertDownloadInfo and receiving a
 * CertInfo. The Call comes from UserCertReqSoapBindingStub.createCall with this stub's service,
 * endpoint and timeout, and the type names use that class's NS.
 */
package ccit.security.bssp.webservice;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;

/**
 * CertDownload 的 Axis 客户端桩：以 SOAP RPC 调用 certDownload（命名空间 http://service.ra.renlelio.com）
 */
public class CertDownloadSoapBindingStub extends org.apache.axis.client.Stub implements CertDownload {

    public CertDownloadSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // A null service is replaced by a new Axis Service, so createCall always has one to ask
        // for a Call.
        super.service = service == null ? new org.apache.axis.client.Service() : service;
        super.cachedEndpoint = endpointURL;
    }

    public CertInfo certDownload(CertDownloadInfo certDownloadInfo) throws RemoteException {
        // Both beans are registered so the request can be serialized and the reply deserialized.
        // The QNames below must equal the simple class names that createCall registers.
        Call call = UserCertReqSoapBindingStub.createCall(service, cachedEndpoint, cachedTimeout, "certDownload", new Class[] {CertDownloadInfo.class, CertInfo.class});
        call.addParameter("certDownloadInfo", new QName(UserCertReqSoapBindingStub.NS, "CertDownloadInfo"), CertDownloadInfo.class, ParameterMode.IN);
        call.setReturnType(new QName(UserCertReqSoapBindingStub.NS, "CertInfo"), CertInfo.class);
        // The argument array follows the order of the addParameter calls, here only one.
        return (CertInfo) call.invoke(new Object[] {certDownloadInfo});
    }
}
