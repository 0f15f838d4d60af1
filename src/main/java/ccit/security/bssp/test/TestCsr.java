/*
 * Generates a PKCS#10 certificate request from a JKS keystore and writes it to request.crt. The
 * subject name and public key come from the certificate of the first alias that holds a key entry.
 * The request is signed with SHA256WithRSA using the private key stored under the alias "mykey".
 * The output is the Base64 of the DER encoding, placed between BEGIN/END NEW CERTIFICATE REQUEST
 * lines.
 */
package ccit.security.bssp.test;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import org.bouncycastle.util.encoders.Base64;

public class TestCsr{
    public static void main(String args[]) throws Exception{
        // Registers the Bouncy Castle provider before the request class below signs with it.
        Security.addProvider(new BouncyCastleProvider());

        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(new FileInputStream("c:/测试/server_keystore"),"changeit".toCharArray());

        Enumeration e = ks.aliases();
        X509Certificate c = null;

        // Stops at the first key entry in alias order. If there is none, c stays null and
        // getSubjectDN below throws NullPointerException.
        while(e.hasMoreElements()){
          String alias = e.nextElement().toString();
          if(ks.isKeyEntry(alias)){
            c=(X509Certificate)ks.getCertificate(alias);
            break;
          }
        }
        String subject = c.getSubjectDN().getName();

        X509Name xname = new X509Name(subject);

        // The key is looked up under the fixed alias "mykey", not the alias found by the loop, so
        // the two can differ.
        PrivateKey priv=(PrivateKey)ks.getKey("mykey","changit".toCharArray());

        PublicKey pub= c.getPublicKey();

        // Passing null means the request carries no attributes.
        PKCS10CertificationRequest csr=new PKCS10CertificationRequest("SHA256WithRSA",xname,pub,null,priv);

        byte[] buf=csr.getEncoded();


        FileOutputStream os=new FileOutputStream("request.crt");
        // Uses the platform default charset. Closing wr also closes os.
        OutputStreamWriter wr=new OutputStreamWriter(os);

	wr.write("-----BEGIN NEW CERTIFICATE REQUEST-----\n");
	// Bouncy Castle's Base64.encode inserts no line breaks, so the whole request body is written
	// on one line.
	wr.write(new String(Base64.encode(buf)));
	wr.write("\n-----END NEW CERTIFICATE REQUEST-----\n");
	wr.flush();
	wr.close();
    }
}
