/*
 * Calls the remote userCertReq operation through Axis, sending a UserReqInfo and receiving a
 * CertInfo. The static createCall and NS are shared with CertDownloadSoapBindingStub. createCall
 * asks the service for a Call, points it at the endpoint, applies the timeout and registers each
 * bean class. Each operation method then adds its parameter and return type and invokes.
 */
package ccit.security.bssp.webservice;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * UserCertReq 的 Axis 客户端桩：以 SOAP RPC 调用 userCertReq（命名空间 http://service.ra.renlelio.com）
 */
public class UserCertReqSoapBindingStub extends org.apache.axis.client.Stub implements UserCertReq {
    /**
     * Package-visible so the other stub names its types in the same namespace.
     */
    static final String NS = "http://service.ra.renlelio.com";

    public UserCertReqSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super.service = service == null ? new org.apache.axis.client.Service() : service;
        super.cachedEndpoint = endpointURL;
    }

    /**
     * 按桩的服务、地址、超时建立调用，并登记请求与应答类型
     */
    static Call createCall(javax.xml.rpc.Service service, URL endpoint, Integer timeout, String operation, Class[] beans) throws RemoteException {
        try {
            Call call = (Call) service.createCall();
            call.setTargetEndpointAddress(endpoint);
            // A null timeout leaves the Call's own default in place.
            if (timeout != null)
                call.setTimeout(timeout);
            for (int i = 0; i < beans.length; i++) {
                // The type name is the class name after its last dot, so
                // ccit.security.bssp.webservice.UserReqInfo is registered as UserReqInfo. This
                // matches the names given to addParameter and setReturnType.
                String name = beans[i].getName();
                call.registerTypeMapping(beans[i], new QName(NS, name.substring(name.lastIndexOf('.') + 1)),
                        BeanSerializerFactory.class, BeanDeserializerFactory.class);
            }
            call.setOperationName(new QName(NS, operation));
            return call;
        } catch (javax.xml.rpc.ServiceException e) {
            // ServiceException is wrapped in AxisFault, which is a RemoteException, so callers
            // handle one exception type.
            throw new AxisFault("Failure trying to get the Call object", e);
        }
    }

    public CertInfo userCertReq(UserReqInfo reqInfo) throws RemoteException {
        Call call = createCall(service, cachedEndpoint, cachedTimeout, "userCertReq", new Class[] {UserReqInfo.class, CertInfo.class});
        call.addParameter("reqInfo", new QName(NS, "UserReqInfo"), UserReqInfo.class, ParameterMode.IN);
        call.setReturnType(new QName(NS, "CertInfo"), CertInfo.class);
        return (CertInfo) call.invoke(new Object[] {reqInfo});
    }
}
