/*
 * Stand-in for the remote certificate-status service that CAUtility.decodeAndVerify asks through
 * ccit.security.bssp.util.HttpUtils.checkCert. It is not that service: it answers from a status
 * list read at start.
 *
 * Protocol: an HTTP POST (application/x-www-form-urlencoded) of certTax, certSerial, comeWay and
 * comeType to /checkCert; the answer body is the status code of the serial ("0" is good).
 * Status list: one "serial=code" a line (serial in hex, as CAUtils.getSerialNumber gives it);
 * a serial not listed is good. Listens on 127.0.0.1.
 *
 * Run: java stubs/CertStatusServer.java PORT [STATUS_FILE]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class CertStatusServer {
	private final HttpServer server;
	private final Properties statuses = new Properties();
	/** The parameters of the last request answered. */
	public volatile Map<String, String> lastRequest;

	public CertStatusServer(int port, Properties statuses) throws Exception {
		this.statuses.putAll(statuses);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/checkCert", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			Map<String, String> params = new HashMap<>();
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			lastRequest = params;
			String serial = params.getOrDefault("certSerial", "");
			byte[] answer = this.statuses.getProperty(serial.toLowerCase(), "0").getBytes("UTF-8");
			System.out.println("checkCert " + params + " -> " + new String(answer, "UTF-8"));
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		Properties statuses = new Properties();
		if (args.length > 1) {
			try (FileInputStream in = new FileInputStream(args[1])) {
				statuses.load(in);
			}
		}
		CertStatusServer s = new CertStatusServer(Integer.parseInt(args[0]), statuses);
		System.out.println("certificate-status stand-in on 127.0.0.1:" + s.port() + " with " + statuses.size() + " listed serials");
	}
}
