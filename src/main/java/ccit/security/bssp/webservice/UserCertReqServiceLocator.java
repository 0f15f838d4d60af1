/*
 * Builds Axis SOAP stubs for the certificate request port. The address and the WSDD service name
 * are plain fields set by callers beforehand. Each stub request reads them, turning the address
 * into a URL and the service name into the stub's port name. The generic JAX-RPC getPort and
 * setEndpointAddress entry points share those fields and recognise only the UserCertReq port.
 */
package ccit.security.bssp.webservice;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.axis.EngineConfiguration;

public class UserCertReqServiceLocator extends org.apache.axis.client.Service implements UserCertReqService {

    public UserCertReqServiceLocator() {
    }


    public UserCertReqServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public UserCertReqServiceLocator(String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for UserCertReq
    private String UserCertReq_address = "";

    public String getUserCertReqAddress() {
        return UserCertReq_address;
    }

    /**
     * Copied onto each new stub as its port name; CertService sets it from its method argument.
     */
    private String UserCertReqWSDDServiceName = "";

    public String getUserCertReqWSDDServiceName() {
        return UserCertReqWSDDServiceName;
    }

    public void setUserCertReqWSDDServiceName(String name) {
        UserCertReqWSDDServiceName = name;
    }

    /**
     * A malformed address is rethrown as a ServiceException before any stub exists.
     */
    public UserCertReq getUserCertReq() throws javax.xml.rpc.ServiceException {
        URL endpoint;
        try {
            endpoint = new java.net.URL(UserCertReq_address);
        } catch (MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getUserCertReq(endpoint);
    }

    /**
     * Each call makes a new stub bound to this locator. An AxisFault during construction yields
     * null, not an exception.
     */
    public UserCertReq getUserCertReq(URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            UserCertReqSoapBindingStub _stub = new UserCertReqSoapBindingStub(portAddress, this);
            _stub.setPortName(getUserCertReqWSDDServiceName());
            return _stub;
        } catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setUserCertReqEndpointAddress(String address) {
        UserCertReq_address = address;
    }


    /**
     * Matches UserCertReq or any subtype of it. Any failure inside, such as a bad address, becomes
     * a ServiceException, and any other interface reaches the final error.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            if (UserCertReq.class.isAssignableFrom(serviceEndpointInterface)) {
                UserCertReqSoapBindingStub _stub = new UserCertReqSoapBindingStub(new URL(UserCertReq_address), this);
                _stub.setPortName(getUserCertReqWSDDServiceName());
                return _stub;
            }
        } catch (Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * A null port name falls back to matching by interface. For the local part UserCertReq, the
     * interface argument is ignored. Any other name still needs a matching interface, and the stub
     * then takes the whole QName as its port name.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        if ("UserCertReq".equals(inputPortName)) {
            return getUserCertReq();
        } else {
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://service.ra.renlelio.com", "UserCertReqService");
    }

    private HashSet ports = null;

    /**
     * Created on first call; the set holds just the UserCertReq port QName.
     */
    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new javax.xml.namespace.QName("http://service.ra.renlelio.com", "UserCertReq"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws javax.xml.rpc.ServiceException {

        // Only the exact name UserCertReq is accepted; anything else, null included, throws.
        if ("UserCertReq".equals(portName)) {
            setUserCertReqEndpointAddress(address);
        } else { // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(javax.xml.namespace.QName portName, String address) throws javax.xml.rpc.ServiceException {
        // Matching uses the local part only, so the namespace has no effect.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
