/*
 * Builds a PKCS #10 certificate request for an SM2 public key, and reads the public key back out
 * of one. The constructor turns the DN and raw key bytes into a CertificationRequestInfo held by
 * the instance. getCSRIndata gives that info's DER bytes for the caller to sign elsewhere. getCSR
 * then wraps the info, the fixed algorithm identifier and the signature into a DER sequence
 * rendered as PEM-style text, so the request only verifies if the signature covers those same
 * bytes. The static openCSR goes the other way, from such text to a Base64 public key.
 */
package ccit.security.bssp.sm2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.util.encoders.Base64;

/**
 * <B>模块名称：</B> PKCS #10 <BR>
 * <B>中文类名：</B>X509证书请求生成工具（Base64）<BR>
 * <B>功能描述：</B>X509证书请求生成工具（Base64）<BR>
 */

public class CSRUtil
{

    /**
     * Object identifier placed, with no parameters, as the signature algorithm in every request
     * getCSR emits.
     */
    static final DERObjectIdentifier SHA256WithSM2Encryption = new DERObjectIdentifier("1.2.156.10197.1.503");
    /**
     * The request info of this instance, built by its constructor.
     */
    private CertificationRequestInfo reqInfo = null;

    /**
     * 构造器
     * 
     * @param publicKey
     *            公钥
     * @param dn
     *            证书甲方DN
     * @throws IOException
     *             An IOException
     */
    public CSRUtil(byte[] publicKey, String dn) throws IOException
    {

        X509Name name = null;

        // The DN is normalized through DNFormart before X509Name parses it.
        name = DNFormart.getX509Name(dn);

        CertificateSubjectPublicKeyInfo cp = new CertificateSubjectPublicKeyInfo();

        // The key bytes must themselves parse as a DER sequence, but the resulting info carries
        // the SM2 algorithm identifier and the unchanged bytes as its key bit string.
        SubjectPublicKeyInfo subkey = cp.getSubjectPublicKeyInfo(publicKey);

        // The null third argument builds the request info with no attributes.
        reqInfo = new CertificationRequestInfo(name, subkey, null);

    }

    /**
     * Returns the DER encoding of the request info; these are the bytes whose signature getCSR
     * expects.
     */
    public byte[] getCSRIndata() throws IOException
    {

        return reqInfo.getEncoded();
    }

    /**
     * 获取Base64 CSR
     * 
     * @return Base64 CSR
     * @param signData
     *            签名后的数据
     * @throws IOException
     *             An IOException
     */
    public String getCSR(byte[] signData) throws IOException
    {

        String csr = null;
        // The CSR sequence order is request info, the algorithm as an AlgorithmIdentifier, then the
        // signature as a BIT STRING.
        ASN1EncodableVector seqVector = new ASN1EncodableVector();
        seqVector.add(reqInfo);
        seqVector.add(new AlgorithmIdentifier(SHA256WithSM2Encryption));
        seqVector.add(new DERBitString(signData));

        ByteArrayOutputStream baOut = new ByteArrayOutputStream();
        DEROutputStream derOut = new DEROutputStream(baOut);
        // DER output gives the canonical encoding that a CertificationRequest, as read by openCSR,
        // decodes.
        derOut.writeObject(new DERSequence(seqVector));

        byte[] csrBytes = baOut.toByteArray();

        csr = new String(Base64.encode(csrBytes));

        StringBuffer sb = new StringBuffer();
        sb.append("-----BEGIN NEW CERTIFICATE REQUEST-----").append("\n");

        int csrLength = csr.length();

        for(int i = 0; i < csrLength / 76; i++)
        {
            sb.append(csr.substring(76 * i, 76 * (i + 1))).append("\n");
            if(csrLength - 76 * (i + 1) < 76)
            {
                sb.append(csr.substring(76 * (i + 1), csrLength)).append("\n");
            }
        }

        sb.append("-----END NEW CERTIFICATE REQUEST-----");

        csr = sb.toString();
        return csr;
    }

    /**
     * 从SubjectKeyInfo中获取公钥
     * 
     * @param key
     *            SubjectKeyInfo
     * @return 公钥对象（当前始终为null）
     */
    public static PublicKey getPublicKeyFormSPK(SubjectPublicKeyInfo key)
    {

        PublicKey pkey = null;

        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        DEROutputStream dOut = new DEROutputStream(bOut);

        try
        {
            dOut.writeObject(key);
            dOut.close();
        }
        catch(IOException e)
        {
            throw new RuntimeException("Error encoding E public key");
        }

        bOut.toByteArray();

        return pkey;
    }

    /**
     * 解析Base64格式的CSR
     * 
     * @param csrreq
     *            Base64格式的CSR
     * @return Base64格式的公钥
     * @throws Exception
     *             解析时的异常
     */
    public static String openCSR(byte[] csrreq) throws Exception
    {
        if(csrreq == null)
        {
            throw new Exception("csrreq is null");
        }
        String csrs = new String(csrreq);
        // replaceAll takes regular expressions, but these markers hold only letters, spaces and
        // hyphens, so each matches literally. The NEW and plain labels and two spaceless variants
        // are all stripped.
        csrs = csrs.replaceAll("-----BEGIN NEW CERTIFICATE REQUEST-----", "");
        csrs = csrs.replaceAll("-----END NEW CERTIFICATE REQUEST-----", "");
        csrs = csrs.replaceAll("-----BEGIN CERTIFICATE REQUEST-----", "");
        csrs = csrs.replaceAll("-----END CERTIFICATE REQUEST-----", "");
        csrs = csrs.replaceAll("-----BEGINCERTIFICATE-----", "");
        csrs = csrs.replaceAll("-----ENDCERTIFICATE-----", "");
        byte[] csr = csrs.getBytes();
        // Only the markers are removed; any line breaks from the PEM text remain in what is handed
        // to the decoder.
        ByteArrayInputStream bIn = new ByteArrayInputStream(Base64.decode(csr));
        ASN1InputStream dIn = new ASN1InputStream(bIn);
        // The decoded bytes must begin with an ASN.1 SEQUENCE, or the cast throws
        // ClassCastException.
        CertificationRequest request = new CertificationRequest((ASN1Sequence)dIn.readObject());
        CertificationRequestInfo requestinfo = request.getCertificationRequestInfo();
        SubjectPublicKeyInfo key = requestinfo.getSubjectPublicKeyInfo();
        // Returns the object from the request's SubjectPublicKeyInfo getPublicKey(), re-encoded
        // and Base64-encoded, rather than the whole SubjectPublicKeyInfo.
        return new String(Base64.encode(key.getPublicKey().getEncoded()));
    }

}
