/*
 * Builds and reads PKCS#7 messages with the BouncyCastle ASN.1 classes. It covers attached RSA
 * signed-data (create, add a co-signer, verify, extract the content) and an enveloped-data
 * structure whose content key is RSA-wrapped for one certificate. Most entry points first pass
 * their input through MiscTools.checkPEM, Base64-decode the input when that returns bytes, and
 * then parse DER. RSA signing, verification and symmetric decryption are delegated to the
 * CryptionInterface returned by CryptionFactory, with keys carried in KeyData objects such as
 * RSAKey; this class only assembles and takes apart the ASN.1 structures. Signers are tied to
 * certificates by comparing issuer name and serial number, and failures in the signing, verifying
 * and extraction methods are printed and reported as null or false.
 */
package ccit.security;

import ccit.security.bssp.CAUtility;
import ccit.security.key.KeyData;
import ccit.security.key.PasswordKey;
import ccit.security.key.RSAKey;
import ccit.security.key.SymmetricKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.security.Key;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERConstructedOctetString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERConstructedSet;
import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.util.encoders.Base64;

/**
 * Implementing PKCSObjectIdentifiers brings constants such as data, signedData, md5 and
 * rsaEncryption into scope unqualified; every method here uses them that way.
 */
public class PKCS7Tool implements PKCSObjectIdentifiers {
    /**
     * Creates an attached signed-data message over signeddata with a single signer, identified by
     * the issuer and serial of cert. Only the exact string SHA1_WITH_RSA selects the SHA-1 digest
     * identifier; any other alg value is labelled MD5, yet it is still passed unchanged to the
     * crypto service. loadcert embeds cert in the message, and pem Base64-encodes the result. Any
     * exception prints and returns null.
     */
    public static byte[] sign(String alg, byte signeddata[], KeyData key, byte cert[], String device, boolean loadcert, boolean pem) {
        try {
            // A non-null checkPEM result means the certificate arrived as text; its decoded bytes
            // replace cert so the DER parse below sees binary input.
            byte[] certpem = MiscTools.checkPEM(cert);
            if (certpem != null)
                cert = Base64.decode(certpem);

            ByteArrayInputStream bIn = new ByteArrayInputStream(cert);
            ASN1InputStream encais = new ASN1InputStream(bIn);
            DERObject encdobj = encais.readObject();
            // The cast assumes the certificate decodes to a SEQUENCE; anything else throws
            // ClassCastException, which ends in a null return.
            ASN1Sequence encass = (ASN1Sequence) encdobj;
            encais.close();
            bIn.close();
            bIn = null;
            X509CertificateStructure getcertobj = new X509CertificateStructure(encass);

            X509Name asndat = getcertobj.getIssuer();
            DERInteger seinum = getcertobj.getSerialNumber();
            // Issuer and serial are copied straight from the certificate, because the verify
            // methods match signers to certificates by exactly this pair.
            IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(asndat,
                    seinum);

            CryptionInterface cryobj = CryptionFactory.getInstance();
            // The signature is taken over the raw content bytes, since the SignerInfo below
            // carries no authenticated attributes whose digest would need signing instead.
            byte[] signed = cryobj.sign(alg, key, signeddata, false);
            AlgorithmIdentifier digestalgor = null;
            if (alg.equals("SHA1_WITH_RSA")) {
                digestalgor = new AlgorithmIdentifier(X509ObjectIdentifiers.id_SHA1);
            } else {
                digestalgor = new AlgorithmIdentifier(md5);
            }
            AlgorithmIdentifier encalg = new AlgorithmIdentifier(rsaEncryption);
            DEROctetString encdig = new DEROctetString(signed);
            DERInteger version = new DERInteger(1);

            // The two nulls are the authenticated and unauthenticated attribute sets. Without
            // them, a verifier checks the encrypted digest directly against the encapsulated
            // content.
            SignerInfo signerinfo = new SignerInfo(version, issuer, digestalgor,
                    null, encalg, encdig, null);
            DERInteger versi = new DERInteger(1);
            DEREncodableVector digalg = new DEREncodableVector();
            digalg.add(digestalgor);
            DERSet algset = new DERSet(digalg);
            DEROctetString contentinfo = new DEROctetString(signeddata);
            // The content is embedded as an OCTET STRING under the id-data type, making the
            // message attached; getPlain and every verify method read the data back from this
            // field.
            ContentInfo coninfo = new ContentInfo(data, contentinfo);
            DEREncodableVector certvec = new DEREncodableVector();
            certvec.add(encass);
            DERSet certset = new DERSet(certvec);
            // Certificates go in the implicitly tagged [0] field, so the tag number must stay 0
            // for SignedData parsing to find them.
            DERTaggedObject certtag = new DERTaggedObject(false, 0, certset);
            DEREncodableVector signinfovec = new DEREncodableVector();
            signinfovec.add(signerinfo);
            DERSet signset = new DERSet(signinfovec);
            DEREncodableVector signdatavec = new DEREncodableVector();
            // Fields are added in SignedData order: version, digestAlgorithms, contentInfo,
            // optional [0] certificates, signerInfos. When loadcert is false the certificate field
            // is skipped, and the three-argument verify then returns false because it requires
            // embedded certificates.
            signdatavec.add(versi);
            signdatavec.add(algset);
            signdatavec.add(coninfo);

            if (loadcert)
                signdatavec.add(certtag);
            signdatavec.add(signset);
            DERSequence signdata = new DERSequence(signdatavec);
            ContentInfo contentof = new ContentInfo(signedData, signdata);
            // Wrapping the ContentInfo in a DERBitString serialises it; getBytes hands back that
            // DER encoding, which is the returned message.
            DERBitString p7 = new DERBitString(contentof);
            byte[] encoded = p7.getBytes();
            if (pem) {
                // The factory is released in both branches before returning.
                CryptionFactory.release();
                return Base64.encode(encoded);
            } else {
                CryptionFactory.release();
                return encoded;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds one more signer to an existing signed-data message. It reuses the message's embedded
     * content and signs it with key, naming the new signer by the issuer and serial of cert. It
     * then rebuilds the message with the new signer, digest identifier and optional certificate
     * placed ahead of the original ones. The PEM handling, the alg-to-digest mapping and the
     * null-on-exception behaviour are the same as in sign.
     */
    public static byte[] addsign(String alg, byte pkcs7[], KeyData key, byte cert[], String device, boolean loadcert, boolean pem) {
        try {
            byte[] signaturepem = MiscTools.checkPEM(pkcs7);
            if (signaturepem != null)
                pkcs7 = Base64.decode(signaturepem);

            byte[] certpem = MiscTools.checkPEM(cert);
            if (certpem != null)
                cert = Base64.decode(certpem);


            ByteArrayInputStream bIn = new ByteArrayInputStream(pkcs7);
            ASN1InputStream p7in = new ASN1InputStream(bIn);
            DERObject p7obj = p7in.readObject();
            ContentInfo p7seq = ContentInfo.getInstance(p7obj);
            // Wrapping the content in a one-element sequence and taking element 0 yields the
            // SignedData sequence itself; the same idiom appears in every parser below.
            ASN1Sequence p7signdata = new DERSequence(p7seq.getContent());

            SignedData signdataobj = new SignedData((ASN1Sequence) p7signdata.getObjectAt(0));

            // These fresh sets are filled new-entry-first, then with copies of the original
            // entries, so the original message's order is kept after the new item.
            DERConstructedSet p7alg = new DERConstructedSet();


            // The new signature must cover the same bytes as the existing signers, so the embedded
            // octets are reused. A message without attached OCTET STRING content throws here and
            // yields null.
            byte[] signeddata = DEROctetString.getInstance(signdataobj.getContentInfo().getContent()).getOctets();

            DERConstructedSet p7cert = new DERConstructedSet();
            DERConstructedSet p7sign = new DERConstructedSet();

            p7in.close();
            bIn.close();
            bIn = null;


            bIn = new ByteArrayInputStream(cert);
            ASN1InputStream encais = new ASN1InputStream(bIn);
            DERObject encdobj = encais.readObject();
            ASN1Sequence encass = (ASN1Sequence) encdobj;
            encais.close();
            bIn.close();
            bIn = null;
            X509CertificateStructure getcertobj = new X509CertificateStructure(encass);
            X509Name asndat = getcertobj.getIssuer();
            DERInteger seinum = getcertobj.getSerialNumber();
            IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(asndat,
                    seinum);

            CryptionInterface cryobj = CryptionFactory.getInstance();
            byte[] signed = cryobj.sign(alg, key, signeddata, false);
            AlgorithmIdentifier digestalgor = null;
            if (alg.equals("SHA1_WITH_RSA")) {
                digestalgor = new AlgorithmIdentifier(X509ObjectIdentifiers.id_SHA1);
            } else {
                digestalgor = new AlgorithmIdentifier(md5);
            }
            AlgorithmIdentifier encalg = new AlgorithmIdentifier(rsaEncryption);
            DEROctetString encdig = new DEROctetString(signed);
            DERInteger version = new DERInteger(1);

            SignerInfo signerinfo = new SignerInfo(version, issuer, digestalgor,
                    null, encalg, encdig, null);
            DERInteger versi = new DERInteger(1);

            // No check is made for a digest identifier that is already present, so co-signing an
            // MD5 message with MD5 lists that identifier twice.
            p7alg.addObject(digestalgor);
            for (int i = 0; i < signdataobj.getDigestAlgorithms().size(); i++) {
                p7alg.addObject(signdataobj.getDigestAlgorithms().getObjectAt(i));
            }

            DERTaggedObject certtag = null;

            // The new certificate, when loadcert is set, is added before any certificates already
            // carried in the message.
            if (loadcert)
                p7cert.addObject(encass);
            if (signdataobj.getCertificates() != null) {
                for (int i = 0; i < signdataobj.getCertificates().size(); i++) {
                    p7cert.addObject(signdataobj.getCertificates().getObjectAt(i));
                }
            }
            // If loadcert is false and the original carried no certificates, p7cert stays empty,
            // certtag stays null and the certificate field is omitted entirely.
            if (p7cert.size() != 0)
                certtag = new DERTaggedObject(false, 0, p7cert);
            // With one existing signer, the rebuilt set holds two SignerInfos, and the new signer
            // comes first.
            p7sign.addObject(signerinfo);
            for (int i = 0; i < signdataobj.getSignerInfos().size(); i++) {
                p7sign.addObject(signdataobj.getSignerInfos().getObjectAt(i));
            }
            DEREncodableVector signdatavec = new DEREncodableVector();
            signdatavec.add(versi);
            signdatavec.add(p7alg);
            // The original ContentInfo object is placed back unchanged, so the encapsulated
            // content stays byte-identical for all signers.
            signdatavec.add(signdataobj.getContentInfo());

            if (certtag != null)
                signdatavec.add(certtag);
            signdatavec.add(p7sign);
            DERSequence signdata = new DERSequence(signdatavec);
            ContentInfo contentof = new ContentInfo(signedData, signdata);
            DERBitString p7 = new DERBitString(contentof);
            byte[] encoded = p7.getBytes();
            if (pem) {
                return Base64.encode(encoded);
            } else {
                return encoded;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Verifies every signer of a message against the certificates embedded in it. Each signer must
     * find an embedded certificate with a matching issuer and serial, and its signature must
     * verify. The DER of each matched certificate is appended to certarray, one per signer in
     * signer order. Any mismatch, failed signature or exception returns false.
     */
    public static boolean verify(byte pkcs7[], String device, ArrayList certarray) {
        try {

            byte[] signaturepem = MiscTools.checkPEM(pkcs7);
            if (signaturepem != null)
                pkcs7 = Base64.decode(signaturepem);


            ByteArrayInputStream bIn = new ByteArrayInputStream(pkcs7);
            ASN1InputStream p7in = new ASN1InputStream(bIn);
            DERObject p7obj = p7in.readObject();
            ContentInfo p7seq = ContentInfo.getInstance(p7obj);
            ASN1Sequence p7signdata = new DERSequence(p7seq.getContent());

            SignedData signdataobj = new SignedData((ASN1Sequence) p7signdata.getObjectAt(0));
            byte[] signeddata = DEROctetString.getInstance(signdataobj.getContentInfo().getContent()).getOctets();

            ASN1Set p7cert = signdataobj.getCertificates();
            ASN1Set p7sign = signdataobj.getSignerInfos();
            // A message without embedded certificates or signer infos cannot be checked by this
            // overload and is rejected.
            if (p7cert == null || p7sign == null)
                return false;

            p7in.close();
            bIn.close();
            bIn = null;
            int certnumb = p7cert.size();
            int signnumb = p7sign.size();
            CertificateFactory fact = CertificateFactory.getInstance("X.509");
            X509Certificate certlist[] = new X509Certificate[certnumb];
            SignerInfo signlist[] = new SignerInfo[signnumb];
            int i, j, k;

            // For example, two signers with one embedded certificate return false before any
            // certificate is parsed.
            if (signnumb > certnumb)
                return false;

            for (j = 0; j < certnumb; j++) {
                // Each certificate entry is re-encoded to bytes through the DERBitString wrapper
                // so the JCA X.509 factory can parse it.
                DERBitString listderbit = new DERBitString(p7cert.getObjectAt(j));
                bIn = new ByteArrayInputStream(listderbit.getBytes());
                certlist[j] = (X509Certificate) fact.generateCertificate(bIn);
                bIn.close();
                bIn = null;
            }
            for (k = 0; k < signnumb; k++) {
                RSAKey key = new RSAKey();
                String alg = "";
                signlist[k] = SignerInfo.getInstance(p7sign.getObjectAt(k));
                for (i = 0; i < certnumb; i++) {
                    // The certificate's issuer DN string is rebuilt into an X509Name and compared
                    // with the signer's issuer, and the serial numbers are compared as
                    // BigIntegers; both must be equal.
                    if (signlist[k].getIssuerAndSerialNumber().getName().equals(new X509Name(certlist[i].getIssuerDN().getName())) &&
                            (signlist[k].getIssuerAndSerialNumber().getCertificateSerialNumber().getValue().equals(certlist[i].getSerialNumber()))) {
                        // The certificate is recorded before its signature is checked, so entries
                        // added for earlier signers stay in certarray even when a later check
                        // returns false.
                        certarray.add(certlist[i].getEncoded());

                        PublicKey pubkey = certlist[i].getPublicKey();
                        bIn = new ByteArrayInputStream(pubkey.getEncoded());
                        ASN1InputStream ais = new ASN1InputStream(bIn);
                        DERObject dobj = ais.readObject();
                        ASN1Sequence ass = (ASN1Sequence) dobj;
                        ais.close();
                        bIn.close();
                        bIn = null;
                        // A SubjectPublicKeyInfo is a SEQUENCE of algorithm and key; element 1 is
                        // the key BIT STRING, whose bytes are handed to RSAKey as the public key.
                        DERBitString pubbit = DERBitString.getInstance(ass.getObjectAt(1));
                        key.setPublickey(pubbit.getBytes());
                        break;
                    } else {
                        // The loop gives up only at the last index. With three certificates and no
                        // match, the check at i equal to 2 returns false.
                        if (i == certnumb - 1)
                            return false;
                    }
                }
                // The signer's digest OID is mapped back to the service's algorithm name; an OID
                // other than MD5 or SHA-1 leaves alg as the empty string.
                if (signlist[k].getDigestAlgorithm().getObjectId().getId().equals(md5.getId())) {
                    alg = "MD5_WITH_RSA";

                } else if (signlist[k].getDigestAlgorithm().getObjectId().getId().equals(X509ObjectIdentifiers.id_SHA1.getId())) {
                    alg = "SHA1_WITH_RSA";
                }

                CryptionInterface cryobj = CryptionFactory.getInstance();
                // The encrypted digest is checked against the whole embedded content, and the
                // first signer that fails ends verification with false.
                boolean flag = cryobj.verify(alg, key, signeddata, signlist[k].getEncryptedDigest().getOctets());
                if (!flag)
                    return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Verifies a message using embedded certificates plus externally supplied ones. certs may be a
     * single X.509 certificate, a PKCS#7 ContentInfo holding SignedData whose certificate set is
     * used, or a bare ASN.1 SEQUENCE of certificates, tried in that order. Embedded certificates
     * are optional here, and the DER of each matched certificate is appended to certarray.
     */
    public static boolean verify(byte[] pkcs7, byte[] certs, String device, ArrayList certarray) {
        try {
            byte[] signaturepem = MiscTools.checkPEM(pkcs7);
            if (signaturepem != null)
                pkcs7 = Base64.decode(signaturepem);

            byte[] certpem = MiscTools.checkPEM(certs);
            if (certpem != null)
                certs = Base64.decode(certpem);

            ByteArrayInputStream bIn = new ByteArrayInputStream(certs);
            CertificateFactory certfact = CertificateFactory.getInstance("X.509");
            X509Certificate certobj = null;
            boolean singlecert = false;
            boolean p7list = false;
            ASN1Sequence inSquen = null;
            ASN1Set listdata = null;
            X509Certificate objarray[] = null;
            int i;
            int certaccount = 0;


            // The first attempt treats certs as one certificate; its exception is swallowed so the
            // next format can be tried.
            try {
                certobj = (X509Certificate) certfact.generateCertificate(bIn);
                singlecert = true;
                certaccount = 1;
            } catch (Exception e) {
            }
            bIn.close();
            bIn = null;

            // The second attempt expects a ContentInfo wrapping SignedData, the usual
            // certificate-bundle layout.
            if (!singlecert) {
                try {
                    ContentInfo conobj = null;
                    bIn = new ByteArrayInputStream(certs);
                    ASN1InputStream asn1in = new ASN1InputStream(bIn);
                    DERObject inobj = asn1in.readObject();
                    inSquen = (ASN1Sequence) inobj;


                    conobj = new ContentInfo(inSquen);

                    SignedData asndata = SignedData.getInstance(conobj.getContent());
                    listdata = asndata.getCertificates();
                    bIn.close();
                    bIn = null;
                    // If the bundle has no certificate set, size throws, the catch runs, p7list
                    // stays false and the bare-sequence format is tried next.
                    certaccount = listdata.size();
                    p7list = true;
                    objarray = new X509Certificate[certaccount];
                    for (i = 0; i < certaccount; i++) {
                        DERBitString listderbit = new DERBitString(listdata.getObjectAt(i));
                        bIn = new ByteArrayInputStream(listderbit.getBytes());
                        objarray[i] = (X509Certificate) certfact.generateCertificate(bIn);
                        bIn.close();
                        bIn = null;
                    }
                } catch (Exception e) {
                    bIn.close();
                    bIn = null;
                }
                // The last attempt reads a SEQUENCE whose elements are certificates. If it fails,
                // the external certificates cannot be read and the method returns false.
                if (!p7list && !singlecert) {
                    try {
                        bIn = new ByteArrayInputStream(certs);
                        ASN1InputStream asn1in = new ASN1InputStream(bIn);
                        DERObject inobj = asn1in.readObject();
                        inSquen = (ASN1Sequence) inobj;
                        bIn.close();
                        bIn = null;
                        certaccount = inSquen.size();
                        objarray = new X509Certificate[certaccount];
                        for (i = 0; i < certaccount; i++) {
                            DERBitString listderbit = new DERBitString(inSquen.getObjectAt(i));
                            bIn = new ByteArrayInputStream(listderbit.getBytes());
                            objarray[i] = (X509Certificate) certfact.generateCertificate(bIn);
                            bIn.close();
                            bIn = null;
                        }
                    } catch (Exception e) {
                        bIn.close();
                        bIn = null;
                        return false;
                    }
                }
            }

            bIn = new ByteArrayInputStream(pkcs7);
            ASN1InputStream p7in = new ASN1InputStream(bIn);
            DERObject p7obj = p7in.readObject();
            ContentInfo p7seq = ContentInfo.getInstance(p7obj);
            ASN1Sequence p7signdata = new DERSequence(p7seq.getContent());

            SignedData signdataobj = new SignedData((ASN1Sequence) p7signdata.getObjectAt(0));
            byte[] signeddata = DEROctetString.getInstance(signdataobj.getContentInfo().getContent()).getOctets();

            ASN1Set p7cert = signdataobj.getCertificates();
            ASN1Set p7sign = signdataobj.getSignerInfos();
            p7in.close();
            bIn.close();
            bIn = null;
            int certnumb;
            int signnumb = p7sign.size();
            CertificateFactory fact = CertificateFactory.getInstance("X.509");

            // Unlike the three-argument overload, a message without a certificate field is
            // accepted here, with zero embedded certificates.
            if (p7cert == null)
                certnumb = 0;
            else
                certnumb = p7cert.size();

            // Embedded and external certificates share one array. For example, two embedded
            // certificates plus one single external certificate give three slots, and the external
            // one lands at index 2.
            X509Certificate certlist[] = new X509Certificate[certnumb + certaccount];
            if (p7cert != null) {
                for (i = 0; i < certnumb; i++) {
                    DERBitString listderbit = new DERBitString(p7cert.getObjectAt(i));
                    bIn = new ByteArrayInputStream(listderbit.getBytes());
                    certlist[i] = (X509Certificate) fact.generateCertificate(bIn);
                    bIn.close();
                    bIn = null;
                }
            }

            // singlecert decides whether the one parsed certificate or the parsed array fills the
            // slots after the embedded ones.
            if (!singlecert) {
                for (i = 0; i < certaccount; i++) {
                    certlist[certnumb + i] = objarray[i];
                }
            } else {
                certlist[certnumb] = certobj;
            }
            int j;
            SignerInfo signlist[] = new SignerInfo[signnumb];
            int k;
            for (k = 0; k < signnumb; k++) {
                RSAKey key = new RSAKey();
                String alg = "";
                signlist[k] = SignerInfo.getInstance(p7sign.getObjectAt(k));
                // The search covers the combined list, so a signer may be matched by either an
                // embedded or an external certificate, and embedded ones are tried first.
                for (j = 0; j < certnumb + certaccount; j++) {
                    if (signlist[k].getIssuerAndSerialNumber().getName().equals(new X509Name(certlist[j].getIssuerDN().getName())) &&
                            (signlist[k].getIssuerAndSerialNumber().getCertificateSerialNumber().getValue().equals(certlist[j].getSerialNumber()))) {
                        certarray.add(certlist[j].getEncoded());
                        PublicKey pubkey = certlist[j].getPublicKey();
                        bIn = new ByteArrayInputStream(pubkey.getEncoded());
                        ASN1InputStream ais = new ASN1InputStream(bIn);
                        DERObject dobj = ais.readObject();
                        ASN1Sequence ass = (ASN1Sequence) dobj;
                        ais.close();
                        bIn.close();
                        bIn = null;
                        DERBitString pubbit = DERBitString.getInstance(ass.getObjectAt(1));
                        key.setPublickey(pubbit.getBytes());
                        break;
                    } else {
                        if (j == certnumb + certaccount - 1)
                            return false;
                    }
                }
                if (signlist[k].getDigestAlgorithm().getObjectId().getId().equals(md5.getId())) {
                    alg = "MD5_WITH_RSA";

                } else if (signlist[k].getDigestAlgorithm().getObjectId().getId().equals(X509ObjectIdentifiers.id_SHA1.getId())) {
                    alg = "SHA1_WITH_RSA";

                }

                CryptionInterface cryobj = CryptionFactory.getInstance();

                // The first signer that fails verification makes the whole result false.
                boolean flag = cryobj.verify(alg, key, signeddata, signlist[k].getEncryptedDigest().getOctets());
                if (!flag)
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Verifies a message against its embedded certificates plus caller-supplied certificates. Each
     * element of incertarray is an encoded certificate held as a byte array. Matching, key
     * extraction and result handling follow the other verify overloads, with matched certificates
     * appended to certarray.
     */
    public static boolean verify(byte pkcs7[], ArrayList incertarray, String device, ArrayList certarray) {
        try {
            byte[] signaturepem = MiscTools.checkPEM(pkcs7);
            if (signaturepem != null)
                pkcs7 = Base64.decode(signaturepem);

            ByteArrayInputStream bIn = new ByteArrayInputStream(pkcs7);
            ASN1InputStream p7in = new ASN1InputStream(bIn);
            DERObject p7obj = p7in.readObject();
            ContentInfo p7seq = ContentInfo.getInstance(p7obj);
            ASN1Sequence p7signdata = new DERSequence(p7seq.getContent());

            SignedData signdataobj = new SignedData((ASN1Sequence) p7signdata.getObjectAt(0));

            byte[] signeddata = DEROctetString.getInstance(signdataobj.getContentInfo().getContent()).getOctets();


            ASN1Set p7cert = signdataobj.getCertificates();

            ASN1Set p7sign = signdataobj.getSignerInfos();


            p7in.close();
            bIn.close();
            bIn = null;

            int certnumb;
            int signnumb = p7sign.size();
            if (p7cert == null)
                certnumb = 0;
            else
                certnumb = p7cert.size();

            CertificateFactory fact = CertificateFactory.getInstance("X.509");
            // The array holds the embedded certificates first, then incertarray in list order. Two
            // embedded and three supplied certificates give five slots, with the supplied ones at
            // indexes 2 to 4.
            X509Certificate certlist[] = new X509Certificate[certnumb + incertarray.size()];
            SignerInfo signlist[] = new SignerInfo[signnumb];
            int i, j, k;


            if (p7cert != null) {
                for (i = 0; i < certnumb; i++) {
                    DERBitString listderbit = new DERBitString(p7cert.getObjectAt(i));
                    bIn = new ByteArrayInputStream(listderbit.getBytes());
                    certlist[i] = (X509Certificate) fact.generateCertificate(bIn);
                    bIn.close();
                    bIn = null;
                }
            }

            // Each element is cast to byte[]; any other element type throws ClassCastException and
            // the method returns false.
            for (j = 0; j < incertarray.size(); j++) {

                bIn = new ByteArrayInputStream((byte[]) incertarray.get(j));
                certlist[certnumb + j] = (X509Certificate) fact.generateCertificate(bIn);
            }

            for (k = 0; k < signnumb; k++) {
                RSAKey key = new RSAKey();
                String alg = "";
                signlist[k] = SignerInfo.getInstance(p7sign.getObjectAt(k));

                for (i = 0; i < certnumb + incertarray.size(); i++) {
                    if (signlist[k].getIssuerAndSerialNumber().getName().equals(new X509Name(certlist[i].getIssuerDN().getName())) &&
                            (signlist[k].getIssuerAndSerialNumber().getCertificateSerialNumber().getValue().equals(certlist[i].getSerialNumber()))) {

                        certarray.add(certlist[i].getEncoded());

                        PublicKey pubkey = certlist[i].getPublicKey();
                        bIn = new ByteArrayInputStream(pubkey.getEncoded());
                        ASN1InputStream ais = new ASN1InputStream(bIn);
                        DERObject dobj = ais.readObject();
                        ASN1Sequence ass = (ASN1Sequence) dobj;
                        ais.close();
                        bIn.close();
                        bIn = null;
                        DERBitString pubbit = DERBitString.getInstance(ass.getObjectAt(1));
                        key.setPublickey(pubbit.getBytes());
                        break;
                    } else {
                        // The end-of-list check uses the combined count, so a signer that matches
                        // none of the embedded or supplied certificates returns false.
                        if (i == certnumb + incertarray.size() - 1) {
                            return false;
                        }

                    }
                }
                if (signlist[k].getDigestAlgorithm().getObjectId().getId().equals(md5.getId())) {
                    alg = "MD5_WITH_RSA";

                } else if (signlist[k].getDigestAlgorithm().getObjectId().getId().equals(X509ObjectIdentifiers.id_SHA1.getId())) {
                    alg = "SHA1_WITH_RSA";
                }

                CryptionInterface cryobj = CryptionFactory.getInstance();
                boolean flag = cryobj.verify(alg, key, signeddata, signlist[k].getEncryptedDigest().getOctets());
                if (!flag)
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Checks the message from the certificates' side: for each certificate in certarray, a signer
     * with a matching issuer and serial must exist and its signature must verify with that
     * certificate's key. Signers that no listed certificate matches are never checked. certarray
     * is input only here and is not appended to. Issuer names are compared as normalised strings
     * rather than X509Name objects.
     */
    public static boolean specialverify(byte pkcs7[], ArrayList certarray, String device) {
        try {
            byte[] signaturepem = MiscTools.checkPEM(pkcs7);
            if (signaturepem != null)
                pkcs7 = Base64.decode(signaturepem);


            ByteArrayInputStream bIn = null;
            CertificateFactory certfact = CertificateFactory.getInstance("X.509");

            int i, j;
            X509Certificate certlist[] = new X509Certificate[certarray.size()];


            bIn = new ByteArrayInputStream(pkcs7);
            ASN1InputStream p7in = new ASN1InputStream(bIn);
            DERObject p7obj = p7in.readObject();
            ContentInfo p7seq = ContentInfo.getInstance(p7obj);
            ASN1Sequence p7signdata = new DERSequence(p7seq.getContent());

            SignedData signdataobj = new SignedData((ASN1Sequence) p7signdata.getObjectAt(0));
            byte[] signeddata = DEROctetString.getInstance(signdataobj.getContentInfo().getContent()).getOctets();


            ASN1Set p7sign = signdataobj.getSignerInfos();
            p7in.close();
            bIn.close();
            bIn = null;

            int signnumb = p7sign.size();
            // An empty certificate list returns false rather than succeeding vacuously.
            if (certarray.size() == 0)
                return false;
            for (j = 0; j < certarray.size(); j++) {
                RSAKey key = new RSAKey();
                String alg = "";
                byte[] signdata = null;

                bIn = new ByteArrayInputStream((byte[]) certarray.get(j));
                certlist[j] = (X509Certificate) certfact.generateCertificate(bIn);

                // The signer array is rebuilt for each certificate, so every certificate scans all
                // signers from the start.
                SignerInfo signlist[] = new SignerInfo[signnumb];
                for (i = 0; i < signnumb; i++) {
                    signlist[i] = SignerInfo.getInstance(p7sign.getObjectAt(i));
                    // issuer DNs are compared with their RDNs sorted, so attribute order does not matter
                    String tempString = userDn(signlist[i].getIssuerAndSerialNumber().getName().toString());
                    // The OID.2.5.4.17 label is rewritten to PostalCode so the certificate's DN
                    // string uses the same attribute name as the signer's issuer string before
                    // both are normalised.
                    String tempString2 = userDn(certlist[j].getIssuerDN().getName().toString().replaceAll("OID.2.5.4.17", "PostalCode"));
                    // endsWith means the certificate's sorted issuer string must be a suffix of
                    // the signer's. For example, a signer issuer of C=CN,CN=CA,O=Org matches a
                    // certificate issuer of CN=CA,O=Org, and the serials must also be equal.
                    if (tempString.endsWith(tempString2) &&
                            signlist[i].getIssuerAndSerialNumber().getCertificateSerialNumber().getValue().equals(certlist[j].getSerialNumber())) {
                        // The matched signer supplies the algorithm name and the encrypted digest.
                        // The digest is only set here, so reaching the key extraction below
                        // implies a signer matched.
                        if (signlist[i].getDigestAlgorithm().getObjectId().getId().equals(md5.getId())) {
                            alg = "MD5_WITH_RSA";
                        } else if (signlist[i].getDigestAlgorithm().getObjectId().getId().equals(X509ObjectIdentifiers.id_SHA1.getId())) {
                            alg = "SHA1_WITH_RSA";
                        }
                        signdata = signlist[i].getEncryptedDigest().getOctets();
                        break;
                    } else {
                        // Reaching the last signer without a match means this certificate signed
                        // nothing, and the whole check fails.
                        if (i == signnumb - 1) {
                            return false;
                        }

                    }
                }
                // The public key is extracted the same way as in verify: element 1 of the
                // SubjectPublicKeyInfo sequence supplies the key bytes.
                PublicKey pubkey = certlist[j].getPublicKey();
                bIn = new ByteArrayInputStream(pubkey.getEncoded());
                ASN1InputStream ais = new ASN1InputStream(bIn);
                DERObject dobj = ais.readObject();
                ASN1Sequence ass = (ASN1Sequence) dobj;
                ais.close();
                bIn.close();
                bIn = null;

                DERBitString pubbit = DERBitString.getInstance(ass.getObjectAt(1));
                key.setPublickey(pubbit.getBytes());

                CryptionInterface cryobj = CryptionFactory.getInstance();
                boolean flag = cryobj.verify(alg, key, signeddata, signdata);
                if (!flag)
                    return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the embedded content of a signed-data message without checking any signature. It
     * returns null when parsing fails or the content is not an attached OCTET STRING.
     */
    public static byte[] getPlain(byte pkcs7[]) {
        ByteArrayInputStream bIn = null;

        try {
            byte[] signaturepem = MiscTools.checkPEM(pkcs7);
            if (signaturepem != null)
                pkcs7 = Base64.decode(signaturepem);

            bIn = new ByteArrayInputStream(pkcs7);
            ASN1InputStream p7in = new ASN1InputStream(bIn);
            DERObject p7obj = p7in.readObject();
            ContentInfo p7seq = ContentInfo.getInstance(p7obj);
            ASN1Sequence p7signdata = new DERSequence(p7seq.getContent());

            SignedData signdataobj = new SignedData((ASN1Sequence) p7signdata.getObjectAt(0));
            byte[] signeddata = DEROctetString.getInstance(signdataobj.getContentInfo().getContent()).getOctets();
            bIn.close();
            bIn = null;
            return signeddata;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds an enveloped-data message for one recipient certificate and returns it
     * Base64-encoded. The content is encrypted with the symmetric key, the key's raw bytes are
     * RSA-encrypted with the certificate's public key, and the recipient is identified by issuer
     * and serial. Exceptions propagate to the caller instead of being printed.
     */
    public static byte[] envelopeData(X509Certificate cert, String alg, byte envelopedData[], KeyData key) throws Exception {
        Cipher strCipher = null;
        byte encrypteData[] = null;
        // The certificate is Base64-encoded and passed through checkPEM. Only a non-null result
        // continues; otherwise the else branch throws ClassFormatError.
        byte[] certpem = MiscTools.checkPEM(Base64.encode(cert.getEncoded()));
        if (certpem != null) {
            byte[] newCert = Base64.decode(certpem);
            ByteArrayInputStream bIn = new ByteArrayInputStream(newCert);
            ASN1InputStream encais = new ASN1InputStream(bIn);
            DERObject encdobj = encais.readObject();
            ASN1Sequence encass = (ASN1Sequence) encdobj;
            encais.close();
            bIn.close();
            X509CertificateStructure getcertobj = new X509CertificateStructure(encass);
            X509Name asndat = getcertobj.getIssuer();

            DERInteger seinum = getcertobj.getSerialNumber();
            org.bouncycastle.asn1.cms.IssuerAndSerialNumber issuer = new org.bouncycastle.asn1.cms.IssuerAndSerialNumber(asndat,
                    seinum);


            // The BouncyCastle provider must be registered for this lookup by OID string. This
            // cipher instance is only used in the non-SDBI branch before being replaced for key
            // wrapping.
            strCipher = Cipher.getInstance("2.16.840.1.101.3.4.1.42", "BC");
            byte[] iv = new byte[16];
            // In the SDBI branch, the crypto service encrypts the content and the IV array is
            // never filled, yet it is still written into the algorithm parameters below.
            if (alg.equals("SDBI")) {
                CryptionInterface cryobj = CryptionFactory.getInstance();
                encrypteData = cryobj.encrypt(alg, key, envelopedData);
            } else {
                // In the other branch, key must also be a java.security.Key for the cast, and a
                // fresh 16-byte IV is generated and used.
                Random random = new Random();
                random.nextBytes(iv);
                strCipher.init(Cipher.ENCRYPT_MODE, (Key) key, new IvParameterSpec(iv));
                encrypteData = strCipher.doFinal(envelopedData);
            }


            // The content-encryption identifier is chosen by alg and carries the IV as its
            // parameter. openEnvelopedData selects its decryption path from this OID.
            EncryptedContentInfo eci = new EncryptedContentInfo(
                    data, new AlgorithmIdentifier(new DERObjectIdentifier(alg.equals("SDBI") ? "1.3.6.1.4.1.188.7.1.1.1" : "1.3.6.1.4.1.188.7.1.1.2"), new DEROctetString(iv)),
                    new BERConstructedOctetString(encrypteData));


            // key must be a SymmetricKey; any other KeyData type throws ClassCastException to the
            // caller.
            byte[] keyData = ((SymmetricKey) key).getKey();

            strCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            strCipher.init(Cipher.ENCRYPT_MODE, cert);
            byte[] encryptedKey = strCipher.doFinal(keyData);
            // Issuer and serial are used in the CMS form of IssuerAndSerialNumber, which
            // RecipientIdentifier expects, unlike the PKCS form used for signers.
            KeyTransRecipientInfo ktr = new KeyTransRecipientInfo(new RecipientIdentifier(issuer), new AlgorithmIdentifier(rsaEncryption), new DEROctetString(encryptedKey));

            RecipientInfo rInfo = new RecipientInfo(ktr);
            DEREncodableVector rinfovec = new DEREncodableVector();
            rinfovec.add(rInfo);
            DERSet rinfos = new DERSet(rinfovec);
            // No originator info or unprotected attributes are included, and the recipient set
            // holds exactly one entry.
            EnvelopedData ed = new org.bouncycastle.asn1.cms.EnvelopedData(null, rinfos, eci, null);

            ByteArrayOutputStream fout = new ByteArrayOutputStream();
            ASN1OutputStream out = new ASN1OutputStream(fout);
            out.writeObject(ed);
            out.close();
            byte[] asn1data = fout.toByteArray();

            // The output is always Base64 text; there is no raw DER option as there is in sign.
            return Base64.encode(asn1data);
        } else {
            throw new ClassFormatError("");
        }
    }

    /**
     * Opens an enveloped-data message made by envelopeData. It uses only the first recipient info,
     * asks the crypto service to decrypt the wrapped key with pk, and decrypts the content only
     * when the content algorithm is the SDBI identifier. Any other identifier returns null, and
     * exceptions propagate.
     */
    public static byte[] openEnvelopedData(byte[] pkcs7, KeyData pk) throws Exception {
        byte[] signaturepem = MiscTools.checkPEM(pkcs7);
        if (signaturepem != null)
            pkcs7 = Base64.decode(signaturepem);
        ByteArrayInputStream bIn = new ByteArrayInputStream(pkcs7);

        ASN1InputStream p7in = new ASN1InputStream(bIn);
        DERObject p7obj = p7in.readObject();
        EnvelopedData ed = EnvelopedData.getInstance(p7obj);
        EncryptedContentInfo p7EncryptedInfo = ed.getEncryptedContentInfo();
        ASN1OctetString p7EncryptedContent = p7EncryptedInfo.getEncryptedContent();
        AlgorithmIdentifier algOfENC = p7EncryptedInfo.getContentEncryptionAlgorithm();
        // Only recipient 0 is read, so a message for several recipients works only if pk belongs
        // to the first one.
        RecipientInfo rinfo = new RecipientInfo((DERObject) ed.getRecipientInfos().getObjectAt(0));
        KeyTransRecipientInfo ktri = KeyTransRecipientInfo.getInstance(rinfo.getInfo());

        ASN1OctetString aString = ktri.getEncryptedKey();

        CryptionInterface cryobj = CryptionFactory.getInstance();
        // The decrypted bytes become the raw key of a SymmetricKey for the content decryption.
        byte[] skey = cryobj.decrypt("RSAPriKey", pk, aString.getOctets());
        SymmetricKey symmKey = new SymmetricKey();
        symmKey.setKey(skey);
        // The content algorithm OID is printed to standard output on every call.
        System.out.println(algOfENC.getObjectId().getId());
        byte[] returnString = null;

        // The factory is released only on this branch, after the content has been decrypted.
        if (algOfENC.getObjectId().getId().equalsIgnoreCase("1.3.6.1.4.1.188.7.1.1.1")) {
            returnString = cryobj.decrypt("SDBI", symmKey, p7EncryptedContent.getOctets());
            CryptionFactory.release();
        }

        return returnString;
    }

    /**
     * Normalises a DN string so that attribute order does not matter. All spaces are removed, the
     * string is split on commas, and the parts are sorted in natural String order and rejoined.
     * For example, CN=Test User, O=Org, C=CN becomes C=CN,CN=TestUser,O=Org; spaces inside values
     * are dropped too, and a value containing a comma is split apart.
     */
    public static String userDn(String userdn) {

        String signcert[] = userdn.replaceAll(" ", "").split(",");
        List list = new ArrayList();
        list = Arrays.asList(signcert);
        String temp = "";
        // The list is a fixed-size view over signcert, so sorting reorders that array in place,
        // which the list reflects.
        Collections.sort(list);
        for (int ii = 0; ii < list.size(); ii++) {
            if (ii != list.size() - 1) {
                temp = temp + (String) list.get(ii) + ",";
            } else {
                temp = temp + (String) list.get(ii);
            }
        }
        return temp;
    }

    /**
     * Demo run: reads a protected private key file and a certificate file, decrypts the key first
     * through CAUtility.symCrypto and then through the crypto service with a password key, and
     * prints an MD5_WITH_RSA signature over a sample string with the certificate embedded.
     */
    public static void main(String args[]) {
        String p7 = "MIIBJQIBADGB7zCB7AIBADBVME8xCzAJBgNVBAYTAkNOMR8wHQYDVQQLHhYATgBlAHQAdwBvAHIAbABkACAAQwBBMR8wHQYDVQQDHhYATgBlAHQAdwBvAHIAbABkACAAQwBBAgIDDjANBgkqhkiG9w0BAQEFAASBgLC3CY1RT1nb/kqDkzNeUl0wICQc+VKOyUJCMII3sGu7H+jqbOuJhTjNxm25kZXjjeu2p6TZIITGGErsXmAA5V+sQHOyo90esJzJlCJo2xTPgWMG7l0JDiW+7u/nsiZY9XSSis1UyicIHXfsCzqbWOxlDMQN8NCq1ZcvPVAcSo1OMC4GCSqGSIb3DQEHATAPBgsrBgEEAYE8BwEBAQUAgBDkQh4egrEjRkXOJDuZtD/u";
        String keyFile = "MIICWwIBAAKBgQC03CzAhAJGI2R9bf8+TaA01Gy2IfXHn7qMgug2y4omKf0A5BbSDfBHdULfNQ5PLDFXhLutmc0VIV40tt3KwH2jBbsm3oKOG5QOEDHHTykFAVOo+24C84JJLumbv1XNmV7Vf+Y7L/JbZ19nL1Dm19PPUPCh1bCc8+PgsfdmABUYfYFIIXZXFeERVV1Q1FtF09HjSbXT77ybJuAKoDsu43v+n//GsTcweW44K0hNKpEPHl3RaN8m1jPble8BeyAl1x+qDdmHiKiyYVDVaU41Y9/na1HK/cC6OadNbp/4F+J2yc2P/c5HU73q120PQK79Mub8yVGnf0p3WoXCcag4IVQmvOQMy/BAoxNAWZQaf4qyLzOK9NdropDlly650h8Mso6EQ8K/CUpmpxiUukPm2i39VNmvriK4nSupfkSYQY8ewRHrT2vPgOveZHt3AxJYeaJ6rMHswEPwxrD6HfVcqtJGc2pDaepsegOlIRapVtMBOWYqi7RVRVZ7Jk8Dq/1Z+DUAzinyFVDJ614/HzJKrIRHE2HIPLNS1M1JA/CbJIO5gAvGYBI8d/2umFm+0tokqqU2kI8ao9t/0l1gWP2Depe/ryn+gQNK0gVyNAE8piMHWEQEupDGO+LeIjeiMbZhqxcUxwpcjs/d3cNBwc0EmEIiZy55ZQzEsWQdsSRd9Bx4aRepoCWHT2iCxmFZDGo0CIAaXNICIl7G8mLeuy8kwkgIRpCSFBBp7F1yQ2NsocavCT2leyqEkg/uindsNq5NyxKmXFFpCv4tpEi5bgWcs6ag9Perbr==";
        try {

            FileInputStream reader = new FileInputStream("c:/测试/testuser/platprivate.key");
            int keySize = reader.available();
            byte[] keyData = new byte[keySize];
            reader.read(keyData);
            reader.close();
            // The key file content goes through CAUtility.symCrypto with the password bytes; its
            // result is decrypted again by the SDBI service below.
            byte[] temp = CAUtility.symCrypto(1283, "12345678".getBytes(), true, keyData, null);
            reader = new FileInputStream("c:/测试/testuser/platcert.crt");
            int certSize = reader.available();
            byte[] cert = new byte[certSize];
            reader.read(cert);
            reader.close();

            String certStr = new String(Base64.encode(cert));
            System.out.println("certStr =" + certStr);
            RSAKey key = new RSAKey();
            key.setCert(cert);
            PasswordKey key2 = new PasswordKey();
            key2.setPassword("12345678");
            // The decrypted private key is set on the same RSAKey that already holds the
            // certificate, so sign has both.
            key.setPrivatekey(CryptionFactory.getInstance().decrypt("SDBI", key2, temp), null);
            // loadcert true embeds the certificate and pem false returns DER, which is
            // Base64-encoded only for printing.
            byte[] signdata = sign("MD5_WITH_RSA", "sssfdsf".getBytes(), key, cert, "SOFT", true, false);
            System.out.println(new String(Base64.encode(signdata)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
