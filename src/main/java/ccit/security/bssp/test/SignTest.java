/*
 * Signs the four bytes of "1234" three times with one key, using algorithm codes 257, 258 and 259,
 * and prints each signature as Base64 text. The key is the byte form of a Base64 string, passed to
 * CAUtility.sign without decoding.
 */
package ccit.security.bssp.test;

import ccit.security.bssp.CAUtility;
import ccit.security.bssp.ex.CrypException;

public class SignTest
{

    public static void main(String[] args)
    {
        //测试密钥
        byte[] privateKey = ("MIIHDEHMMOWLcBVyeWumIo5zMzUklufV7FLc7sUQVw2fDjww+E6LcPcr7oznOCRCRYaD" +
        		"4SjSClm4T/KX0dul5XCrNgGuKWe2OgZA15yYYqk6F5bRr4gfumqxyp4J5aWMhdmBLGfv" +
        		"to+esSxAGLlA7aJUcMe+hweRvZ1LSsJOcE4YD4BBTIOOmLeYokXWDHRWRdUAYJU/E9cE" +
        		"Q3MY4m6JNDaU15C9mk1rm8Nk0vY0zQ5i1MuUvAgFpxl1wghJxE0v5LB5ZLguak9k5Cvx" +
        		"o7AunldQ2ZANInREy02scAiaXhnOOD1yLS7LET3AteF+jrjaxCSSwOsRX6cYAJh0g++b" +
        		"11/9ElNfvSou1BkgndNG6cvc4F3VNbFK2XoUTEDS6Ho9TrhGJKjJJgse+idA9DgS02gg" +
        		"HVmLdSTz8CH+UByr1V435xaBvscbGJmJq4pvjXYu9P8GRk6NWMPMLVhgcodj04HP/QzRc" +
        		"YYIriFeHqFUg4tz7y5c78vDUmiCR10r5VAAPPZqcmKrcMxqK1ZA4SAnOnWtN4KY8A0QC" +
        		"ycCPX8XAfFlTvjI+6OAkElkb8CT5e/9YoGuoudaZvq8NYa/bnL9bI1r9JBAiaGBi9BvU" +
        		"/l7aOOpZa7k3TdzIgBhczPVLENfL7yUaHMwA8U+0HliWUMObqUuzN2Jl2Y6lmgBGtWr2" +
        		"VcKAJMvhzVVwxH6CJBZ6WScbzJXJlK8/T2MuJ7H++kZLTRWfPvIy1nlrJM66UZbslrx" +
        		"9g1XKKBqh+PNqzc5FMyHIoKsfY+5IsDg79pAvjjF0Hbt5Y/J/oi1M9wSdv0eMbEX").getBytes();

        //测试数据
        byte[] indata = "1234".getBytes();

        try
        {
            // The three calls share one try block. If one throws CrypException, the later
            // signatures are never produced or printed.
            byte[] signData_MD2WITHRSA = CAUtility.sign(257, privateKey, indata);
            // base64Encode turns the binary signature into printable bytes, and new String uses
            // the platform default charset to show them.
            System.out.println("signData CA_MD2WITHRSA:" + new String(CAUtility.base64Encode(signData_MD2WITHRSA)));
            byte[] signDataCA_MD5WITHRSA = CAUtility.sign(258, privateKey, indata);
            System.out.println("signData CA_MD5WITHRSA:" + new String(CAUtility.base64Encode(signDataCA_MD5WITHRSA)));
            byte[] signDataCA_SHA1WITHRSA = CAUtility.sign(259, privateKey, indata);
            System.out.println("signData CA_SHA1WITHRSA:" + new String(CAUtility.base64Encode(signDataCA_SHA1WITHRSA)));

        }
        catch (CrypException e)
        {
            e.printStackTrace();
        }

    }

}
