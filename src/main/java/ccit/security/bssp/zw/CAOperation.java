/*
 * Issues certificates and protects private keys by running CAUtility.symCrypto over them. A
 * PKCS#12 container can be given as a file path or, if that is not a regular file, as base64 data.
 * getESPriKeyAndCert protects the container's private key under the encoded bytes of a public key
 * chosen from priNum. The two getETransData methods re-run symCrypto under the digest of a fresh
 * random string, and return that string as TransEncKey. generatePFXCert takes a pooled key pair
 * from KeyFactory, has GenCertWebService certify its public key, and wraps the result as PKCS#12.
 * The class has no fields.
 */
package ccit.security.bssp.zw;

import ccit.security.bssp.CAUtility;
import ccit.security.bssp.bean.CERT_INFO;
import ccit.security.bssp.ex.CrypException;
import ccit.security.bssp.ext.CAP12CertTool;
import ccit.security.bssp.ext.GenP12Cert;
import ccit.security.bssp.util.PrivateKeyFromDER;

import com.datech.jce.provider.DatechCrypto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;

public class CAOperation {

   
    public CAOperation() {
    }

    
    /**
     * Opens the container with a fixed password. It returns the certificate base64-encoded in
     * userCert, and the private key, processed by getEncPrivateKey under priNum, in ESPriKey.
     */
    public KeyBean getESPriKeyAndCert(String priNum, String p12Path) throws Exception {
        byte[] res = null;
        KeyBean bean = new KeyBean();
        InputStream is = null;
        File f = new File(p12Path);
        if (f != null && f.isFile()) {
            is = new FileInputStream(f);
        }
        
        // not a file: treat the argument as base64-encoded PKCS#12 data
        if (is == null) {
            is = new ByteArrayInputStream(CAUtility.base64Decode(p12Path.getBytes()));
        }
        
        String keyPass = "11111111";
        
        
        CAP12CertTool p = new CAP12CertTool(is, keyPass);
        PrivateKey pk = p.getPrivateKey();
        
        // The encoded private key is base64-encoded here; getEncPrivateKey decodes it again before
        // calling symCrypto.
        res = CAUtility.base64Encode(pk.getEncoded());
        bean.setUserCert(new String(CAUtility.base64Encode(p.getCert().getEncoded())));
        
        bean.setESPriKey(getEncPrivateKey(priNum, new String(res)));
        return bean;
        
    }

    
    /**
     * Picks the same public key as getEncPrivateKey for priNum. It runs symCrypto with the flag
     * false over the ESPriKey text's bytes, then with the flag true under a fresh key.
     */
    public KeyBean getETransDataFromESPriKey(String priNum, String ESPriKey) throws Exception {
        KeyBean bean = new KeyBean();
        PublicKey pk = null;
        
        // The threshold must match getEncPrivateKey. Above 2000 characters the value is read as
        // base64 PKCS#12 data or a path; shorter values go through getPublicKeyFromDA.
        if (priNum.length() > 2000) {
            pk = genPlainPublicKey(priNum);
        } else {
            pk = getPublicKeyFromDA(priNum);
        }
        
        // The same 8-byte parameter is passed to every symCrypto call in this class.
        byte[] parameter = {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
        
        byte[] pri = CAUtility.symCrypto(1281, pk.getEncoded(), false, ESPriKey.getBytes(), parameter);
        
        // The key is the digest of 100 fresh random alphanumerics. That string is returned
        // base64-encoded as TransEncKey, so the receiver can recompute the key with the same
        // digest.
        String indata = CAUtility.generateRandomAlphanumeric(100);
        byte[] key = CAUtility.digest(indata.getBytes(), 1026);
        
        
        byte [] res = CAUtility.symCrypto(1281, key, true, pri, parameter);
        
        
        bean.setETPriKey(new String(CAUtility.base64Encode(res)));
        bean.setTransEncKey(new String(CAUtility.base64Encode(indata.getBytes())));
        
        
        return bean;
    }

    
    /**
     * Starts from the PKCS#12 data directly. The private key's base64 characters, not its raw DER,
     * are processed under the digest of the random string.
     */
    public KeyBean getETransDataFromPFX(String p12Path) throws Exception {
        
        KeyBean bean = new KeyBean();
        String keyPass = "11111111";
        
        InputStream is = null;
        File f = new File(p12Path);
        if (f != null && f.isFile()) {
            is = new FileInputStream(f);
        }
        if (is == null) {
            is = new ByteArrayInputStream(CAUtility.base64Decode(p12Path.getBytes()));
        }
        
        CAP12CertTool p = new CAP12CertTool(is, keyPass);
        PrivateKey pk = p.getPrivateKey();
        String pri = new String(CAUtility.base64Encode(pk.getEncoded()));
        
        
        String indata = CAUtility.generateRandomAlphanumeric(100);
        byte[] key = CAUtility.digest(indata.getBytes(), 1026);
        
        byte[] parameter = {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
        
        byte [] res = CAUtility.symCrypto(1281, key, true, pri.getBytes(), parameter);
        
        
        bean.setETPriKey(new String(CAUtility.base64Encode(res)));
        bean.setTransEncKey(new String(CAUtility.base64Encode(indata.getBytes())));
        
        return bean;
    }
    
    
    /**
     * An existing file is read as PKCS#12 for its public key. Otherwise priNum is the algorithm
     * name given to SecureRandom.getInstance on the registered provider. The public half of a
     * 1024-bit RSA pair generated from that source is returned.
     */
    private PublicKey getPublicKeyFromDA(String priNum) throws Exception {
        PublicKey res = null;
        File f = new File(priNum);
        if (f != null && f.isFile()) {
            res = genPlainPublicKey(priNum);
        } else {
        
            // derive a deterministic RSA key pair from the given value via the DatechCrypto provider
            Security.addProvider(new DatechCrypto());
            // addProvider returns -1 without change when a provider of that name is already
            // installed. getInstance throws NoSuchAlgorithmException when the provider offers no
            // SecureRandom named priNum.
            SecureRandom secureRandom = SecureRandom.getInstance(priNum, "DatechCrypto");
            KeyPairGenerator pg = KeyPairGenerator.getInstance("RSA", "DatechCrypto");
            pg.initialize(1024, secureRandom);
            KeyPair kp = pg.genKeyPair();
            res = kp.getPublic();
        }
        return res;
    }

    
    /**
     * Joins uuid, phoneNum, the current millis and 50 random alphanumerics with no separator. For
     * uuid "ab" and phone "139" the result starts with "ab139" and then the millis digits. A null
     * argument appends as the text "null".
     */
    public String getToken(String uuid, String phoneNum) throws Exception {
        StringBuffer sb = new StringBuffer();
        String indata = CAUtility.generateRandomAlphanumeric(50);
        sb.append(uuid);
        sb.append(phoneNum);
        sb.append(System.currentTimeMillis());
        sb.append(indata);
        return sb.toString();
    }
    
    /**
     * Reads the DER SEQUENCE of key.getEncoded() and returns base64 of its second element's
     * bit-string bytes. On IOException or CrypException it prints the trace and returns null.
     */
    private String  convertKey(PublicKey key) {
        
        String res = null;
        try {
            ByteArrayInputStream bIn = new ByteArrayInputStream(key.getEncoded());
            ASN1InputStream ais = new ASN1InputStream(bIn);
            DERObject dobj = ais.readObject();
            DERSequence ass = (DERSequence) dobj;
            
            bIn.close();
            bIn = null;
            // second element of SubjectPublicKeyInfo is the raw public key bit string
            DERBitString pubOct = DERBitString.getInstance(ass.getObjectAt(1));
            res = new String(CAUtility.base64Encode(pubOct.getBytes()));
        } catch (CrypException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    
    /**
     * Decodes the base64 priKey and runs symCrypto with the flag true, keyed by the encoded public
     * key chosen from priNum. The output is returned base64-encoded.
     */
    private String getEncPrivateKey(String priNum, String priKey) throws Exception {
        PublicKey key = null;
        if (priNum.length() > 2000) {
            key = genPlainPublicKey(priNum);
        } else {
            key = getPublicKeyFromDA(priNum);
        }
        
        byte[] parameter = {0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
        byte [] res = CAUtility.symCrypto(1281, key.getEncoded(), true, CAUtility.base64Decode(priKey.getBytes()), parameter);
        return new String(CAUtility.base64Encode(res));
        
    }

    
    /**
     * With a non-empty path, the PKCS#12 is written through the path overload and null is
     * returned. Otherwise the in-memory overload's result is returned. Both use a fixed password.
     */
    public String generatePFXCert(String ip, String port, String uuid, String phone, String path) throws Exception {
        
        String p12Cert = null;
        String key = KeyFactory.getInstance().getKey();
        // Pool entries hold two base64 parts joined by ';'. sp[0] is the encoded public key and
        // sp[1] the private key DER; a null result from getKey fails here.
        String[] sp = key.split(";");
        String pubKey = sp[0];
        String priKey = sp[1];
        PublicKey pk = PrivateKeyFromDER.getPublicKeyFormSPK(CAUtility.base64Decode(pubKey.getBytes()));
        PrivateKey pri = PrivateKeyFromDER.getRPKS(CAUtility.base64Decode(priKey.getBytes()));
        
        // The service receives the bit-string bytes produced by convertKey, not the full encoded
        // public key.
        pubKey = this.convertKey(pk);
        String cert = GenCertWebService.genRequestCert(ip, port, uuid, phone, pubKey);
        X509Certificate cer = new CERT_INFO(CAUtility.base64Decode(cert.getBytes())).x509cert;
        
        if (path != null&& !"".equals(path)) {
            
            GenP12Cert.genP12Cert(cer,pri,"12345678", path);
        } else {
            
            p12Cert = GenP12Cert.genP12Cert(cer,pri,"12345678");
        }
        
        
        return p12Cert;
        
    }
    
    
    /**
     * Uses plainPath as a file if it names one, else as base64 PKCS#12 data. It returns the
     * container's public key, opened with the same fixed password as the other readers.
     */
    private PublicKey genPlainPublicKey(String plainPath) throws Exception {
        InputStream is = null;
        PublicKey pk = null;
        File f = new File(plainPath);
        if (f != null && f.isFile()) {
            is = new FileInputStream(f);
        }
        if (is == null) {
            is = new ByteArrayInputStream(CAUtility.base64Decode(plainPath.getBytes()));
        }
        
        pk = new CAP12CertTool(is, "11111111").getPublicKey();
        
        return pk;
    }

    

}
