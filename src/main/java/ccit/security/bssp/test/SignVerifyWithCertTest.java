/*
 * Runs CAUtility.verifyWithCert over a fixed certificate, data and signature set, and prints each
 * returned int flag. The first call decodes both the certificate and the signature from Base64.
 * The next two pass the Base64 text bytes as they are. A final check reads a certificate file,
 * Base64-encodes it so it matches the text form of the later calls, and verifies a signature over
 * a fixed 11-character string.
 */
package ccit.security.bssp.test;

import ccit.security.bssp.CAUtility;
import ccit.security.bssp.ex.CrypException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.bouncycastle.util.encoders.Base64;

public class SignVerifyWithCertTest
{

    public static void main(String[] args)
    {  
    	//测试证书
        byte[] cert = ("MIIC8DCCAdigAwIBAgICHkUwDQYJKoZIhvcNAQEFBQAwZjELMAkGA1UEBhMCQ04x" +
        		"KzApBgNVBAoMIkNISU5BIFNFQ1RSVVNUIENPUlBPUkFUSU9OIExJTUlURUQxDjAM" +
        		"BgNVBAsMBUlQQVNTMRowGAYDVQQDDBFDTkMgSVBBU1MgVVNFUiBDQTAeFw0wODA4" +
        		"MjAwODU4MzNaFw0xODA4MjAwODU4MzNaMDIxCzAJBgNVBAYTAkNOMQwwCgYDVQQK" +
        		"DANDTkMxFTATBgNVBAMMDEFaVzAwMDAwMDgwMTCBnzANBgkqhkiG9w0BAQEFAAOB" +
        		"jQAwgYkCgYEAvEjib47hMF/0/Htyh0sW0AUDEIainkSubUI1mHNN9mpT1NYniIr3" +
        		"OsJO4B+T3susiFPPg6KJvLiw9JehAvD6YHQobtjTklbcmK5FiIVtbLqS/CpeJ/aG" +
        		"Y+pW/ylV9nFJsXf4+xBpRBb9pmkLVPWVCAixqXVwo70/JEw/AVa8Q+sCAwEAAaNg" +
        		"MF4wCwYDVR0PBAQDAgTwMBMGA1UdJQQMMAoGCCsGAQUFBwMBMAkGA1UdEwQCMAAw" +
        		"EQYKKwYBBAGpQ2QCAQQDEwE0MBwGCisGAQQBqUNkBQkEDhMMQVpXMDAwMDAwODAx" +
        		"MA0GCSqGSIb3DQEBBQUAA4IBAQCF/2zTvXLjhqOQA1v83lNZfKKwOMwzjhyI453S" +
        		"Dd20OSNQYZVdZfBAPDzjRmsrgONFJamgP9/7E9e3MeCxt5fPClcly411ViTGo8Eo" +
        		"8zkdcEQW37WGkbeRnHZ75Js26+FrW8O6l3JwGt3+DYpShbhhczWMwSJRyNYXoFf9" +
        		"1prWtsFCik6jBgr7jByEzMclxel77Ras7YN+tkJ2xIExz/ZmerIDDiSF2IW34tFG" +
        		"tkxOxVmL1X1rrtGfSX5bbPNam7qa92d/TFm9aNZzsM+/ocUZCAumCgMwC7iLshhW" +
        		"aCjAUQ8ojcuG+dxdWIFaV4n1bgjCSTTlYgfycUU3kUD/OuET").getBytes();

        // The input data is passed as the bytes of this Base64 text in every call and is never
        // decoded.
        byte[] indata = ("AAACAQAAAHBd7ctrd/Wmw2EZ76st+ka1pxmBr1vWegu1jPVapw6g8VPfYhlRuvspVj" +
        		"kiMYl6t6wOnlrSzhIaKVdB+8XIitgfo76sijF1vZI8UqP5LBFBzZBPYONJP+n83C" +
        		"DytZXuCQw52gKRdT9oIfCRe5Bs91QTAAAAgDgdqqfQlzX1XhPfMIZQchWv9EcOcO" +
        		"VT0VmgNdhLHKhOnQF2JkQKVpFAFf668J3miz2YK/0t6RJwWzQ7HuAtLF6eIAv5CU" +
        		"VrLOXJKkHdg3MZwTCL9f2Rmu29T/N1Ywso3pS2XTPj0yexdwHDfiUq4fR1UGptR9" +
        		"+Hy8bE7bKBXht4").getBytes();      

        try
        {
            byte[] sdCA_MD2WITHRSA = ("Fq5ASUQUm6Vp6SJa9UwzVnR2UBGITBTq1j2M/o91fL81lrpi3ClK+M9npR6losWm" +
            		"QHB51i7CkpCE2j1y7P/JQhQp1g9Up9YcFmftRs3WoXMmITu/usTDALD0SHLvAFyn" +
            		"bWI5rYxsiws2suOGI2c1Ki/8ni9hjFPsZROEk8podZM=").getBytes();
            
            // This is the only call that decodes cert and the signature first. It uses algorithm
            // code 259, the same code as the third call.
            int flagCA_MD2WITHRSA = CAUtility.verifyWithCert(259, Base64.decode(cert), indata, Base64.decode(sdCA_MD2WITHRSA));
            System.out.println("flag CA_MD2WITHRSA :" + flagCA_MD2WITHRSA);

            byte[] sdCA_MD5WITHRSA = ("NXhh4G9FFTkCuDoekJf/t889X8MJA+RR+LDXia1x1FnriyUKQfss9IZUKpV6hc1W" +
            		"3Xoc3eq6uC7emRg7/a+zVp33+hCrUePD1t7A+MmrcmPKXF4W2Ac/Bqr/y9098ogs" +
            		"U79yyd9/IPS0O2lJ+yEiOU4iHHnbKjaQ2ejDMQzrtUY=").getBytes();
            // Unlike the call above, the certificate and signature go in as Base64 text bytes, not
            // decoded binary.
            int flagCA_MD5WITHRSA = CAUtility.verifyWithCert(258, cert, indata, sdCA_MD5WITHRSA);
            System.out.println("flag CA_MD5WITHRSA :" + flagCA_MD5WITHRSA);

            byte[] sdCA_SHA1WITHRSA = ("SVT/XPxjQMKempl9db2x8WzunMsPnqvikCl8imFxgKbzxOIZYfo2UmlTVplDK836" +
            		"uMzC65jdY/qMqCgUblV0SFiWyqWzlMh5U1LswTTxNFRKfClfqE+FGkmDZhIOVG8L" +
            		"STT8JunDJWVhwj1LoYe/HelNB6v4QU/72KoBFTIZswc=").getBytes();
            int flagCA_SHA1WITHRSA = CAUtility.verifyWithCert(259, cert, indata, sdCA_SHA1WITHRSA);
            System.out.println("flag CA_SHA1WITHRSA :" + flagCA_SHA1WITHRSA);    
            
          byte[] cert2= null;
          
          // A separate try handles file errors, so a missing file only prints a trace and
          // execution continues with cert2 still null.
          try{
          int fLength = 0;
          FileInputStream fis = new FileInputStream("c:/cert.der");
        	// available() sizes the buffer, and a single read then fills it from offset 0.
        	fLength =fis.available();

          cert2 = new byte[fLength];
          fis.read(cert2, 0, fLength);
          
          }catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
          
          // The DER bytes are re-encoded to Base64 so that cert2 has the same text form as cert in
          // the second and third calls.
          cert2 =Base64.encode(cert2);
          
            // The data is the 11 ASCII bytes of the literal, and the signature is passed as Base64
            // text bytes.
            int test = CAUtility.verifyWithCert(259, cert2, "13800000000".getBytes(), ("aLfYmjVIUyywQjywz6bnrlsE0WiSsO1+Chz5pGpjVQwF7BwBYIj1BKVqS3bKY" +
            		"hNMnL1EW1o4TZAIYH/zkdkZzlLlX0TA3zL4kapiQa7iyLJKn8ooQq4Y1XoVXTN1iO" +
            		"TJxeOiyBDtAnsPKTt2UKz7mvDUb06CsO/Ng9SKUPzt5JQ=").getBytes());
            System.out.println("test :" + test);    
        }
        catch (CrypException e)
        {
            e.printStackTrace();
        }

    }

}
