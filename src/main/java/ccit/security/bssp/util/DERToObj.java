/*
 * Converts between DER bytes and JCA or BouncyCastle objects for X.509 certificates, CRLs and RSA
 * keys. Each method that parses raw bytes goes through getASN1Sequence, which requires the first
 * ASN.1 object to be a SEQUENCE; the caller then picks fields by position. The getDerFrom* methods
 * strip the outer wrapper from a key's standard encoding and return the inner RSA structure, which
 * getPrivateKeyFromDer and getPublicKeyFromDer read back. Every failure, null input included,
 * reaches the caller as CCITSecurityException, with the underlying exception kept as the cause.
 */
package ccit.security.bssp.util;

import ccit.security.bssp.ex.CCITSecurityException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509CertificateStructure;

public class DERToObj {

	/**
	 * DER编码转为X509Certificate
	 * @param cert DER编码的数字证书
	 * @return 返回X509Certificate证书对象
	 * @throws CCITSecurityException
	 */
	public static X509Certificate getX509CertificateFromDer(byte[] cert) throws CCITSecurityException
	{
		if(cert == null)
		{
			throw new CCITSecurityException("DER certificate can not be null!");
		}
		ByteArrayInputStream bIn = new ByteArrayInputStream(cert);
		X509Certificate x509cert = null;
		try
		{
			// The JDK X.509 factory reads one certificate from the stream and accepts both binary
			// DER and Base64 text between BEGIN/END lines, so PEM input also works here.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate ccert = cf.generateCertificate(bIn);
			x509cert = (X509Certificate)ccert;
		}
		catch(CertificateException e)
		{
			throw new CCITSecurityException("Parse certificate failed!",e);
		}
		return x509cert;
	}

	/**
	 * DER编码转为X509CertificateStructure
	 * @param cert
	 * @return
	 * @throws CCITSecurityException
	 */
	public static X509CertificateStructure getX509CertStructureFromDer(byte[] cert) throws CCITSecurityException
	{
		if(cert == null)
		{
			throw new CCITSecurityException("DER certificate can not be null!");
		}
		X509CertificateStructure x509cert = null;
		try
		{
			// getASN1Sequence already wraps its own failures in CCITSecurityException, and the
			// catch below wraps that again, so the parse error is the cause of the cause.
			ASN1Sequence ass = getASN1Sequence(cert);
			x509cert = new X509CertificateStructure(ass);
		}
		catch(CCITSecurityException e)
		{
			throw new CCITSecurityException("Parse certificate failed!",e);
		}
		catch(Exception e)
		{
			throw new CCITSecurityException("Parse certificate failed!",e);
		}
		return x509cert;
	}
	/**
	 * DER编码转为CRL
	 * @param crl DER编码的CRL
	 * @return 返回X509Crl对象
	 * @throws CCITSecurityException
	 */
	public static X509CRL getX509CrlFromDer(byte[] crl) throws CCITSecurityException
	{
		if(crl == null)
		{
			throw new CCITSecurityException("DER crl can not be null!");
		}
		ByteArrayInputStream bIn = null;
		X509CRL x509crl = null;
		bIn = new ByteArrayInputStream(crl);
		try
		{
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// Only getInstance can throw CertificateException here, while malformed CRL data
			// raises CRLException; both end with the same message.
			CRL ccrl = cf.generateCRL(bIn);
			x509crl = (X509CRL)ccrl;
		}
		catch(CertificateException e)
		{
			throw new CCITSecurityException("Parse crl failed!",e);
		}
		catch(CRLException e)
		{
			throw new CCITSecurityException("Parse crl failed!",e);
		}
		catch(Exception e)
		{
			throw new CCITSecurityException("Parse crl failed!",e);
		}
		return x509crl;
	}
	/**
	 * 从私钥中获取DER
	 * @param privatekey
	 * @return
	 * @throws CCITSecurityException
	 */
	public static byte[] getDerFromPrivateKey(PrivateKey privatekey) throws CCITSecurityException
	{
		if(privatekey == null)
		{
			throw new CCITSecurityException("PrivateKey can not be null!");
		}
		byte[] prikey = null;
		try
		{
			// For an RSA key, getEncoded gives a PKCS#8 structure of version, algorithm identifier
			// and OCTET STRING. Index 2 is that OCTET STRING, and its contents are the PKCS#1
			// RSAPrivateKey DER that getPrivateKeyFromDer accepts. A key with no encoding gives
			// null here, which getASN1Sequence rejects.
			byte[] prikeybyte = privatekey.getEncoded();
			ASN1Sequence ass = getASN1Sequence(prikeybyte);
			ASN1OctetString priOct = DEROctetString.getInstance(ass.getObjectAt(2));
			prikey = priOct.getOctets();
		}
		catch(CCITSecurityException e)
		{
			throw new CCITSecurityException("Parse key failed!",e);
		}
		catch(Exception e)
		{
			throw new CCITSecurityException("Parse key failed!",e);
		}
		return prikey;
	}
	/**
	 * DER编码转为PrivateKey
	 * @param keyder 编码的RSA私钥
	 * @return 返回PrivateKey私钥对象
	 * @throws CCITSecurityException
	 */
	public static PrivateKey getPrivateKeyFromDer(byte[] keyder) throws CCITSecurityException
	{
		if(keyder == null)
		{
			throw new CCITSecurityException("DER private key can not be null!");
		}
		PrivateKey prikey = null;
		ASN1Sequence encass = null;
		try
		{
			// Fields follow the PKCS#1 RSAPrivateKey layout: 0 version, 1 modulus, 2 public
			// exponent, 3 private exponent, 4 and 5 the primes, 6 and 7 the CRT exponents, 8 the
			// coefficient. Index 3 is never read. A sequence with fewer than nine elements fails
			// in getObjectAt and is reported as a parse failure.
			encass = getASN1Sequence(keyder);
			DERInteger encdermod = DERInteger.getInstance(encass.getObjectAt(1));
			BigInteger mod = encdermod.getValue();
			DERInteger encderexp = DERInteger.getInstance(encass.getObjectAt(2));
			BigInteger pubexp = encderexp.getValue();
			BigInteger primeP = DERInteger.getInstance(encass.getObjectAt(4)).getValue();
			BigInteger primeQ = DERInteger.getInstance(encass.getObjectAt(5)).getValue();
			BigInteger DP = DERInteger.getInstance(encass.getObjectAt(6)).getValue();
			BigInteger DQ = DERInteger.getInstance(encass.getObjectAt(7)).getValue();
			BigInteger QmodP = DERInteger.getInstance(encass.getObjectAt(8)).getValue();
			// private exponent recomputed as e^-1 mod (p-1)(q-1)
			BigInteger onepar = new BigInteger("1",16);
			// Example: p = 5, q = 11 and e = 3 give (4)(10) = 40, and 3 * 27 = 81 = 2 * 40 + 1, so
			// the private exponent is 27. If e shares a factor with (p-1)(q-1), modInverse throws
			// ArithmeticException, which ends as a parse failure.
			BigInteger priexp = pubexp.modInverse(primeP.subtract(onepar).multiply(primeQ.subtract(onepar)));
			KeySpec prikeyspec = new RSAPrivateCrtKeySpec(mod,pubexp,priexp,primeP,primeQ,DP,DQ,QmodP);
			KeyFactory prikeyfact = KeyFactory.getInstance("RSA");
			prikey = prikeyfact.generatePrivate(prikeyspec);
		}
		catch(CCITSecurityException e)
		{
			throw new CCITSecurityException("Parse key failed!",e);
		}
		catch(Exception e)
		{
			throw new CCITSecurityException("Parse key failed!",e);
		}
		return prikey;
	}
	/**
	 * 将SubjectPublicKeyInfo编码转为PublicKey对象
	 * @param keyder SubjectPublicKeyInfo编码的RSA公钥
	 * @return 返回PublicKey对象
	 * @throws CCITSecurityException
	 */
	public static PublicKey getPublicKeyFormSPK(byte[] keyder) throws CCITSecurityException
	{
		if(keyder == null)
		{
			throw new CCITSecurityException("DER keyder can not be null!");
		}
		ASN1Sequence inSquen = null;
		SubjectPublicKeyInfo info = null;
		ASN1Sequence ass = null;
		PublicKey publickey=null;
		try
		{
			// Expects a full SubjectPublicKeyInfo, such as the getEncoded output of an RSA
			// PublicKey. getPublicKey parses the BIT STRING contents as ASN.1; for RSA that is a
			// SEQUENCE of modulus then exponent, and any other key type fails the cast or the
			// integer reads.
			inSquen = getASN1Sequence(keyder); 
			info=SubjectPublicKeyInfo.getInstance(inSquen);
			DERObject dobj = info.getPublicKey();
			ass = (ASN1Sequence)dobj;
			DERInteger dermod = DERInteger.getInstance(ass.getObjectAt(0));
			BigInteger mod = dermod.getValue();
			DERInteger derexp = DERInteger.getInstance(ass.getObjectAt(1));
			BigInteger exp = derexp.getValue();
			RSAPublicKeySpec pubkeyspec = new RSAPublicKeySpec(mod,exp);
			KeyFactory pubkeyfact = KeyFactory.getInstance("RSA");
			publickey = pubkeyfact.generatePublic(pubkeyspec);
		}
		catch(CCITSecurityException e)
		{
			throw new CCITSecurityException("Parse key failed!",e);
		}
		catch(Exception e)
		{
			throw new CCITSecurityException("Parse key failed!",e);
		}
		return publickey;
	}

	/**
	 * Same extraction as the byte-array overload, but starting from an already parsed
	 * SubjectPublicKeyInfo; any failure becomes a single parse failure.
	 */
	public static PublicKey getPublicKeyFormSPK(SubjectPublicKeyInfo info) throws CCITSecurityException
	{
		if(info == null)
		{
			throw new CCITSecurityException("DER SubjectPublicKeyInfo can not be null!");
		}
		ASN1Sequence ass = null;
		PublicKey publickey=null;
		try
		{
			DERObject dobj = info.getPublicKey();
			ass = (ASN1Sequence)dobj;
			DERInteger dermod = DERInteger.getInstance(ass.getObjectAt(0));
			BigInteger mod = dermod.getValue();
			DERInteger derexp = DERInteger.getInstance(ass.getObjectAt(1));
			BigInteger exp = derexp.getValue();
			RSAPublicKeySpec pubkeyspec = new RSAPublicKeySpec(mod,exp);
			KeyFactory pubkeyfact = KeyFactory.getInstance("RSA");
			publickey = pubkeyfact.generatePublic(pubkeyspec);
		}
		catch(Exception e)
		{
			throw new CCITSecurityException("Parse key failed!",e);
		}
		return publickey;
	}
	/**
	 * 获取publicKey的DER编码
	 * @param publicKey 
	 * @return publicKey的DER编码
	 * @throws CCITSecurityException 
	 */
	public static byte[] getDerFromPublicKey(PublicKey publicKey) throws CCITSecurityException
	{
		if(publicKey == null)
		{
			throw new CCITSecurityException("PublicKey can not be null!");
		}
		byte[] ret = null;
		try
		{
			// getEncoded gives a SubjectPublicKeyInfo whose element 1 is the BIT STRING. getBytes
			// returns its contents, which for RSA is the PKCS#1 RSAPublicKey DER that
			// getPublicKeyFromDer reads back.
			byte[] pubkeybyte = publicKey.getEncoded();
			ASN1Sequence ass = getASN1Sequence(pubkeybyte);
			DERBitString pubOct = DERBitString.getInstance(ass.getObjectAt(1));
			ret = pubOct.getBytes();
		}
		catch(Exception e)
		{
			throw new CCITSecurityException("Parse key failed!",e);
		}
		return ret;
	}
	/**
	 * DER编码转为PublicKey
	 * @param pubkeybyte DER编码的RSA公钥
	 * @return 返回PublicKey公钥对象
	 * @throws CCITSecurityException
	 */
	public static PublicKey getPublicKeyFromDer(byte[] pubkeybyte) throws CCITSecurityException
	{
		if(pubkeybyte == null)
		{
			throw new CCITSecurityException("PublicKey can not be null!");
		}
		ASN1Sequence ass = null;
		PublicKey publickey = null;
		try
		{
			// Takes the bare RSAPublicKey SEQUENCE with the modulus at 0 and the exponent at 1. If
			// it is given a SubjectPublicKeyInfo instead, element 0 is the algorithm identifier
			// and the integer read fails.
			ass = getASN1Sequence(pubkeybyte);
			DERInteger dermod = DERInteger.getInstance(ass.getObjectAt(0));
			BigInteger mod = dermod.getValue();
			DERInteger derexp = DERInteger.getInstance(ass.getObjectAt(1));
			BigInteger exp = derexp.getValue();
			RSAPublicKeySpec pubkeyspec = new RSAPublicKeySpec(mod,exp);
			KeyFactory pubkeyfact = KeyFactory.getInstance("RSA");
			publickey = pubkeyfact.generatePublic(pubkeyspec);
		}
		catch(Exception e)
		{
			throw new CCITSecurityException("Parse key failed!",e);
		}
		return publickey;
	}
	
	/**
	 * DER编码转为ASN1Sequence
	 * @param data DER编码的ASN.1顺序串
	 * @return 返回ASN1Sequence对象
	 * @throws CCITSecurityException
	 */
	public static ASN1Sequence getASN1Sequence(byte[] data) throws CCITSecurityException
	{
		if(data == null)
		{
			throw new CCITSecurityException("DER data can not be null!");
		}
		ASN1Sequence ass = null; 
		try 
		{
			ByteArrayInputStream bIn = new ByteArrayInputStream(data);
			ASN1InputStream encais = new ASN1InputStream(bIn);
			// Only the first ASN.1 object is read, so any bytes after it are ignored. If that
			// object is not a SEQUENCE, the cast throws ClassCastException, which the second catch
			// wraps using that exception's message.
			DERObject encdobj = encais.readObject(); 
			ass = (ASN1Sequence) encdobj;
		} 
		catch ( IOException e)
		{
			// An IOException from the reader is printed to stderr and then rethrown wrapped,
			// keeping its original message.
			e.printStackTrace();
			throw new CCITSecurityException(e.getMessage(),e);
		} 
		catch (Exception e)
		{
			throw new CCITSecurityException(e.getMessage(),e);
		}
		return ass;
	}
}
