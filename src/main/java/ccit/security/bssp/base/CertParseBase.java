package ccit.security.bssp.base;

import ccit.security.bssp.ex.CCITSecurityException;
import ccit.security.bssp.ex.CrypException;
import ccit.security.bssp.util.DERToObj;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.pkcs.SignedData;

/**
 * Parses DER certificates and checks them against a CA certificate or a certificate revocation
 * list.
 */
public class CertParseBase {

	/**
	 * Returns 0 when the certificate is within its validity period and its signature verifies
	 * under the root's key. Returns 1 when the two certificates name different signature
	 * algorithms, and 6 when no CA certificate was obtained. Any parse, validity or signature
	 * failure throws CrypException with code -2147450875.
	 */
	public int VerifyCert(byte[] certToBeCheck, byte[] rootCert) throws CrypException {
		try {
			PublicKey publicKey = null;
			X509Certificate certCheck=null;
			X509Certificate certCA=null;
			ASN1InputStream asn1In=null;
			ASN1Sequence inSequence=null;
			boolean pkcs7chain=false;
			boolean singleCert=false;

			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream in = null;

			try {
				in = new ByteArrayInputStream(certToBeCheck);
				certCheck = (X509Certificate) cf.generateCertificate(in);
				in.close();
				in = null;
			} catch (Exception exc) {
				if (in != null) {
					in.close();
				}
				in = null;
				// A certificate to be checked that cannot be parsed fails the whole call. The root
				// input is never tried in that case.
				throw new CrypException(-2147450875, "Certificate verify failed!" + exc.getMessage());
			}

			try {
				in = new ByteArrayInputStream(rootCert);
				certCA = (X509Certificate) cf.generateCertificate(in);
				publicKey = certCA.getPublicKey();
				singleCert=true;
				if (in != null) {
					in.close();
				}
			} catch (Exception exc) {
				if (in != null) {
					in.close();
				}
				in = null;
				throw new CrypException(-2147450875, "Certificate verify failed!" + exc.getMessage());
			}
			in = null;
			// The signature algorithm OIDs must match exactly. A mismatch returns 1 before any
			// validity or signature check runs.
			String algOID1 = certCA.getSigAlgOID();
			String algOID2 = certCheck.getSigAlgOID();
			if (!algOID1.equals(algOID2)) {
				return 1;
			}

			if(!singleCert){
				try {
					in = new ByteArrayInputStream(rootCert);
					asn1In = new ASN1InputStream(in);
					DERObject inObject = asn1In.readObject();
					SignedData signedData = SignedData.getInstance(inObject);
					ASN1Set listData=signedData.getCertificates();
					in.close();
					in = null;
					int certCount=listData.size();
					int certIndex=0;
					X509Certificate[] objArray=new X509Certificate[certCount];
					for(int i=0;i<certCount;i++){
						DERBitString listDerBit=new DERBitString(listData.getObjectAt(i));
						in = new ByteArrayInputStream(listDerBit.getBytes());
						objArray[i]=(X509Certificate) cf.generateCertificate(in);
						in.close();
						in = null;
					}
					for(int i=0;i<certCount;i++){
						for(int j=0;j<certCount;j++){
							if(objArray[i].getSubjectDN().equals(objArray[j].getIssuerDN())){
								break;	
							}else if(j==certCount-1){
								certIndex=i;
							}
						}
					}
					certCA=objArray[certIndex];
					publicKey = certCA.getPublicKey();
					pkcs7chain=true;
				} catch (Exception exc) {
					if (in != null) {
						in.close();
					}
					in = null;
				}

				if(!pkcs7chain&&!singleCert){
					try {
						in = new ByteArrayInputStream(rootCert);
						asn1In = new ASN1InputStream(in);
						DERObject inObject = asn1In.readObject();
						inSequence=(ASN1Sequence) inObject;
						in.close();
						in = null;
						int certCount=inSequence.size();
						int certIndex=0;
						X509Certificate[] objArray=new X509Certificate[certCount];
						for(int i=0;i<certCount;i++){
							DERBitString listDerBit=new DERBitString(inSequence.getObjectAt(i));
							in = new ByteArrayInputStream(listDerBit.getBytes());
							objArray[i]=(X509Certificate) cf.generateCertificate(in);
							in.close();
							in = null;
						}
						for(int i=0;i<certCount;i++){
							for(int j=0;j<certCount;j++){
								if(objArray[i].getSubjectDN().equals(objArray[j].getIssuerDN())){
									break;	
								}else if(j==certCount-1){
									certIndex=i;
								}
							}
						}
						certCA=objArray[certIndex];
						publicKey = certCA.getPublicKey();
					} catch (Exception exc) {
						if (in != null) {
							in.close();
						}
						in = null;
						throw new CrypException(-2147450875, "Certificate verify failed!" + exc.getMessage());
					}
				}
			}

			if (certCA==null) {
				return 6;
			} else {
				// Validity is checked before the signature, so an expired certificate with a bad
				// signature is reported as expired.
				certCheck.checkValidity();
				certCheck.verify(publicKey);
			}

			return 0;
		} catch (CertificateExpiredException e) {
			throw new CrypException(-2147450875, e.getMessage());
		} catch (CertificateNotYetValidException e) {
			throw new CrypException(-2147450875, "Certificate verify failed!" + "The certificate are not yet valid!");
		} catch (SignatureException e) {
			throw new CrypException(-2147450875, "Certificate verify failed!" + e.getMessage());
		} catch (CrypException e) {
			throw e;
		} catch (Exception e) {
			throw new CrypException(-2147450875, "Certificate verify failed!" + e.getMessage());
		}
	}

	/**
	 * Returns true when the certificate is not listed as revoked in the CRL. It does not check the
	 * CRL's own signature or dates.
	 */
	public static boolean verifyCertificateByCrl(byte[] cert, byte[] crl) throws CCITSecurityException {
		X509Certificate x509cert = DERToObj.getX509CertificateFromDer(cert);
		X509CRL x509crl = DERToObj.getX509CrlFromDer(crl);
		boolean isOnCrl = x509crl.isRevoked(x509cert);
		if (isOnCrl) {
			return false;
		}
		return true;
	}

}
