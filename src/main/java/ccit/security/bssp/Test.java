/*
 * Console checks for certificate handling: test() runs CAUtility.decodeAndVerify on a system key,
 * a certificate and signed data held as Base64 strings and prints the result, test(Date, Date)
 * prints an expiry status for a validity period, and readFile loads a text file as one string.
 * main runs only the no-argument test.
 */
package ccit.security.bssp;

import ccit.security.bssp.bean.ResultVO;
import ccit.security.bssp.ex.CrypException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.bouncycastle.util.encoders.Base64;

public class Test {

	public static void main(String[] args) throws IOException {
		 test();

	}

	/**
	 * Whole days come from the millisecond difference by integer division with 86,400,000; spans
	 * under two years, or exactly 730 days, are judged against notBefore plus two calendar years,
	 * longer ones against notAfter. Example: a 400-day span gives year 1, day2 35, so the first
	 * branch applies; a 731-day span gives year 2, day2 1 and falls to the notAfter checks.
	 */
	public static void test(Date notAfterDate, Date notBeforeDate) {
		Calendar next_month = Calendar.getInstance();
		next_month.setTime(notBeforeDate);
		next_month.add(Calendar.YEAR, 2);// 起始日期后两年
		Date nowdate = new Date();

		Calendar next_month1 = Calendar.getInstance();

		next_month1.setTime(nowdate);
		// The reminder window ends three months from now: an end date before now is expired, one
		// before this bound is a reminder.
		next_month1.add(Calendar.MONTH, 3);
		int days = (int) ((notAfterDate.getTime() - notBeforeDate.getTime()) / (1000 * 3600 * 24));
		int year = days / 365;
		int day2 = days % 365;

		if (year < 2) {
			if (next_month.getTime().before(nowdate)) {
				System.out.println("1已过期");
			} else if (next_month.getTime().before(next_month1.getTime())) {
				System.out.println("1提醒");
				System.out.println(next_month.getTime());
			} else {
				// Valid results go to System.err, the other outcomes to System.out.
				System.err.println("1有效");
			}

		} else if (year == 2 && day2 == 0) {
			if (next_month.getTime().before(nowdate)) {
				System.out.println("2已过期");
			} else if (next_month.getTime().before(next_month1.getTime())) {
				System.out.println("2提醒");
				System.out.println(next_month.getTime());

			} else {
				System.err.println("2有效");
			}
		} else if (notAfterDate.before(nowdate)) {
			System.out.println("3已过期");
		} else if (notAfterDate.before(next_month1.getTime())) {
			System.out.println("3提醒");

			System.out.println(notAfterDate);
		} else {
			System.err.println("3有效");
		}

	}
	
	/**
	 * Lines are appended without separators, so line breaks are lost; the reader is closed in
	 * finally whether reading succeeds or rethrows.
	 */
	public static String readFile(File f) throws IOException {
		BufferedReader  br = null;
		br = new BufferedReader( new FileReader(f));
		StringBuffer sb = new StringBuffer();
		try {
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			throw e;
		}finally{
			if ( br != null ) br.close();
		}
		return sb.toString();
	}
	
public static void test() throws IOException{
		
		String systemkey ="YOUR_SYSTEM_PRIVATE_KEY_BASE64";
		String usercert = "MIICtDCCAh+gAwIBAgIDH0cUMAsGCSqGSIb3DQEBBTBwMQswCQYDVQQGEwJDTjEOMAwGA1UECAwFaGViZWkxFTATBgNVBAcMDHNoaWppYXpodWFuZzEMMAoGA1UECgwDQ05DMQ4wDAYDVQQLDAVDTkNDQTEcMBoGA1UEAwwTQ0hJTkEgTkVUQ09NIFNVQiBDQTAeFw0xNDA4MDEwNzQ1MzBaFw0xNjA4MDEwNzQ1MzBaMD8xCzAJBgNVBAYTAkNOMTAwLgYDVQQDDCfnn7PlrrbluoTmnJfmmbrlub/lkYrorr7orqHmnInpmZDlhazlj7gwgZ0wCwYJKoZIhvcNAQEBA4GNADCBiQKBgQCFSTl551jiiOLY2mrzi+KAkYm01JNViavhfze5XaqVo6UWega4CFCnhcV9tZWGN4vDPlExoNOBMeax7NQMYilt5Me9FeLrf7USSrDvZNh8mv8CQjXawAtbAnqDP18NwnpgwQ96MtwmiyIif2XDdECDem0n+74rYxwcB64hgRgSHQIDAQABo4GSMIGPMB8GA1UdIwQYMBaAFClqmnJvh+6jALgwkDZ4LYAQ3YxZMB8GCisGAQQBqUNkBQ0EERYPMTMwMTA2MzA4MDM5MTQ3MB8GCisGAQQBqUNkBQMEERYPMTMwMTA2MzA4MDM5MTQ3MAsGA1UdDwQEAwICRDAdBgNVHQ4EFgQUsNMSkOGw2d4S2JBWNPtfBIyJVXMwCwYJKoZIhvcNAQEFA4GBAAFsVFYUGN8tpM8MMeTbYg/Egkn4zVcVO0Tn7AwaYjw9np/ftBjI3PEIiCEQvC8kPHVXkbIYoAsaU/xAvVznvDbe7kMEREb3OhtB/o1836QcJptARcZl/vlpLt0X70dNPMVN/at5P1Cbdci49xP2k+LBz6fHM3Woppoo5kcOiUT+";

		String xx = "UlI1d2hoeDFxV1hYait6YUdMbnBVVks1VVZ1cTZZT0tQNk4vSS9JdG9pRGI2ZFhwNmNTU2N6UlhyS1Ftekw0NUVnMkRwZFZnazVndkJ2dGwwSk41TGxBcTI4N3RMZnQyRkVMVjFnUlI2N3BVVHJTVjUxdjF1WW93Mmx6R05rZENRVDFtNE9FWEN6clVWbjFZSDNXWEo2NXZnUC9vdkJRbXMxSTV5U28xKzljPSAgICBGQXVldnFZV1pOUnZFWnM5R1liUzEyNzc0bEdhejljTVZxVEtjRUg5VFpFa0lLOW13aVAva01jQkU1YkRRTHF6VmdmTkpJL1NPMklBMGFDVWhZSS9YaVdwb2xUYUg3YUZ2NGE2VDZHKyt2K1p4ajJ5MGRPcmpyYWFKaXd4Q2QzZ2xkMnBOQURITFIzVDFMa3owQXJZbVdoVDM2aDMrclNCUjhRODNhN241dzA9ICAgIE4vcm91R2hQNGFIK3luVjRCYmJoMHc9PQ==";
		
		ResultVO resultVO = null;
		try {
			// The key and signed data are Base64-decoded here, while the certificate goes in as
			// the raw bytes of its Base64 text; a CrypException is printed and ends the test.
			resultVO = CAUtility.decodeAndVerify(Base64.decode(systemkey.getBytes()),usercert.getBytes(), Base64.decode(xx));
		} catch (CrypException e) {
			e.printStackTrace();
			return;
		}
		
		System.out.println("验签结果："+resultVO.getSignret() );
		// The expiry time is printed only when the result code is 1.
		if(resultVO.getSignret() == 1){
		System.out.println("过期时间："+resultVO.getDeadTime() );
		}
	}

}
