/*
 * Builds Axis SOAP stubs for the certificate download port. The address and the WSDD service name
 * are plain fields that callers set first. Each stub request reads them, turning the address into
 * a URL and the service name into the stub's port name. The generic JAX-RPC getPort and
 * setEndpointAddress entry points route to the same fields and accept only the CertDownload port.
 */
package ccit.security.bssp.webservice;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.axis.EngineConfiguration;

public class CertDownloadServiceLocator extends org.apache.axis.client.Service implements CertDownloadService {

    public CertDownloadServiceLocator() {
    }


    public CertDownloadServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public CertDownloadServiceLocator(String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for CertDownload
    private String CertDownload_address = "";

    public String getCertDownloadAddress() {
        return CertDownload_address;
    }

    /**
     * Copied onto each new stub as its port name; CertService fills it from its method argument.
     */
    private String CertDownloadWSDDServiceName = "";

    public String getCertDownloadWSDDServiceName() {
        return CertDownloadWSDDServiceName;
    }

    public void setCertDownloadWSDDServiceName(String name) {
        CertDownloadWSDDServiceName = name;
    }

    /**
     * A malformed address surfaces as a ServiceException before any stub is built.
     */
    public CertDownload getCertDownload() throws javax.xml.rpc.ServiceException {
        URL endpoint;
        try {
            endpoint = new java.net.URL(CertDownload_address);
        } catch (MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getCertDownload(endpoint);
    }

    /**
     * Each call creates a new stub bound to this locator. If Axis cannot build it, null is
     * returned instead of an exception.
     */
    public CertDownload getCertDownload(URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            CertDownloadSoapBindingStub _stub = new CertDownloadSoapBindingStub(portAddress, this);
            _stub.setPortName(getCertDownloadWSDDServiceName());
            return _stub;
        } catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setCertDownloadEndpointAddress(String address) {
        CertDownload_address = address;
    }


    /**
     * Accepts CertDownload or any subtype of it. Any failure inside, including a bad address,
     * becomes a ServiceException, and any other interface falls through to the final error.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            if (CertDownload.class.isAssignableFrom(serviceEndpointInterface)) {
                CertDownloadSoapBindingStub _stub = new CertDownloadSoapBindingStub(new URL(CertDownload_address), this);
                _stub.setPortName(getCertDownloadWSDDServiceName());
                return _stub;
            }
        } catch (Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * A null port name falls back to matching by interface. For the local part CertDownload, the
     * interface argument is ignored. Any other name still needs a matching interface, and the
     * resulting stub takes the full QName as its port name.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        if ("CertDownload".equals(inputPortName)) {
            return getCertDownload();
        } else {
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://service.ra.renlelio.com", "CertDownloadService");
    }

    private HashSet ports = null;

    /**
     * Built on first call; the set holds the single CertDownload port QName.
     */
    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new javax.xml.namespace.QName("http://service.ra.renlelio.com", "CertDownload"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(String portName, String address) throws javax.xml.rpc.ServiceException {

        // Only the exact name CertDownload is accepted; any other name, null included, throws.
        if ("CertDownload".equals(portName)) {
            setCertDownloadEndpointAddress(address);
        } else { // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(javax.xml.namespace.QName portName, String address) throws javax.xml.rpc.ServiceException {
        // The namespace is ignored; only the local part is matched.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
