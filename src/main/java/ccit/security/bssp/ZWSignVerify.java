/*
 * Recovers the content of RSA signatures by running base64 signature bytes through an RSA decrypt
 * with a public key, then compares or extracts that content as uppercase hex. Keys come either
 * from a certificate parsed by CAUtility.getCertInfo or from a bare base64 key spliced into a DER
 * template by ConverPublickey. The verify, cryption and sign-decrypt methods all pass through the
 * private crypto helper, whose type code picks PKCS#1 padding (1) or no padding (2). All methods
 * are static and share no state.
 */
package ccit.security.bssp;

import ccit.security.bssp.bean.CERT_INFO;
import ccit.security.bssp.bean.Result;
import ccit.security.bssp.ex.CrypException;
import ccit.security.bssp.util.PrivateKeyFromDER;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.util.encoders.Base64;

/**
 * Stateless holder of static helpers; instances carry no fields.
 */
public class ZWSignVerify {
    public ZWSignVerify() {
    }

    /**
     * Renders each byte as two uppercase hex digits with no separator, e.g. {0x0A, (byte)0xFF}
     * gives "0AFF", and an empty array gives "". Masking with 0xFF stops negative bytes from
     * sign-extending into "ffffff..".
     */
    public static String printHexString(byte[] b) {
        StringBuffer bf = new StringBuffer("");
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            // toHexString drops the leading zero, so 0x0A would otherwise come out as the single
            // digit "A" and shift every later byte.
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            bf.append(hex.toUpperCase());
        }
        return bf.toString();
    }

    /**
     * Single-byte form of the same rendering; getRealResult uses it to spot the 0x30 byte.
     */
    public static String printHexString(byte b) {
        StringBuffer bf = new StringBuffer("");
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        bf.append(hex.toUpperCase());
        return bf.toString();
    }

    /**
     * Type 1 lets the provider strip PKCS#1 padding; type 2 returns the whole raw block. Any other
     * code throws 0x80000005 before the key is parsed. Key parse errors become 0x80000008 with the
     * cause's message.
     */
    private static byte[] crypto(int type, byte[] keyDERString, byte[] inData) throws CrypException {
        String alg = "";
        // The byte casts widen back to 1 and 2, so plain int codes match.
        if (type == (byte) 1) {
            alg = "RSA/ECB/PKCS1Padding";
        } else if (type == (byte) 2) {
            alg = "RSA/ECB/NoPadding";
        } else {
            throw new CrypException(0x80000005, "Don't Support Your Algorithms");
        }
        try {
            Cipher cipher = Cipher.getInstance(alg);
            PublicKey publickey;
            try {
                publickey = PrivateKeyFromDER.getPublicKey(keyDERString);
            } catch (Exception e) {
                throw new CrypException(0x80000008, ("A error input key! " + e.getMessage()));
            }
            // DECRYPT_MODE with a public key performs the RSA public operation, which recovers
            // what the matching private key signed.
            cipher.init(Cipher.DECRYPT_MODE, publickey);
            int blockSize = cipher.getBlockSize();
            int outputSize = cipher.getOutputSize(blockSize);
            byte[] processAfter = new byte[outputSize];
            processAfter = cipher.doFinal(inData);
            return processAfter;

        } catch (CrypException e1) {
            // Catching CrypException first lets the key-error exception pass through unchanged.
            // Other cipher failures, such as bad padding or a wrong input length, are wrapped as
            // 0x80000008 by the next handler.
            e1.printStackTrace();
            throw e1;
        } catch (Exception e1) {
            e1.printStackTrace();
            throw new CrypException(0x80000008, ("encryption or decryption failed! " + e1.getMessage()));
        }

    }

    /**
     * Returns 0 when the recovered content equals indata, which is the expected content as hex in
     * either case, and -1 otherwise. Null arguments throw, as does a blank indata. Failures inside
     * the try yield -1 instead of an exception.
     */
    public static int verifyWithCert(int type, String cert, String indata, String sd) throws CrypException {
        int flg = -1;
        if (cert == null)
            throw new CrypException(0x80000007, "Verify failed! Key cann't be null!");
        if (indata == null || "".equals(indata.trim()))
            throw new CrypException(0x80000007, "Verify failed! The data to be signed cann't be null!");
        if (sd == null)
            throw new CrypException(0x80000007, "Verify failed! The signed data cann't be null!");
        byte[] ret = null;
        try {
            // The certificate string's bytes go to CAUtility.getCertInfo; its public key DER bytes
            // feed crypto.
            CERT_INFO certinfo = CAUtility.getCertInfo(cert.getBytes());
            byte[] pb = certinfo.getPublicKey();
            ret = crypto(type, pb, Base64.decode(sd.getBytes()));
            String result = printHexString(ret);
            // printHexString emits uppercase, so indata is upper-cased to compare without regard
            // to case.
            indata = indata.toUpperCase();
            // 1：去掉填充后即为原文；2：须为 0001 FF..FF 00 原文
            int pad = result.length() - indata.length();
            // The && chain short-circuits, so pad >= 8 is checked before substring(4, pad-2) runs.
            // This keeps the bounds valid and guarantees at least one "FF" pair. matches() must
            // cover the whole substring, so any non-FF byte in the padding fails.
            if (result.equals(indata) || (type == 2 && pad >= 8 && result.startsWith("0001")
                    && result.endsWith("00" + indata) && result.substring(4, pad - 2).matches("(FF)+")))
                flg = 0;
            else
                flg = -1;
        } catch (CrypException e) {
            // Both handlers turn every internal failure into -1, so the return value alone does
            // not separate a malformed certificate from a mismatched signature.
            e.printStackTrace();
            flg = -1;
        } catch (Exception e) {
            e.printStackTrace();
            flg = -1;
        }
        return flg;
    }

    /**
     * 加解密
     */
    public static String cryption(int type, String cert, String indata) throws CrypException {
        // Both cert and indata must be non-blank. indata is base64 and is run through crypto with
        // the certificate's public key. The raw output is returned as base64, so with type 2 the
        // padding bytes are kept.
        if (cert == null || "".equals(cert.trim()))
            throw new CrypException(0x80000008, "cryption failed! Key cann't be null!");
        if (indata == null || "".equals(indata.trim()))
            throw new CrypException(0x80000008, "cryption failed! The indata  cann't be null!");
        byte[] ret = null;
        String result = null;
        try {
            CERT_INFO certinfo = CAUtility.getCertInfo(cert.getBytes());
            byte[] pb = certinfo.getPublicKey();
            ret = crypto(type, pb, Base64.decode(indata.getBytes()));
            result = new String(Base64.encode(ret));
        } catch (CrypException e) {
            e.printStackTrace();
            // Rewrapping keeps only the message, so the unsupported-type code 0x80000005 reaches
            // callers as 0x80000008.
            throw new CrypException(0x80000008, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new CrypException(0x80000008, e.getMessage());
        }
        return result;

    }

    /**
     * 解签
     */
    public static Result signDecryptWithCert(int type, String cert, String sd) throws CrypException {
        // On success content holds the recovered bytes as uppercase hex and returnCode is 0; every
        // failure throws CrypException.
        Result result = new Result();
        if (cert == null || "".equals(cert.trim())) {
            throw new CrypException(0x80000008, "cryption failed! cert cann't be null!");
        }
        if (sd == null || "".equals(sd.trim())) {
            throw new CrypException(0x80000008, "cryption failed! The sd  cann't be null!");
        }
        try {
            CERT_INFO certinfo = CAUtility.getCertInfo(cert.getBytes());
            byte[] pb = certinfo.getPublicKey();
            byte[] outdata = crypto(type, pb, Base64.decode(sd.getBytes()));
            String temp = printHexString(outdata);
            // Writes the full recovered hex to standard output on each call.
            System.out.println("2---" + temp);
            // 1：填充已去掉，全部为内容；2：内容在 FF00 之后，没有时失败
            if (type != 1 && temp.indexOf("FF00") == -1)
                throw new CrypException(0x80000008, "cryption failed! no padding found");
            // Type 2 keeps what follows the first "FF00" in the hex text. Example:
            // "0001FFFF00ABCD" finds "FF00" at index 6, so the content is substring(10), "ABCD".
            String str = type == 1 ? temp : temp.substring(temp.indexOf("FF00") + 4);
            result.content = str;
            result.returnCode = 0;
        } catch (Exception e) {
            e.printStackTrace();
            result.returnCode = -1;
            throw new CrypException(0x80000008, "cryption failed! The sd  cann't be null!");
        }
        return result;
    }

    /**
     * 解签
     *
     * @param type       1：RSA/ECB/PKCS1Padding；2：RSA/ECB/NoPadding。
     */
    public static Result signDecryptWithPublicKey(int type, String publicKey, String sd) throws CrypException {
        // Same extraction as signDecryptWithCert, but the key is a bare base64 public key rather
        // than a certificate. Nothing is printed to standard output, and the thrown exception
        // carries the underlying message.
        Result result = new Result();
        if (publicKey == null || "".equals(publicKey.trim())) {
            throw new CrypException(0x80000008, "cryption failed! cert cann't be null!");
        }
        if (sd == null || "".equals(sd.trim())) {
            throw new CrypException(0x80000008, "cryption failed! The sd  cann't be null!");
        }
        try {
            // ConverPublickey returns base64 of a DER key, which is decoded here to the bytes
            // crypto expects.
            byte[] pb = Base64.decode(ConverPublickey(publicKey));
            byte[] outdata = crypto(type, pb, Base64.decode(sd.getBytes()));
            String temp = printHexString(outdata);
            // 1：填充已去掉，全部为内容；2：内容在 FF00 之后，没有时失败
            if (type != 1 && temp.indexOf("FF00") == -1)
                throw new CrypException(0x80000008, "cryption failed! no padding found");
            String str = type == 1 ? temp : temp.substring(temp.indexOf("FF00") + 4);
            result.content = str;
            result.returnCode = 0;
        } catch (Exception e) {
            e.printStackTrace();
            result.returnCode = -1;
            throw new CrypException(0x80000008, e.getMessage());
        }
        return result;
    }

    /**
     * Skips to the first 0x30 byte, the DER SEQUENCE tag, and parses the bytes from there as an
     * ASN.1 sequence. It returns the second element's octets as a String in the platform charset.
     * If no 0x30 occurs, add stays 0 and the whole array is parsed. A second element that is not
     * an octet string raises ClassCastException.
     */
    private static String getRealResult(byte[] outdata) throws IOException {

        int add = 0;
        for (int i = 0; i < outdata.length; i++) {
            if ("30".equals(printHexString(outdata[i]))) {
                add = i;
                break;
            }
        }
        // Copies from the tag's offset to the end, so any leading padding bytes are dropped before
        // parsing.
        byte[] temp = new byte[outdata.length - add];
        for (int i = 0; i < outdata.length - add; i++) {
            temp[i] = outdata[add + i];
        }
        ByteArrayInputStream bIn = new ByteArrayInputStream(temp);

        ASN1InputStream encais = new ASN1InputStream(bIn);
        DERObject encdobj = encais.readObject();
        ASN1Sequence encass = (ASN1Sequence) encdobj;
        DEROctetString os = (DEROctetString) encass.getObjectAt(1);
        String str = new String(os.getOctets()); //将密文赋值给str
        return str;
    }

    /**
     * Decodes key and, if its length differs from the embedded template's, overwrites the template
     * from offset 7 onward and re-encodes it. An equal-length key is returned unchanged. A key too
     * long to fit raises an index error, which is caught and returns null. Invalid base64 in key
     * is decoded outside the try, so that error propagates.
     */
    public static String ConverPublickey(String key) {
        byte[] temp = Base64.decode(key);
        String publickeyStr = "";
        String tempkeyString = "MIGJAoGBAJ0Qyx4QaXKkRRb+2RvyJXDg/RjAcefHczhPUGiYcKNdiOCZMnF1AEH81hGJ06ETCzUf/jMmw6vqbI0kLZHa120hvVxL8UeXN/Xt8BLZmqgI1Jka2/O9P9d2biZFGBdP0ppzXUtW9w0Z0PpexpbbqS4cJT12sKHB/CmWMyJlpaK/AgMBAAE=";
        try {
            byte[] ret = Base64.decode(tempkeyString);
            if (temp.length != ret.length) {
                for (int i = 0; i < temp.length; i++) {
                    // For example, a 100-byte key replaces template bytes 7 through 106.
                    ret[i + 7] = temp[i];
                }
                publickeyStr = new String(Base64.encode(ret));
            } else {
                publickeyStr = key;
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return publickeyStr;
    }

    /**
     * Does the same splicing as ConverPublickey, but the template is the public key of a
     * certificate held inline, parsed through CAUtility.getCertInfo. It prints the spliced hex and
     * base64 to standard output and returns null on any failure inside the try.
     */
    public static String publickey(String key) {
        byte[] temp = Base64.decode(key);
        String publickeyStr = "";
        try {
            CERT_INFO certinfo = CAUtility.getCertInfo("MIICtDCCAh2gAwIBAgIRANjmjDl+oTgSrblPYoftk84wDQYJKoZIhvcNAQEFBQAwcDELMAkGA1UEBhMCQ04xDjAMBgNVBAgMBWppbGluMRIwEAYDVQQHDAljaGFuZ2NodW4xDDAKBgNVBAoMA0NOQzEOMAwGA1UECwwFQ05DQ0ExHzAdBgNVBAMMFkNISU5BIE5FVENPTSBTeXN0ZW0gQ0EwHhcNMDUwMzMxMTYwMDAwWhcNMTMxMjMxMTU1OTU5WjBkMQswCQYDVQQGEwJDTjEOMAwGA1UECAwFamlsaW4xEjAQBgNVBAcMCWNoYW5nY2h1bjEMMAoGA1UECgwDQ05DMQ4wDAYDVQQLDAVDTkNDQTETMBEGA1UEAwwKS01TIFNFUlZFUjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA33sNW8iS5Bl88jyRM0wdDxZwVKrwFTmt4DuH2oCqSmGaI4ZmbtDkpA2LZEU8dXLCy0c3Tpa64DpI2OZEZziiOeW67+J8LvsxaYYw4Pl5xqkCVUj3vxka6ItERadglphQH/eHXI/aGNB0Sn3DhqgiGZBupUmTb3O0qFPkEBoOOC0CAwEAAaNaMFgwCwYDVR0PBAQDAgTwMAkGA1UdEwQCMAAwHQYDVR0OBBYEFNWqqLVCQgM/FrYBbTKO0i1/O7N9MB8GA1UdIwQYMBaAFDzSnHGjCDyof2XPKnqo/KZl/CrtMA0GCSqGSIb3DQEBBQUAA4GBAG0UthWXVzrdqu2jmPiAdca92ARqGsVWO7yTuPmoo3uaK+gSHexdGGgffTyKZ4YBqVvPWor7/IuHsFldnsGrXRkPRB9ox+PLZ+G7Fcwi6rLwrtmJovuKocMgmqp6sTtIT4US+EJseMKXrFEI1pE63vEAEBu+f1+yAgmt+idu+Z5Q".getBytes());
            byte[] ret = certinfo.getPublicKey();
            if (temp.length != ret.length) {
                for (int i = 0; i < temp.length; i++) {
                    ret[i + 7] = temp[i];
                }
                System.out.println("debug2:" + printHexString(ret));
                publickeyStr = new String(Base64.encode(ret));
                System.out.println("===:" + publickeyStr);
            } else {
                publickeyStr = key;
            }
        } catch (CrypException ex) {
            ex.printStackTrace();
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return publickeyStr;
    }

    /**
     * Runs signDecryptWithCert in mode 2 on a fixed certificate and signature and prints the
     * extracted hex content and return code.
     */
    public static void main(String[] args) throws CrypException {
        Result re = signDecryptWithCert(2, "MIIDJDCCAo2gAwIBAgIDBZAAMA0GCSqGSIb3DQEBBQUAMIGbMQswCQYDVQQGEwJDTjEPMA0GA1UECAwG5rmW5Y2XMQ8wDQYDVQQHDAbplb/mspkxLzAtBgNVBAoMJuWNk+acm+aVsOeggeaKgOacryjmt7HlnLMp5pyJ6ZmQ5YWs5Y+4MTkwNwYDVQQDDDDljZPmnJvmlbDnoIHmioDmnK8o5rex5ZyzKeaciemZkOWFrOWPuCBDbGFzczEgQ0EwHhcNMDkwMzI2MDMyMDIxWhcNMTAwMzI2MDMyMDIxWjAmMQswCQYDVQQGEwJDTjEXMBUGA1UEAwwOMTEwMDk5OTk5OTk5ODkwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAK0VJo3U3rTE3p20O0mH6b2XSwv8TshnDTNv8P/DPJBsEPyknVGuQk8mIFQtk3q3XY41Vixr4Djj7vPdJ/XdzkHcFYYQ+Uvx6YR+ZTk2ocbq7Kanmv0yxm2CMhhMW4M3xLM/0WJ5K8nhzPUYbCvWxfghCQhaZxBs+BQEelKaNhi9AgMBAAGjgekwgeYwDgYDVR0PAQH/BAQDAgTwMDoGA1UdHwQzMDEwL6AtoCuGKWh0dHA6Ly93d3cuY2NpdC5jb20uY24vYnVzaW5lc3NjYS9jcmwuY3JsMEsGCCsGAQUFBwEBBD8wPTA7BggrBgEFBQcwAYYvaHR0cDovL3d3dy5jY2l0LmNvbS5jbi9idXNpbmVzc2NhL29jc3ByZXNwb25kZXIwSwYDVR0gBEQwQjBABgQqAwQFMDgwNgYIKwYBBQUHAgEWKmh0dHA6Ly93d3cuY2NpdC5jb20uY24vYnVzaW5lc3NjYS9jcHMuaHRtbDANBgkqhkiG9w0BAQUFAAOBgQA4UjkvSq30HJB4GU6kdo8d9q7D/9k/OmLCiNQAMb4TVMg5dEtv14LMxZO3X2U6MNmhH+gS+wctUPT94Y41GjWdoq7fJS5khOSvfrQDdz2Q9Rnol8rxkI7990D9uadXMJq8fV138K8QP2yYMakslw/iH/SY2i9skVLZ+aG9s/ZiSQ==",
                "Ke/7mDUMTUmIal7P/dkhVcWAq8chOmPu6BC2Gea7micD0sOfVrU3ejUVgSNS4Ak8hzo2UIuXU4wHv4ez65urehLvTNDLyWygTClkdE5bV38yS7z8IuYYKJlQyn1V3FnIGks9zZNvjwnNoeDXNWWm/x8YudvDj2q9Kt6sAK4O");
        System.out.println(re.content);
        System.out.println(re.returnCode);
    }

}
