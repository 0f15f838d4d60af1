/*
 * Reads a certificate file and asks CAUtility for the value of the extension with a fixed OID. It
 * prints that value as a string in the platform charset. main runs this once, and failures are
 * only printed.
 */
package ccit.security.bssp.test;

import ccit.security.bssp.CAUtility;

import java.io.FileInputStream;

public class ParseCertExtInfoTest {
	public void testGetCertExtInfo(){
		try {
			FileInputStream cerf = new FileInputStream("c:/测试/UserCert.crt");
			byte[] cer = new byte[cerf.available()];
			cerf.read(cer);
			cerf.close();
			String oid = "1.3.6.1.4.1.5315.100.5.13";
			byte[] res = CAUtility.getCertExtInfoString(cer, oid);
			System.out.println(new String(res));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String[]args){
		ParseCertExtInfoTest test = new ParseCertExtInfoTest();
		test.testGetCertExtInfo();
	}
}
