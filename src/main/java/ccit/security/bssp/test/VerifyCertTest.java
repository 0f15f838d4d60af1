/*
 * Reads a certificate, a revocation list and a CA certificate from fixed paths, then prints the
 * result of CAUtility.verifyCert for the certificate against the CA certificate. Each file is read
 * in one call into a buffer sized by available().
 */
package ccit.security.bssp.test;

import ccit.security.bssp.CAUtility;
import ccit.security.bssp.ex.CrypException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class VerifyCertTest {

	public static void main(String[] args) {
		byte[] cert = null;
		byte[] caCert = null;
		byte[] crl = null;
		
		try {
			FileInputStream cerf = new FileInputStream("C:/测试/xc/1/test.cer");
			byte[] cer = new byte[cerf.available()]; // 校验签名的证书
			cerf.read(cer);
			cerf.close();
			
			// The revocation list is read before the CA certificate. A missing CRL file therefore
			// throws FileNotFoundException and ends the run before verification, even though only
			// cer and cer23 are passed on.
			FileInputStream cerf2 = new FileInputStream("C:/测试/yidong/2.crl");
			byte[] cer2 = new byte[cerf2.available()]; // 证书吊销列表
			cerf2.read(cer2);
			cerf2.close();
			
			FileInputStream cerf23 = new FileInputStream("C:/测试/xc/1/class1ca.der");
			byte[] cer23 = new byte[cerf23.available()]; // CA证书
			cerf23.read(cer23);
			cerf23.close();
			
			// Prints the value returned by verifyCert as it is.
			System.out.println(CAUtility.verifyCert(cer, cer23));

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch ( IOException ex ){
			ex.printStackTrace();
		} catch (CrypException e) {
			e.printStackTrace();
		}

	}

}
