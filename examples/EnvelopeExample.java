/*
 * The library's example: make a throwaway key and certificate, seal a text for its holder and
 * open it again, asking the certificate-status service named in config.properties.
 */
import ccit.security.bssp.CAUtility;
import ccit.security.bssp.CertGenerator;
import ccit.security.bssp.bean.KeyPairInfo;
import ccit.security.bssp.bean.ResultVO;
import ccit.security.bssp.util.KeyToDERUtil;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EnvelopeExample {
	public static void main(String[] args) throws Exception {
		CertGenerator generator = new CertGenerator();
		KeyPairInfo pair = generator.generateKey();
		// Expiry date one year ahead. The L keeps the product in long: 365 * 86400000 =
		// 31,536,000,000, which would overflow int.
		String cert = generator.getCert(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 86400000)));
		// the library takes PKCS#1 private keys; the generator gives PKCS#8
		byte[] key = KeyToDERUtil.getPrivateKeyDER(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pair.getPrikey())));

		// The returned string carries the sealed text. Its bytes are passed back unchanged to open
		// it with the same key and certificate.
		String sealed = CAUtility.encodeAndSign(key, cert.getBytes(), "Hello, envelope".getBytes("UTF-8"));
		ResultVO result = CAUtility.decodeAndVerify(key, cert.getBytes(), sealed.getBytes());
		System.out.println("signret=" + result.getSignret());
		// getDecoderet may be null, so the null check avoids handing null to the String
		// constructor.
		System.out.println("text=" + (result.getDecoderet() == null ? null : new String(result.getDecoderet(), "UTF-8")));
	}
}
