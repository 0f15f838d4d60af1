/*
 * Requests a certificate over SOAP. It builds the endpoint from ip and port, sends uuid, mobile
 * phone and public key with fixed values for the remaining fields, and returns the reply's
 * signCert string.
 */
package ccit.security.bssp.zw;

import ccit.security.bssp.webservice.CertInfo;
import ccit.security.bssp.webservice.UserCertReqServiceLocator;
import ccit.security.bssp.webservice.UserCertReqSoapBindingStub;
import ccit.security.bssp.webservice.UserReqInfo;

import javax.xml.rpc.ServiceException;

public class GenCertWebService {
    
    public static String genRequestCert(String ip, String port, String uuid, String phone, String pubKey) {
        String res = null;
        UserCertReqSoapBindingStub binding = null;
        UserCertReqServiceLocator locator = new UserCertReqServiceLocator();
        
        String add = "http://"+ip +":" + port +"/RAService/services/UserCertReq?wsdl";
        System.out.println(add);
        locator.setUserCertReqEndpointAddress(add);
        
        locator.setUserCertReqWSDDServiceName("UserCertRequest");
        try {
            binding = (UserCertReqSoapBindingStub)
                        locator.getUserCertReq();
        }
        catch (ServiceException jre) {
            jre.printStackTrace();
        }
        
        // The call waits at most 60000 ms, which is one minute.
        binding.setTimeout(60000);
        CertInfo value = null;
        UserReqInfo info = new UserReqInfo();
        info.setCertType(1);
        info.setSingleCert(1);
        info.setUserName(uuid);
        info.setPinCode("");
        info.setUserTelePhone("");
        info.setUserMobilePhone(phone);
        info.setUnitPostalCode("");
        info.setUserPostalAddress("");
        info.setUserPaperNum("11000000000145");
        info.setUserPaperType(1);
        info.setUserEmail("");
        info.setUserProvince("19");
        info.setUserCity("");
        info.setUnitName("示例CA");
        info.setUserOrg("");
        info.setSubjectPubKey(pubKey);
        try {
            value = binding.userCertReq(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // generatePFXCert decodes this string as base64 before parsing it as a certificate.
        res = value.getSignCert();
        return res;
    }
}
