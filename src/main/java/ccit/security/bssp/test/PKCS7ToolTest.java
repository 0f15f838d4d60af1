/*
 * Exercises PKCS7Tool from a command-line main in two stages: it checks a fixed Base64 signed
 * message against a fixed Base64 certificate and prints the boolean result, then builds an RSAKey
 * from a key file and a certificate file and prints a new Base64 signature. The key file is
 * decrypted twice, first by CAUtility.symCrypto and then by the factory's decrypt inside Key, and
 * both steps use the same eight-character password. CryptionFactory.invoke("SOFT") runs before any
 * crypto call. Any exception ends the run and is printed.
 */
package ccit.security.bssp.test;

import ccit.security.CryptionException;
import ccit.security.CryptionFactory;
import ccit.security.PKCS7Tool;
import ccit.security.bssp.CAUtility;
import ccit.security.key.PasswordKey;
import ccit.security.key.RSAKey;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.bouncycastle.util.encoders.Base64;

/**
 * Covers the raw ArrayList used for the certificate list in main.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class PKCS7ToolTest{

	public static void main(String args[]) {
		try {
			// The same provider string is passed again to specialverify and sign below.
			CryptionFactory.invoke("SOFT");
			String signContent ="MIIELgYJKoZIhvcNAQcCoIIEHzCCBBsCAQExDDAKBggqhkiG9w0CBTAWBgkqhkiG9w0BBwGgCQQHc3NzZmRzZqCCAskwggLFMIICLqADAgECAgYgAxIiElgwDQYJKoZIhvcNAQEEBQAwcjELMAkGA1UEBhMCQ04xDDAKBgNVBAoTA01JSTENMAsGA1UECxMEQ0NJVDEQMA4GA1UECBMHQmVpamluZzERMA8GA1UEAxMIQ0NJVFJPT1QxEDAOBgNVBAcTB0JlaWppbmcxDzANBgNVBBETBjEwMDA4MzAeFw0wMzEyMjMwMzAxMDhaFw0xMzEyMjMwMzAxMDhaMF0xCzAJBgNVBAYTAkNOMREwDwYDVQQKEwhuZXR2aXJzdDEOMAwGA1UECxMFYmpiYm4xEDAOBgNVBAgTB0JlaUppbmcxGTAXBgNVBAMTEG5ldHZpcnN0X2JlaWppbmcwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMTt+hYQOGVoQMaTW3HEDYbyJjBOj7h+UbxrMob87qW8CuStwEJkaGM9lH68KBohdyGt+eSoh0/0TvNtgrzemFGiILcmt6Q69kvYGdKCiKqVrZ91xr5QkRLb9xGICGepPlEOJ99kkqfOD6Irkp9xXlNKvvPg7P1m2JSrbn+i9Qb3AgMBAAGjezB5MAsGA1UdDwQEAwIB9jAPBgNVHRMBAf8EBTADAQH/MFkGA1UdJQRSMFAGCCsGAQUFBwMBBggrBgEFBQcDAgYIKwYBBQUHAwMGCCsGAQUFBwMFBggrBgEFBQcDBgYIKwYBBQUHAwcGCCsGAQUFBwMIBggrBgEFBQcDCTANBgkqhkiG9w0BAQQFAAOBgQBBBkG3MOROurdvW7u3u70jjdS5AL+4e5byxVAVBPN2cdmcxi4HM2INHWORaR0FqBG8LEd2EDp1Z7f+a7F56xbJwoCi4tEVVGms2LzfoJiiFstQy4ZeuS0WZgVV9NGWUgEqmP/9BYEP4+dHullz06/oJoBPskYt7bs2jp92CJy2tzGCASEwggEdAgEBMHwwcjELMAkGA1UEBhMCQ04xDDAKBgNVBAoTA01JSTENMAsGA1UECxMEQ0NJVDEQMA4GA1UECBMHQmVpamluZzERMA8GA1UEAxMIQ0NJVFJPT1QxEDAOBgNVBAcTB0JlaWppbmcxDzANBgNVBBETBjEwMDA4MwIGIAMSIhJYMAoGCCqGSIb3DQIFMAsGCSqGSIb3DQEBAQSBgFuVRSqhSB7DO6C6TcZXRFq1pbJCeMzkAE7ANGyOMZmtSFbO8L0IqoseDwiNxHifDevlGLDhDl20NHuuk98isuNori4jRs0IcHMNcixYw73bi+Z9v0QarTqyc2DJtMQ5EBulbDOky+dHoz9uk6Sb1x4SS8iMd61CT0+RAae4fbIW";
			//certificate
			String cer = "MIICxTCCAi6gAwIBAgIGIAMSIhJYMA0GCSqGSIb3DQEBBAUAMHIxCzAJBgNVBAYTAkNOMQwwCgYDVQQKEwNNSUkxDTALBgNVBAsTBENDSVQxEDAOBgNVBAgTB0JlaWppbmcxETAPBgNVBAMTCENDSVRST09UMRAwDgYDVQQHEwdCZWlqaW5nMQ8wDQYDVQQREwYxMDAwODMwHhcNMDMxMjIzMDMwMTA4WhcNMTMxMjIzMDMwMTA4WjBdMQswCQYDVQQGEwJDTjERMA8GA1UEChMIbmV0dmlyc3QxDjAMBgNVBAsTBWJqYmJuMRAwDgYDVQQIEwdCZWlKaW5nMRkwFwYDVQQDExBuZXR2aXJzdF9iZWlqaW5nMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDE7foWEDhlaEDGk1txxA2G8iYwTo+4flG8azKG/O6lvArkrcBCZGhjPZR+vCgaIXchrfnkqIdP9E7zbYK83phRoiC3JrekOvZL2BnSgoiqla2fdca+UJES2/cRiAhnqT5RDiffZJKnzg+iK5KfcV5TSr7z4Oz9ZtiUq25/ovUG9wIDAQABo3sweTALBgNVHQ8EBAMCAfYwDwYDVR0TAQH/BAUwAwEB/zBZBgNVHSUEUjBQBggrBgEFBQcDAQYIKwYBBQUHAwIGCCsGAQUFBwMDBggrBgEFBQcDBQYIKwYBBQUHAwYGCCsGAQUFBwMHBggrBgEFBQcDCAYIKwYBBQUHAwkwDQYJKoZIhvcNAQEEBQADgYEAQQZBtzDkTrq3b1u7t7u9I43UuQC/uHuW8sVQFQTzdnHZnMYuBzNiDR1jkWkdBagRvCxHdhA6dWe3/muxeesWycKAouLRFVRprNi836CYohbLUMuGXrktFmYFVfTRllIBKpj//QWBD+PnR7pZc9Ov6CaAT7JGLe27No6fdgictrc=";
			byte[] cert2 = Base64.decode(cer);
			ArrayList certArray = new ArrayList(1);
			// specialverify takes a list of certificate byte arrays, so the single decoded
			// certificate is put in a one-element list. The signed message is passed as the bytes
			// of its Base64 text, not as decoded bytes.
			certArray.add(cert2);
			/*
			 * verify
			 */
			boolean flag = PKCS7Tool.specialverify(signContent.getBytes(), certArray, "SOFT");
			System.out.println(flag);
			
			/*
			 * sign
			 */
			
			java.io.FileInputStream reader = new java.io.FileInputStream("c:/测试/demo/platprivate.key");
			// The buffer is sized from available() and filled by a single read call.
			int keysize = reader.available();
			byte[] keydata = new byte[keysize];
			reader.read(keydata);
			reader.close();
			// The raw file bytes go through symCrypto with mode 1283, the password bytes and true,
			// and the result replaces keydata before it reaches Key.
			keydata = CAUtility.symCrypto(1283,"12345678".getBytes(),true,keydata, null);
			reader = new java.io.FileInputStream("c:/测试/demo/platcert.crt");
			int certsize = reader.available();
			byte[] cert = new byte[certsize];
			reader.read(cert);
			reader.close();
			// certStr is only printed; the raw cert bytes, not this text, are what Key and sign
			// receive.
			String certStr=new String(Base64.encode(cert));
			
			System.out.println("certStr =" + certStr);
			RSAKey key = Key(keydata,cert);
			// The returned signature bytes are Base64-encoded only for printing.
			byte[] signdata = PKCS7Tool.sign("MD5_WITH_RSA", "sssfdsf".getBytes(),key, cert, "SOFT", true, false);
			System.out.println(new String(Base64.encode(signdata)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	// Builds an RSAKey that holds the certificate and the private key produced by decrypting
	// keydata with "SDBI" under a PasswordKey. That PasswordKey carries the same password already
	// used for symCrypto. The factory is reset and invoked again with "SOFT" before getInstance,
	// so decrypt runs on a newly selected provider.
	private static RSAKey Key(byte[] keydata,byte[] cert) throws CryptionException, Exception {
		RSAKey key = new RSAKey();
		key.setCert(cert);
		PasswordKey key2 = new PasswordKey();
		key2.setPassword("12345678");
		CryptionFactory.restfactory();
		CryptionFactory.invoke("SOFT");
		byte[] privatekey = CryptionFactory.getInstance().decrypt("SDBI", key2, keydata);
		key.setPrivatekey(privatekey, null);
		return key;
	}
}
