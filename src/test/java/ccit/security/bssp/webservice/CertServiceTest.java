package ccit.security.bssp.webservice;

import static org.junit.Assert.*;

import ccit.security.TestSupport;
import ccit.security.bssp.util.DERToObj;
import ccit.security.bssp.zw.GenCertWebService;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.bouncycastle.util.encoders.Base64;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.RAServer;

public class CertServiceTest {
	/**
	 * Shared by all tests, started in start and stopped in stop.
	 */
	static RAServer ra;
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		ra = new RAServer(0);
		base = "http://127.0.0.1:" + ra.port() + "/RAService/services/";
	}

	@AfterClass
	public static void stop() {
		ra.stop();
	}

	static UserReqInfo request(String user, KeyPair pair) throws Exception {
		UserReqInfo info = new UserReqInfo();
		info.setCertType(1);
		info.setUserName(user);
		info.setUnitName("示例单位");
		info.setSubjectPubKey(new String(Base64.encode(DERToObj.getDerFromPublicKey(pair.getPublic()))));
		return info;
	}

	static X509Certificate cert(CertInfo info) throws Exception {
		return DERToObj.getX509CertificateFromDer(Base64.decode(info.getSignCert()));
	}

	@Test
	public void requestAndDownloadACertificate() throws Exception {
		KeyPair pair = TestSupport.rsa();
		// CertService takes the WSDL URL and the operation name separately.
		CertInfo issued = CertService.userRequest(base + "UserCertReq?wsdl", "UserCertRequest", request("10000000000001", pair));
		X509Certificate cert = cert(issued);
		assertEquals(pair.getPublic(), cert.getPublicKey());
		assertTrue(cert.getSubjectX500Principal().getName().contains("CN=10000000000001"));

		CertDownloadInfo which = new CertDownloadInfo();
		which.setUserName("10000000000001");
		assertEquals(issued.getSignCert(), CertService.CertDownload(base + "CertDownload", "CertDownload", which).getSignCert());
		which.setUserName("unknown");
		try {
			CertService.CertDownload(base + "CertDownload", "CertDownload", which);
			fail();
		} catch (Exception e) {
			assertEquals("webservice失败!!!", e.getMessage());
		}
	}

	@Test
	public void proxiesAndTheRequestHelper() throws Exception {
		KeyPair pair = TestSupport.rsa();
		// The proxies take the endpoint URL without ?wsdl.
		CertInfo issued = new UserCertReqProxy(base + "UserCertReq").userCertReq(request("proxy user", pair));
		assertEquals(pair.getPublic(), cert(issued).getPublicKey());
		CertDownloadInfo which = new CertDownloadInfo();
		which.setUserName("proxy user");
		assertEquals(issued.getSignCert(), new CertDownloadProxy(base + "CertDownload").certDownload(which).getSignCert());

		String pub = new String(Base64.encode(DERToObj.getDerFromPublicKey(pair.getPublic())));
		// GenCertWebService takes host and port as strings, and the issued subject CN is the uuid
		// argument.
		String cert = GenCertWebService.genRequestCert("127.0.0.1", String.valueOf(ra.port()), "uuid-1", "13800000000", pub);
		// The anonymous CertInfo with an initializer lets the cert helper decode the returned
		// string.
		assertTrue(cert(new CertInfo() {{ setSignCert(cert); }}).getSubjectX500Principal().getName().contains("CN=uuid-1"));
	}

	@Test
	public void unreachableRaIsReported() throws Exception {
		// Binding port 0 and closing the socket gives a port that was free a moment before, so
		// nothing should answer there.
		java.net.ServerSocket free = new java.net.ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		try {
			CertService.userRequest("http://127.0.0.1:" + port + "/RAService/services/UserCertReq", "UserCertRequest", request("x", TestSupport.rsa()));
			fail();
		} catch (Exception e) {
			assertEquals("webservice失败!!!", e.getMessage());
			// The original failure is kept as the cause.
			assertNotNull(e.getCause());
		}
	}
}
