/*
 * Stand-in for the RA whose SOAP services UserCertReq and CertDownload (namespace
 * http://service.ra.renlelio.com) the clients in ccit.security.bssp.webservice call. Axis's own
 * server engine (org.apache.axis.server.AxisServer, java:RPC provider) answers the SOAP, behind a
 * JDK HTTP server on 127.0.0.1 at /RAService/services/UserCertReq and /RAService/services/CertDownload.
 * userCertReq issues a real X.509 certificate for the submitted public key (Base64 PKCS#1
 * RSAPublicKey) with subject CN=<userName>, signed by the stand-in's own CA key made at start;
 * certDownload gives back the certificate issued earlier for that user name.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.RAServer -Dexec.arguments=8085
 */
package stubs;

import ccit.security.bssp.webservice.CertDownloadInfo;
import ccit.security.bssp.webservice.CertInfo;
import ccit.security.bssp.webservice.UserReqInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class RAServer {
	private static final String WSDD = "<deployment xmlns='http://xml.apache.org/axis/wsdd/'"
			+ " xmlns:java='http://xml.apache.org/axis/wsdd/providers/java' xmlns:ns='http://service.ra.renlelio.com'>"
			+ service("UserCertReq", "userCertReq", "UserReqInfo") + service("CertDownload", "certDownload", "CertDownloadInfo")
			+ "</deployment>";
	private static final Map<String, String> issued = new ConcurrentHashMap<String, String>();
	private static final AtomicLong serial = new AtomicLong(1000);
	private static KeyPair ca;

	private final HttpServer http;

	private static String service(String name, String method, String request) {
		return "<service name='" + name + "' provider='java:RPC'><parameter name='className' value='stubs.RAServer$Operations'/>"
				+ "<parameter name='allowedMethods' value='" + method + "'/>"
				+ "<beanMapping qname='ns:" + request + "' languageSpecificType='java:ccit.security.bssp.webservice." + request + "'/>"
				+ "<beanMapping qname='ns:CertInfo' languageSpecificType='java:ccit.security.bssp.webservice.CertInfo'/></service>";
	}

	public RAServer(int port) throws Exception {
		synchronized (RAServer.class) {
			if (ca == null) {
				Security.addProvider(new BouncyCastleProvider());
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(1024);
				ca = g.generateKeyPair();
			}
		}
		AxisServer engine = new AxisServer(new FileProvider(new ByteArrayInputStream(WSDD.getBytes("UTF-8"))));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/RAService/services/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			MessageContext context = new MessageContext(engine);
			Message answer;
			int status = 200;
			try {
				context.setTargetService(path.substring(path.lastIndexOf('/') + 1));
				context.setRequestMessage(new Message(exchange.getRequestBody(), false,
						exchange.getRequestHeaders().getFirst("Content-Type"), null));
				engine.invoke(context);
				answer = context.getResponseMessage();
			} catch (Exception fault) {
				fault.printStackTrace();
				answer = new Message(AxisFault.makeFault(fault));
				status = 500;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				answer.writeTo(body);
			} catch (Exception e) {
				e.printStackTrace();
				throw new java.io.IOException(e);
			}
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, body.size());
			try (OutputStream out = exchange.getResponseBody()) {
				body.writeTo(out);
			}
		});
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * The two operations, one instance a request (Axis's java:RPC provider makes them). Axis reads
	 * this class file for parameter names and knows no invokedynamic, so no string concatenation
	 * with + here.
	 */
	public static class Operations {
	/** The RA operation userCertReq: a certificate for the submitted key, subject CN=userName. */
	public CertInfo userCertReq(UserReqInfo reqInfo) throws Exception {
		RSAPublicKeyStructure key = new RSAPublicKeyStructure(
				(ASN1Sequence) new ASN1InputStream(Base64.decode(reqInfo.getSubjectPubKey())).readObject());
		X509V3CertificateGenerator g = new X509V3CertificateGenerator();
		g.setSerialNumber(BigInteger.valueOf(serial.incrementAndGet()));
		g.setIssuerDN(new X509Name("C=CN,CN=RA stand-in CA"));
		g.setSubjectDN(new X509Name("C=CN,CN=".concat(reqInfo.getUserName())));
		g.setNotBefore(new Date(System.currentTimeMillis() - 60000));
		g.setNotAfter(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
		g.setPublicKey(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent())));
		g.setSignatureAlgorithm("SHA1WithRSA");
		String cert = new String(Base64.encode(g.generate(ca.getPrivate(), "BC").getEncoded()));
		issued.put(reqInfo.getUserName(), cert);
		CertInfo info = new CertInfo();
		info.setSignCert(cert);
		return info;
	}

	/** The RA operation certDownload: the certificate issued earlier for the user name. */
	public CertInfo certDownload(CertDownloadInfo certDownloadInfo) throws Exception {
		String cert = issued.get(certDownloadInfo.getUserName());
		if (cert == null)
			throw new Exception("no certificate issued for ".concat(certDownloadInfo.getUserName()));
		CertInfo info = new CertInfo();
		info.setSignCert(cert);
		return info;
	}
	}

	public static void main(String[] args) throws Exception {
		RAServer ra = new RAServer(Integer.parseInt(args[0]));
		System.out.println("RA stand-in on 127.0.0.1:" + ra.port() + "/RAService/services/");
	}
}
