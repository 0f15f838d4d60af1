/*
 * Sends the map as one form-encoded POST body to the address configured under checkcerturl and
 * returns the trimmed UTF-8 reply. Every failure path, whether a non-200 status or any exception,
 * ends in the same empty string.
 */
package ccit.security.bssp.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 远程证书状态校验：以HTTP POST(表单编码)把参数发给 config.properties 中 checkcerturl 指定的服务，
 * 服务以应答正文给出状态码
 */
public class HttpUtils {

	/**
	 * Key passed to Resource.getValue to find the service address.
	 */
	public static final String CHECKCERTURL = "checkcerturl";

	/**
	 * @return 服务给出的状态码，服务没有给出时为""
	 */
	public static String checkCert(Map<String, String> param) {
		try {
			StringBuffer body = new StringBuffer();
			for (Map.Entry<String, String> e : param.entrySet()) {
				// The "&" goes only between pairs, so an empty map sends an empty body.
				if (body.length() > 0) body.append("&");
				// A null value is sent empty, so {id=null} becomes "id=".
				String value = e.getValue() == null ? "" : e.getValue();
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(Resource.getValue(CHECKCERTURL)).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// A connect or read taking over 10 seconds throws, and the catch below turns that into
			// "".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				bao.write(buf, 0, n);
			}
			in.close();
			// trim drops surrounding whitespace and line breaks, so a reply of "0\r\n" returns
			// "0".
			return new String(bao.toByteArray(), "UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
