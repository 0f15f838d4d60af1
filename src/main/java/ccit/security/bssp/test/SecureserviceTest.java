/*
 * Builds a token from a test certificate and then tries to recover it with a server key.
 * getKeybagserver parses the certificate, passes the bytes of the instance field symkey through
 * CAUtility.cryption with the certificate's public key, and returns the result as Base64 text.
 * main then hands that text, together with the bytes of a Base64 key string, back to cryption with
 * the boolean flag set to false, and prints the output.
 */
package ccit.security.bssp.test;

import ccit.security.bssp.CAUtility;
import ccit.security.bssp.bean.CERT_INFO;
import ccit.security.bssp.ex.CrypException;

import org.bouncycastle.util.encoders.Base64;

public class SecureserviceTest
{
    /**
     * Its bytes are the payload for cryption. Eight ASCII digits give 8 bytes under any
     * ASCII-compatible default charset.
     */
    private String symkey = "12345678";

    /**
     * Returns null whenever any step fails. An Exception prints its stack trace, while any other
     * Throwable is swallowed with no output.
     */
    public String getKeybagserver()
    {
        String param = null;
        try
        {
        	//测试证书
            String cert = "MIIC6jCCAlOgAwIBAgICRKYwDQYJKoZIhvcNAQEFBQAwazELMAkGA1UEBhMCQ04x" +
            "EDAOBgNVBAgMB2JlaWppbmcxEDAOBgNVBAcMB2JlaWppbmcxDTALBgNVBAoMBENDSVQx" +
            "FzAVBgNVBAsMDnNlY3VyaXR5IGRlcHQuMRAwDgYDVQQDDAdDQ0lUIENBMB4XDTA3MDMx" +
            "NDAxMjEyM1oXDTE3MDMxNDAxMjEyM1owHjEPMA0GA1UEAwwGc2VydmVyMQswCQYDVQQG" +
            "EwJDTjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA7KfhkhC4eKjjAuu6/rML4AaQ" +
            "67OljFbdo5hi0APRaAEsQjVZL2WjvU7Vn1pSbszlUSjTnErwHjEjsa3Iz3YHjOZIMIWH" +
            "4TqyJom+Tp9MUxarwi1/5ME0Fd7KIeWA9B2EQf23KtsZY0sMzOYw3zEf1a3q381sq1fi" +
            "UeYG6Cqwh5sCAwEAAaOB6TCB5jAOBgNVHQ8BAf8EBAMCBPAwOgYDVR0fBDMwMTAvoC2g" + 
            "K4YpaHR0cDovL3d3dy5jY2l0LmNvbS5jbi9idXNpbmVzc2NhL2NybC5jcmwwSwYIKwYB" +
            "BQUHAQEEPzA9MDsGCCsGAQUFBzABhi9odHRwOi8vd3d3LmNjaXQuY29tLmNuL2J1c2lu" +
            "ZXNzY2Evb2NzcHJlc3BvbmRlcjBLBgNVHSAERDBCMEAGBCoDBAUwODA2BggrBgEFBQcC" +
        	"ARYqaHR0cDovL3d3dy5jY2l0LmNvbS5jbi9idXNpbmVzc2NhL2Nwcy5odG1sMA0GCSqG" +
        	"SIb3DQEBBQUAA4GBACQ0mf2rcYQYKbLAVOpXmdciNrJjJqwA8tbX3HoEbbSCw1K43aiL" +
        	"VJWi43YuJNDaPxbIA/JNi84dSF5ChaRvjhWu3M2QljzVeZAYWN2659WF194AQp9BAQk8" +
        	"cxYI2w41KirwjuqJRjPCkRtazErxPPBzGQzxNRGVWod6RI132EwC";
            

            // The Base64 text is passed as raw string bytes without decoding, so getCertInfo
            // receives the encoded form.
            CERT_INFO certinfo = CAUtility.getCertInfo(cert.getBytes());
            // This call uses mode 1 and the flag true with the certificate's public key. main
            // repeats mode 1 with the flag false and the server key.
            byte[] paramb = CAUtility.cryption(1, certinfo.getPublicKey(), true, symkey.getBytes());
            // Base64-encodes the binary result so it can be carried as a String and printed.
            paramb = Base64.encode(paramb);
            param = new String(paramb);
            System.out.println(param);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        catch (Throwable e)
        {
        }

        return param;

    }

    public static void main(String[] args)
    {
        SecureserviceTest test = new SecureserviceTest();
        // If getKeybagserver returned null, keybagserver.getBytes() below throws
        // NullPointerException. The catch in this method only handles CrypException.
        String keybagserver = test.getKeybagserver();      //生成密钥token
        
        //服务端私钥
        String serverkey = "MIICXAIBAAKBgQDsp+GSELh4qOMC67r+swvgBpDrk8XFQw0zzISCR9ZbOMsTUSlwJyM8SfQbVnBczKSFWTYfInAiTNLynnnNirqR1ljhoZgaAeCqsk7Ak8cBBdvJLV/ftYOL2zah7PJ9HHMZ/uac3lseVccU7pIsSS/NveacwUmoH+SS1ucqAtEUexWDCLIZSuMNItYygsAZJb9jmzSUuCqh+AAdqG/0ZxzdPACgRoOB5fVXuOF/Y/TaygXvLMKYNNgFCEi+g3LnKqmlD8NVZYAMXZlwEcKi9i7BT4pWXj5kaHhCqGlotAFjphsbWZLtegHtHLsg5M1LwL3PyJAj1mJgPCyQJjF0t3kuh17jWwHi94IEZDQ3kWjIybPLMswIyZxddMEOi3Ky3cTf+V+VNl66NL+nYZZHqb1VjihXjIbSHG4bvLA5VbxdfRKuCIP/xbApspXjMcPH35Yw9x0F/dflKr0Xo2HyIn95tHcpRX/GgE1OT0ZzJUfdKotYFdrgipLx0QS09ZgK5dduG3BgJWfXemZsLiBLxDOMZT21Y64sKBdHKKWowyiVeGscHsI0W3ZqVc4xIQRbPAnsiGJxTHgUjw9klfdDAhhsVdUtcFkvsP9e3fH4V4SdhWGPJNG9sNuPG/P3NOFZS5hlAfP+MbR0h4eGnH41bUlhcPaBgaX5hEAr7+MNP7hh3SzvDrmKST+Bq3TDpQDErSw54mIJVGvv01B2OpCV7bivsaGJjQQ1UgnE8ebGyPzsh0tthKd2GJoKNTh0+lKwLr8wKLwRj2ZErf9P0+hridOpCoc3Jtd=";
        try
        {
        	// This local symkey shadows the instance field. The key and the token are both passed
        	// as the bytes of their Base64 text, not as decoded binary.
        	byte[] symkey = CAUtility.cryption(1, serverkey.getBytes(), false, keybagserver.getBytes());
        	System.out.println(new String(symkey));
        }
        catch(CrypException e)
        {
        	  e.printStackTrace();
        }
    }

}
