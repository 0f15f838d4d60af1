/*
 * Produces a Bouncy Castle SubjectPublicKeyInfo from four kinds of input: a JCA PublicKey, raw key
 * bytes, a Base64 certificate, or an X509Certificate. Each overload reads its bytes through an
 * ASN1InputStream and casts the first object to ASN1Sequence, so input that is not a DER sequence
 * throws ClassCastException. The PublicKey and byte[] overloads pass IOException to the caller,
 * while the String and X509Certificate overloads print it and return null. CSRUtil's constructor
 * uses the byte[] overload.
 */
package ccit.security.bssp.sm2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.util.encoders.Base64;

/**
 * <B>模块名称：</B>证书申请数据表单SubjectPublicKeyInfo<BR>
 * <B>功能描述：</B>证书申请数据表单SubjectPublicKeyInfo<BR>
 */

public class CertificateSubjectPublicKeyInfo
{

    /**
     * Algorithm identifier given, without parameters, to every key built by the byte[] overload;
     * the other overloads keep whatever algorithm their input carries.
     */
    static final DERObjectIdentifier id_sm2 = new DERObjectIdentifier("1.2.156.10197.1.301");

    /**
     * @param publicKey
     *            EnPubKey
     * @throws IOException
     *             An IOException
     * @return SubjectPublicKeyInfo
     */
    public SubjectPublicKeyInfo getSubjectPublicKeyInfo(PublicKey publicKey) throws IOException
    {
        SubjectPublicKeyInfo sp = null;
        // For keys whose encoding format is X.509 this is already a SubjectPublicKeyInfo, so it is
        // parsed as is and keeps the key's own algorithm.
        byte[] bytes = publicKey.getEncoded();
        ByteArrayInputStream bIn = new ByteArrayInputStream(bytes);
        ASN1InputStream dIn = new ASN1InputStream(bIn);
        sp = new SubjectPublicKeyInfo((ASN1Sequence)dIn.readObject());
        dIn.close();
        bIn.close();
        return sp;
    }

    /**
     * @param publicKey
     *            byte[]
     * @throws IOException
     *             An IOException
     * @return SubjectPublicKeyInfo
     */
    public SubjectPublicKeyInfo getSubjectPublicKeyInfo(byte[] publicKey) throws IOException
    {
        SubjectPublicKeyInfo sp = null;
        ByteArrayInputStream bIn = new ByteArrayInputStream(publicKey);
        ASN1InputStream dIn = new ASN1InputStream(bIn);
        // This parse requires publicKey to be a DER sequence; anything else throws before the info
        // below is built.
        sp = new SubjectPublicKeyInfo((ASN1Sequence)dIn.readObject());
        // The info returned wraps the whole input array as the key bit string under id_sm2.
        sp = new SubjectPublicKeyInfo(new AlgorithmIdentifier(id_sm2), publicKey);
        dIn.close();
        bIn.close();
        return sp;
    }

    /**
     * @param certBase64
     *            Base64格式证书
     * @return SubjectPublicKeyInfo
     */
    public SubjectPublicKeyInfo getSubjectPublicKeyInfo(String certBase64)
    {
        SubjectPublicKeyInfo spk = null;
        // Expects Base64 of a complete DER X.509 certificate.
        byte[] cert = Base64.decode(certBase64);
        try
        {
            ByteArrayInputStream bIn = new ByteArrayInputStream(cert);
            ASN1InputStream dIn = new ASN1InputStream(bIn);
            DERObject obj = dIn.readObject();
            ASN1Sequence seq = (ASN1Sequence)obj;
            // The full certificate structure is parsed to reach the subject key inside its
            // to-be-signed part.
            X509CertificateStructure x509cert = new X509CertificateStructure(seq);
            spk = x509cert.getSubjectPublicKeyInfo();
            dIn.close();
            bIn.close();
        }
        catch(IOException e)
        {
            // After a read error the method prints the trace and returns null, so callers must
            // check for null.
            e.printStackTrace();
        }
        return spk;
    }

    /**
     * 获得SubjectPublicKeyInfo
     * 
     * @param cert
     *            X509Certificate
     * @return SubjectPublicKeyInfo
     */
    public SubjectPublicKeyInfo getSubjectPublicKeyInfo(X509Certificate cert)
    {

        SubjectPublicKeyInfo spk = null;

        try
        {
            // Only the to-be-signed bytes are parsed, since they hold the subject key; the
            // signature is skipped.
            byte[] certTB = cert.getTBSCertificate();
            ByteArrayInputStream bIn = new ByteArrayInputStream(certTB);
            ASN1InputStream dIn = new ASN1InputStream(bIn);

            TBSCertificateStructure tb = new TBSCertificateStructure((ASN1Sequence)dIn.readObject());

            spk = tb.getSubjectPublicKeyInfo();

            dIn.close();
            bIn.close();
        }
        catch(CertificateEncodingException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return spk;
    }
}
