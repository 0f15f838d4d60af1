/*
 * Runs one sequence of CAUtility calls in order, printing each result: digests, random strings,
 * signing and verification, asymmetric and symmetric round trips, certificate checks against a
 * root certificate and a CRL, digital envelopes, certificate fields and a private extension, a
 * MAC, Base64, and PKCS#7 envelopes and signatures. The generated key pair, hash1, ret, flag and
 * list are shared by later steps, so they must be set before the steps that read them. Some steps
 * catch their own exceptions and carry on. A CCITSecurityException or CrypException thrown outside
 * those blocks jumps to the outer catch and skips every remaining step. The static helpers read a
 * whole file into memory and convert between byte arrays and Base64 strings, singly or as lists.
 */
package ccit.security.bssp.test;

import ccit.security.bssp.CAUtility;
import ccit.security.bssp.ZWSignVerify;
import ccit.security.bssp.bean.CERT_INFO;
import ccit.security.bssp.bean.DecP7SignOutInfo;
import ccit.security.bssp.bean.RSAKeyPair;
import ccit.security.bssp.ex.CCITSecurityException;
import ccit.security.bssp.ex.CrypException;
import ccit.security.bssp.util.DERToObj;
import ccit.security.bssp.util.MiscTools;
import ccit.security.bssp.util.P7Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;

public class RenZhengTest {
    public static void main(String[] args) {
        try {
            // The key pair is generated once, and its DER-encoded private and public keys are
            // reused later by the asymmetric round trip and the public/private-key envelope.
            RSAKeyPair rsaKeyPair = CAUtility.generateRSAKeyPair(1024);
            byte[] prikey = rsaKeyPair.getPrikeyDERString();
            byte[] pubkey = rsaKeyPair.getPubkeyDERString();

            String string1 = "待摘要的数据1";
            // The integer selects the digest algorithm inside CAUtility, and both strings use the
            // same code, so the two results can be compared. hash1 is also the payload for the
            // later encryption, envelope and MAC steps.
            byte[] hash1 = CAUtility.digest(string1.getBytes(),
                                            1027);

            String string2 = "待摘要的数据2";
            byte[] hash2 = CAUtility.digest(string2.getBytes(),
                                            1027);

            boolean flag = false;
            // Arrays.equals compares the contents of the arrays element by element; == would only
            // compare the array references.
            flag = Arrays.equals(hash1, hash2);
            System.out.println("两个摘要比较:" + flag);
//Random
            String randomAscii = CAUtility.generateRandomAscii(10);
            System.out.println("随机ascii字符序列:" + randomAscii);
            String randomN = CAUtility.generateRandomNumeric(10);
            System.out.println("随机数字字符序列:" + randomN);
            String randomAlp = CAUtility.generateRandomAlphabetic(10);
            System.out.println("随机字母字符序列:" + randomAlp);
            String randomAlpN = CAUtility.generateRandomAlphanumeric(10);
            System.out.println("随机字母与数字混合字符序列:" + randomAlpN);




//签名 验证签名
            String userCert = "MIIDBzCCAe+gAwIBAgIRAIbc1QEr6yXTkwR2dLiGQ+YwDQYJKoZIhvcNAQEFBQAwaDELMAkGA1UEBhMCQ04xDTALBgNVBAoMBGNjaXQxEDAOBgNVBAMMB2NhZ3JvdXAxFDASBgNVBAsMC2RldmVsb3BtZW50MRAwDgYDVQQHDAdoYWlkaWFuMRAwDgYDVQQIDAdiZWlqaW5nMB4XDTA3MTEyMzA1Mzg1MVoXDTA4MTEyMzA1Mzg1MVowfjELMAkGA1UEBhMCQ04xHDAaBgkqhkiG9w0BCQEWDTExMUBnbWFpbC5jb20xCzAJBgNVBAgMAkhCMQ0wCwYDVQQKDARjY2l0MRAwDgYDVQQLDAdkZXZlbG9wMSMwIQYDVQQDDBowNTAwMDAwMDAwMDAwMDAwMDAwMDAwMDEzMzCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAxbnst1jKUZkhDmi46/wsVrUdjUIcMrrJeO3O8+uT1gWTdffHv3VKweXRgUoAeTHDs546zlNeoT8jEVFPzcsDAInTQhA63WXcK9Z38eu38tABFP5+yB2dlmOxTpoipoQf2JLCgZErfQKG/+UA2+FBcVcQyik4BNI9PFGH8IADyWMCAwEAAaMaMBgwCwYDVR0PBAQDAgEGMAkGA1UdEwQCMAAwDQYJKoZIhvcNAQEFBQADggEBAKo3XXN2eqUDlHoNGgU2W6EvEypnIrU42TMS2QJPXgXqUJIZSbYF1QWyMpBRFrWftk6zBHf+zTCgVfOF1uBL5y3YUT82JCHVe2UxW3v7G34LnX5pzArC1BinlyhGdBzmPMKA8U1C8JP0RXO7kA//NaOmKd4oE+cEPvjO6I01qzmHw0ipsA/pyHhl4Ll+jBW+7LpGx0T34I0JOM8Z8Uvkg7TtLd2VjZvmWeLmS0TAzdk46b1JyzL0WlMGdWf1gFE2zhFm4zqdN+eG6fnDI6XvkdP1qJVzNR7bmk7zWgQF6VsQCOskfuF4UxXJ6D0puDME2T9NjVQZVww9PrLeKs6QYws=";
            String userPrivateKey = "MIICXAIBAAKBgQDFuey3WMpRmSEOaLjr/CxWtR2NPefxlbj84j9z86JTVME134e/yBiI8iRMYeA6GqOgkmbQU25nAnFHHI/XpcZLysHWUEjdIpsp3uno57hv5YRM/u6HAB1BM6JPlkGvpR/FyiXAdYc9Mkd/3VAu1GZpLzZVGJwO8l40ZHpmuMLGYjNLFELCGzLIZeHb0+kdKFidWBnPx96HnXQNQNs+xjn3apCFtfp9nz+52Iov4IDypeuY/N08qPxBMx0/yHQk9Mid5ENY8+Wpdoqw+SD9VX3XCgHgMIfgpZKW6GzKEi7ERpEqDCQjkzf8llnnknw5ntems4cQY8CRgL72u+ZE9IpcwW4qh9KgSiGHGBW+QcD3FXzmBziu97nxpgiCwBkbhg8kd20M7QEXrKp3QQyHGyip7C3LBHgeuodq6DU7IYfu/gynscup8LKqSoW5TbQLz6AIneiP15Uc/tBjkZezNRc4QCKbCVTNl1F/VZr06BFtuo6gwvp5MG3bpH1SegFPR4gwvT+LGOHYaEsSgmOAfoERUFOUGvEv8pilEBBUrww6K7/ATEBGfJSa5atj81Xj2bJHuYdZaHCDeiZ8C8xyHbWnlLuohIH6jXIhtHKxMxHypYERPGjXTKKq1uZ510FbE5iMAgHzNHvKaU+CTumVDQGU2BnctxH++yWR3Cv/SVT0PX9u+0f0mwg0v0HoppABF4pEWAxLRWzN5MpjvONO++7GWu9ZJKnYsTQHABd7BJqAeJiSS4iN7YlAOQqn31tQI4UJxgX8IvGcvpBEqUXjxwTRJxB/hEN=";

            String plain = "明文值";
            // If sign throws, the catch only prints the error, so signData keeps this null and is
            // still passed to verifyWithCert below.
            byte[] signData = null;

            try {
                // The key and the certificate are passed as the bytes of their text form, not as
                // decoded DER. The same algorithm code is used later for the PKCS#7 signatures.
                signData = CAUtility.sign(
                        259,
                        userPrivateKey.getBytes(),
                        plain.getBytes());
            } catch (CrypException ex) {
                ex.printStackTrace();
                System.out.println("签名异常");
            }

            // 111 is a non-zero starting value, so a verification that throws is reported as a
            // failure, because only a returned 0 counts as success.
            int ret = 111;
            try {
                ret = CAUtility.verifyWithCert(
                        259,
                        userCert.getBytes(), plain.getBytes(),
                        signData);
            } catch (CrypException ex) {
                ex.printStackTrace();
                System.out.println("验证签名异常");
            }
            if (ret == 0) {
                System.out.println("验证签名成功");
            } else {
                System.out.println("验证签名失败");
            }

            // 非对称 加解密
            byte[] cryData = CAUtility.cryption(1,
                                                pubkey,
                                                true, hash1);
            byte[] srcCryData = CAUtility.cryption(1,
                                                   prikey, false, cryData);
            flag = false;
            flag = Arrays.equals(hash1, srcCryData);
            System.out.println("非对称 加密原文和解密值是否相同:" + flag);

            // This prints the size of hash1, the data the symmetric step below encrypts.
            System.out.println(hash1.length);
//加解密 对称
            byte[] symData = CAUtility.symCrypto(
                    1281,
                    "123456789".getBytes(), true, hash1, null);

            System.out.println("-------:" + ZWSignVerify.printHexString(symData));

            byte[] srcsymData = CAUtility.symCrypto(1281, "123456789".getBytes(),
                                                    false, symData, null);
            // The decrypted bytes are digest output, so they are decoded as text with the platform
            // charset only for display; the real check is the Arrays.equals below.
            System.out.println(new String(srcsymData));
            flag = false;
            flag = Arrays.equals(hash1, srcsymData);
            System.out.println("对称 加密原文和解密值是否相同:" + flag);
//证书验证
            String userCert2 = "MIIDFDCCAn2gAwIBAgIDIDsTMA0GCSqGSIb3DQEBBQUAMHAxCzAJBgNVBAYTAkNOMQ4wDAYDVQQIDAVqaWxpbjESMBAGA1UEBwwJY2hhbmdjaHVuMQwwCgYDVQQKDANDTkMxDjAMBgNVBAsMBUNOQ0NBMR8wHQYDVQQDDBZDSElOQSBORVRDT00gQ0xBU1MxIENBMB4XDTA4MDMwNzA2NDMzN1oXDTA5MDMwNzA2NDMzN1owSDELMAkGA1UEBhMCQ04xEjAQBgNVBAgMCem7kem+meaxnzESMBAGA1UEBwwJ5ZOI5bCU5ruoMREwDwYDVQQDDAh0ZXh0aGxqMTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAvhgMGPidb5iBbQnKDNscYUktjVhxP6ZyGldF9E8JV2s0Ob3SMKmhf/xCBBkeamh6OHOqf8pfEEiQVz9+XPa1W2Imuu3y1HmKCsX1AGKIyUpQkKVc4jLEnry8BWnS9TIR3TykBQ/1SD97VwQEDpf60oDjLtgjC8bGMQEVQ7NIUTUCAwEAAaOB4zCB4DAOBgNVHQ8BAf8EBAMCBPAwNAYDVR0fBC0wKzApoCegJYYjaHR0cDovLzYxLjEzOC4xNDIuMjIvZG93bmxvYWQvMS5jcmwwSwYIKwYBBQUHAQEEPzA9MDsGCCsGAQUFBzABhi9odHRwOi8vd3d3LmNjaXQuY29tLmNuL2J1c2luZXNzY2Evb2NzcHJlc3BvbmRlcjBLBgNVHSAERDBCMEAGBCoDBAUwODA2BggrBgEFBQcCARYqaHR0cDovL3d3dy5jY2l0LmNvbS5jbi9idXNpbmVzc2NhL2Nwcy5odG1sMA0GCSqGSIb3DQEBBQUAA4GBAJvwzX7ATMEOmaORFiaUaBuAk45NQ4mEgL2x0/q4EDoUsccivA5cNHkJpl+75tWuy7tpR+6T7E0Fsge/tTvFwd23v5Vq0SF3eTakTEhmI17i2PkrT8IPy/1axw74DboNNBI5dk0wRhhs3gVW3XYs4gIH1q9doQMCdHLewK9sXDo1";
            // If the root certificate file can't be read, the IOException is only printed, and
            // verifyCert still receives null as the root.
            byte[] personalcertRoot = null;
            try {
                personalcertRoot = RenZhengTest.
                                   getBytesFromFile(new File("c:/personalcerti.cer"));
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            try {
                // ret is reused from the signature check. The catch sets it to 1 so that an
                // exception takes the failure branch.
                ret = CAUtility.verifyCert(userCert2.getBytes(),
                                           personalcertRoot);
            } catch (CrypException ex1) {
                ex1.printStackTrace();
                ret = 1;
            }
            if (ret == 0) {
//验证通过
                System.out.println("使用根证书验证用户证书有效性：成功");
            } else {
                System.out.println("使用根证书验证用户证书有效性：失败");
            }
//根据CRL验证用户证书有效性
            byte[] crl = null;
            try {
                // Reading the CRL and checking against it share one try. An IOException skips the
                // check, and any CCITSecurityException is reported with the expired-CRL message.
                crl = RenZhengTest.getBytesFromFile(new File("c:/1.crl"));
                boolean a = CAUtility.verifyCertificateByCrl(userCert2.getBytes(),
                        crl);
                System.out.println("根据CRL验证证书有效性：" + a);
            } catch (IOException ex2) {
                ex2.printStackTrace();
            } catch (CCITSecurityException ex1) {
                ex1.printStackTrace();
                System.out.println("CRL is not in period of validity!:crl列表过期");
            }
//数字信封
// 用户证书加密 用户私钥解密
            byte[] envelop = CAUtility.sealEnvelopWithCert(514,
                    userCert.getBytes(), hash1);
            byte[] envelopSrc = CAUtility.openEnvelop(514,
                    userPrivateKey.getBytes(), envelop);
            flag = false;
            flag = Arrays.equals(hash1, envelopSrc);
            System.out.println("数字信封(证书) 原文和解数字信封值是否相同:" + flag);
// 公钥 私钥 加密 解密 数字信封
            byte[] envelop2 = CAUtility.sealEnvelop(
                    514,
                    pubkey, hash1);
            byte[] envelopSrc2 = CAUtility.openEnvelop(
                    514,
                    prikey, envelop2);
            flag = false;
            flag = Arrays.equals(hash1, envelopSrc2);
            System.out.println("数字信封(公私钥) 原文和解数字信封值是否相同:" + flag);

//证书信息
            CERT_INFO certInfo = CAUtility.getCertInfo(userCert2.getBytes());
            System.out.println(certInfo.getIssuerDN());
            System.out.println(certInfo.getNotAfter());
            System.out.println(certInfo.getNotBefore());
            System.out.println(certInfo.getPublicKey());
            System.out.println(certInfo.getPublicKeyLen());
            System.out.println(certInfo.getSerialNumber());
            System.out.println("证书主题:" + certInfo.getSubjectDN());

// 证书扩展项
            String userCert3 = "MIIDQTCCAqqgAwIBAgIDHNqXMA0GCSqGSIb3DQEBBQUAMHAxCzAJBgNVBAYTAkNOMQ4wDAYDVQQIDAVqaWxpbjESMBAGA1UEBwwJY2hhbmdjaHVuMQwwCgYDVQQKDANDTkMxDjAMBgNVBAsMBUNOQ0NBMR8wHQYDVQQDDBZDSElOQSBORVRDT00gQ0xBU1MyIENBMB4XDTA4MDEwNjA1NTcxMVoXDTEzMDEwNjA1NTcxMVowPTELMAkGA1UEBhMCQ04xDzANBgNVBAgMBuaxn+iLjzENMAsGA1UEBwwEV1VYSTEOMAwGA1UEAwwFVEVTVDMwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMsc5+8ZIQbvBcMR4bfLWkmT009dUHFUPwn1hQZeOeD48ltYpHrg8ogFtWQhVxv/mMvdKT6DPleNppvlAF9g+BtYwRJkFSjJ8uE5SegWw36hiUYfrn/+OEo1YzPSqRnouuopwIoocTgmdLmuwLsZDlKN8BvdY/7UjdypKvJDCGiPAgMBAAGjggEaMIIBFjAOBgNVHQ8BAf8EBAMCBPAwOgYDVR0fBDMwMTAvoC2gK4YpaHR0cDovL3d3dy5jY2l0LmNvbS5jbi9idXNpbmVzc2NhL2NybC5jcmwwSwYIKwYBBQUHAQEEPzA9MDsGCCsGAQUFBzABhi9odHRwOi8vd3d3LmNjaXQuY29tLmNuL2J1c2luZXNzY2Evb2NzcHJlc3BvbmRlcjAWBgorBgEEAalDZAUCBAgWBmYxMTExMTAWBgorBgEEAalDZAUNBAgWBmYxMTExMTBLBgNVHSAERDBCMEAGBCoDBAUwODA2BggrBgEFBQcCARYqaHR0cDovL3d3dy5jY2l0LmNvbS5jbi9idXNpbmVzc2NhL2Nwcy5odG1sMA0GCSqGSIb3DQEBBQUAA4GBABZRcYBBFfj1gqGEIQ5uWUzag95qqT+8i3ycO7vAhNu3OMZppHg5rQxNwKaf5EMbFnlzHduoQn29B8KWqQ78/P7MIQdacfPiNHkEzw0AcpKdCdyz2itHH/pJxhyM8PI1Y3S1PewhIQSv91xWTn1aYLsifHjr2EXbPDfrAVcpQ25V";
            String oID = "1.3.6.1.4.1.5315.100.5.2";
            // A null result from getCertExtInfoString is treated as the extension being absent;
            // otherwise the value bytes are printed as text.
            byte[] s = CAUtility.getCertExtInfoString(userCert3.getBytes(), oID);

            if (s != null) {
                String strext = new String(s);
                System.out.println("私有扩展项" + oID + "的值为:" + strext);

            } else {
                System.out.println("扩展项没有取到");

            }


/**MAC */

            byte[] mac = CAUtility.mac(1537,
                                       userPrivateKey, hash1);
            String StrMAC = new String(mac);
            System.out.println("MAC值:" + StrMAC);

/**Base64 编码 解码 */
            byte[] base64Data = CAUtility.base64Encode("123456abc".getBytes());
            byte[] srcbase64Data = CAUtility.base64Decode(base64Data);
            String srcStringbase64 = new String(srcbase64Data);
            System.out.println("原数据:" + srcStringbase64);
//p7数字信封
            byte[] p7envelope = CAUtility.encodeEnvelopedData(userCert.getBytes(),
                    1314,
                    hash1);
            String p7envelopeStr = new String(p7envelope);
            System.out.println("不带签名的p7数字信封:" + p7envelopeStr);
            System.out.println("------------------------------------------------------------------------------------");
            // The list holds the Base64-decoded (DER) forms of both certificates, unlike the text
            // bytes passed elsewhere. It is reused as the recipient list for the signed envelope
            // below.
            List list = new ArrayList();
            list.add(CAUtility.base64Decode(userCert.getBytes()));
            list.add(CAUtility.base64Decode(userCert2.getBytes()));
            byte[] p7envelope2 = CAUtility.encodeEnvelopWithEncCerts(list,
                    1314,
                    hash1);
            String p7envelopeStr2 = new String(p7envelope2);
            System.out.println("不带签名的多人p7数字信封:" + p7envelopeStr2);
/**P7签名 */
            byte[] p7SignData = CAUtility.PKCS7Signature(
                    259,
                    userPrivateKey.getBytes(),
                    CAUtility.base64Encode(string1.getBytes()),
                    userCert.getBytes());
            // decodeSign returns the signed content and the signer's certificate from the PKCS#7
            // structure.
            DecP7SignOutInfo decP7Sign = CAUtility.decodeSign(p7SignData);

            byte[] srcbase64 = decP7Sign.getData();

            System.out.println("解析后签名原文：" + new String(Base64.decode(srcbase64)));
            System.out.println("证书：" + new String(decP7Sign.getSignCertificate()));
            System.out.println("证书：" + new String("测试".getBytes()));

/**带签名的p7数字信封 */
            byte[] envelope = CAUtility.
                    encodeSignedEnvelopWithEncCerts(userPrivateKey.getBytes(),
                                                    userCert.getBytes(),
                                                    259,
                                                    list,
                                                    1314,
                                                    CAUtility.base64Encode(string1.getBytes()));

            byte[] keyDer = null;
            // When checkPEM returns a non-null value, it is Base64-decoded into DER, which
            // DERToObj then turns into a PrivateKey object for P7Tool.
            byte[] signaturepem = MiscTools.checkPEM(userPrivateKey.getBytes());
            if (signaturepem != null) {
            	keyDer = Base64.decode(signaturepem);
            } 
            PrivateKey pk = DERToObj.getPrivateKeyFromDer(keyDer);
            // The signed envelope is opened with the PrivateKey object and the DER of userCert;
            // the return value is not used.
            P7Tool.decodeSignedEnvelop(envelope, pk, CAUtility.base64Decode(userCert.getBytes()));
            System.out.println("-----------------------------------------------------------------------------------------------------------------------");
            System.out.println("-----------------------------------------------------------------------------------------------------------------------");
            // This last signature is computed over plain, not Base64 text, and its result is
            // discarded.
            CAUtility.PKCS7Signature(259,
                                     userPrivateKey.getBytes(),
                                     plain.getBytes(),
                                     userCert.getBytes());
        }

        catch (CCITSecurityException ex) {
            ex.printStackTrace();
        }
        catch (CrypException ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Allocates an array of the file's length and calls read until the array is full or read
     * returns -1 at end of stream. For example, for a 10-byte file whose reads return 6 and then
     * 4, offset becomes 6 and then 10 and the loop stops. Fewer bytes than the length leads to an
     * IOException, and the finally block closes the stream on every path.
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            long length = file.length();
            byte[] bytes = new byte[(int) length];
            int offset = 0;
            int numRead = 0;
            // The offset check comes first, so once the array is full no further read is issued,
            // even for an empty file of length 0.
            while (offset < bytes.length &&
                   (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " +
                                      file.getName());
            }
            return bytes;
        } finally {
            is.close();
        }
    }

    /**
     * Encodes each array to a Base64 string in list order, into a list presized to the input's
     * size; an empty input gives an empty list.
     */
    public static List<String> byteConvertString(List<byte[]> li) {
        List<String> by = new ArrayList<String>(li.size());
        for (Iterator<byte[]> it = li.iterator(); it.hasNext(); ) {
            byte[] s = it.next();
            by.add(RenZhengTest.Base64Encode(s));
        }
        return by;
    }

    /**
     * Thin wrapper over the BouncyCastle decoder, used by stringConvertByte.
     */
    public static byte[] Base64Decode(String str) {
        return Base64.decode(str);
    }

    public static String Base64Encode(byte[] by) {
        // Base64 output uses only ASCII characters, so building the String with the platform
        // charset keeps the encoded text intact.
        String res = new String(Base64.encode(by));
        return res;
    }

    /**
     * Inverse of byteConvertString: each Base64 string is decoded back to bytes, in the same
     * order.
     */
    public static List<byte[]> stringConvertByte(List<String> li) {
        List<byte[]> by = new ArrayList<byte[]>(li.size());
        for (Iterator<String> it = li.iterator(); it.hasNext(); ) {
            String s = it.next();
            by.add(RenZhengTest.Base64Decode(s));
        }
        return by;
    }

}
