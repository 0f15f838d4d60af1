/*
 * Builds a USERCERTINFO from certificate text: the trimmed bytes pass through MiscTools.checkPEM,
 * and non-null output is Base64-decoded, otherwise the object gets null.
 */
package ccit.security.bssp;

import ccit.security.bssp.bean.USERCERTINFO;
import ccit.security.bssp.util.MiscTools;

import org.bouncycastle.util.encoders.Base64;

public class CertUtil {
	public static USERCERTINFO getCertINFO(String certInfo) throws Exception {
		byte[] cert = null;
		byte[] certpem = MiscTools.checkPEM(certInfo.trim().getBytes());
		if (certpem != null) {
			cert = Base64.decode(certpem);
		}
		USERCERTINFO certINFO = new USERCERTINFO(cert);
		return certINFO;
	}
}
