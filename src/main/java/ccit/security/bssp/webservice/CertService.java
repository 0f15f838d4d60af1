/*
 * Static helpers that each make one SOAP call, one for certificate request and one for certificate
 * download. Each helper configures a fresh locator with the caller's endpoint URL and WSDD service
 * name. It then obtains the concrete binding stub so it can set a 60-second timeout, and invokes
 * the remote method. Failures are logged and rethrown as plain Exception, with binding failures
 * and remote-call failures told apart by message.
 */
package ccit.security.bssp.webservice;

import org.apache.log4j.Logger;

/**
 * 证书下载，证书申请服务
 */
public class CertService {
	/**
	 * Shared by both helpers to log each failure before it is rethrown.
	 */
	private static final Logger logger = Logger.getLogger(CertService.class);

	/**
	 * 申请证书
	 */
	public static CertInfo userRequest(String url, String method,
			UserReqInfo webInfo) throws Exception {
		UserCertReqSoapBindingStub binding = null;
		UserCertReqServiceLocator locator = new UserCertReqServiceLocator();
		locator.setUserCertReqEndpointAddress(url);
		// The method argument becomes the stub's port name, not an operation selector.
		locator.setUserCertReqWSDDServiceName(method);
		try {
			// The cast to the concrete stub exposes setTimeout, which the UserCertReq interface
			// lacks.
			binding = (UserCertReqSoapBindingStub) locator.getUserCertReq();
		} catch (javax.xml.rpc.ServiceException jre) {
			logger.error(jre);
			throw new Exception("binding失败!!!",jre);
		}
		// time out after 60 seconds
		binding.setTimeout(60000);
		CertInfo value = null;
		try {
			// Any failure of the remote call, checked or unchecked, is rewrapped, so callers see
			// one exception type.
			value = binding.userCertReq(webInfo);
		} catch (Exception e) {
			logger.error(e);
			throw new Exception("webservice失败!!!",e);
		}
		return value;
	}
	/**
	 * 证书下载方法
	 */
	public static CertInfo CertDownload(String url, String method,
			CertDownloadInfo webInfo) throws Exception {
		CertDownloadSoapBindingStub binding = null;
		CertDownloadServiceLocator locator = new CertDownloadServiceLocator();
		locator.setCertDownloadEndpointAddress(url);
		// As in userRequest, the method argument ends up as the stub's port name.
		locator.setCertDownloadWSDDServiceName(method);
		try {
			binding = (CertDownloadSoapBindingStub) locator.getCertDownload();
		} catch (javax.xml.rpc.ServiceException jre) {
			logger.error(jre);
			throw new Exception("binding失败!!!",jre);
		}
		// time out after 60 seconds
		binding.setTimeout(60000);
		CertInfo value = null;
		try {
			// Any failure, checked or unchecked, is rewrapped as the generic webservice error
			// after logging.
			value = binding.certDownload(webInfo);
		} catch (Exception e) {
			logger.error(e);
			throw new Exception("webservice失败!!!",e);
		}
		return value;
	}
	/**
	 * Manual check: sends a fixed sample certificate request to a hard-coded endpoint and prints
	 * whatever comes back, or null if the call failed.
	 */
	public static void main(String[] args) {
		UserCertReqSoapBindingStub binding = null;
		UserCertReqServiceLocator locator = new UserCertReqServiceLocator();
		locator.setUserCertReqEndpointAddress("http://ra.example:8085/RAService/services/UserCertReq?wsdl");
		locator.setUserCertReqWSDDServiceName("UserCertRequest");
		try {
			binding = (UserCertReqSoapBindingStub) locator.getUserCertReq();
		} catch (javax.xml.rpc.ServiceException jre) {
			jre.printStackTrace();
		}
		// time out after 60 seconds
		binding.setTimeout(60000);
		
		CertInfo value = null;

		UserReqInfo info = new UserReqInfo();
		info.setCertType(1);
		info.setSingleCert(1);
		info.setUserName("10000000000001");
		info.setPinCode("");
		info.setUserTelePhone("00000000");
		info.setUserMobilePhone("10000000000");
		info.setUnitPostalCode("");
		info.setUserPostalAddress("");
		info.setUserPaperNum("10000000000001");
		info.setUserPaperType(1);
		info.setUserEmail("");
		info.setUserProvince("19");
		info.setUserCity("");
		info.setUnitName("示例单位");
		info.setUserOrg("");
		info.setSubjectPubKey("MIGJAoGBAMv0Z6PE0ozAXsSutwIscKBGRRLQmgaHxjHG+YG5U+qZ+Rkgm5eb0kMIz4j2qwEDFgP/6AIjmmxBDojVrKXEVIuYfvBvLlWWDVuHULabMhTaMVMr5DFAp0+iRPeHJX3Dq80x7jdxTuYjWH2e2Goci0eNDut9aQIewMcuXZXaMiejAgMBAAE=");
		try {
			value = binding.userCertReq(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(value);
	}
}
