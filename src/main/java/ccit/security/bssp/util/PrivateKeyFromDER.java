/*
 * Builds JCA RSA key objects from DER: a private key SEQUENCE, or a SubjectPublicKeyInfo public
 * key. The public key is read either through X509EncodedKeySpec or by pulling out its modulus and
 * exponent. The methods share no state. On failure the private key reader returns null, while the
 * public key readers throw CrypException.
 */
package ccit.security.bssp.util;

import ccit.security.bssp.ex.CrypException;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class PrivateKeyFromDER {

	/**
	 * 功能： 根据SEQUENCE转换成RSAPrivateKey
	 * @param keyder   DER编码的SEQUENCE
	 * @return  RSA私钥,解析失败时返回null
	 */
	public static RSAPrivateKey getRPKS(byte[] keyder) throws CrypException {		
		// Any failure returns null after printing the stack trace instead of throwing. This
		// includes input that is not a SEQUENCE, fewer than nine elements, or a public exponent
		// with no inverse.
		try{
			ByteArrayInputStream bIn=new ByteArrayInputStream(keyder);
			ASN1InputStream encais=new ASN1InputStream(bIn);
			DERObject encdobj=encais.readObject();
			ASN1Sequence encass=(ASN1Sequence)encdobj;
			
			DERInteger encdermod=DERInteger.getInstance(encass.getObjectAt(1));
			BigInteger mod=encdermod.getValue();
			
			DERInteger encderexp=DERInteger.getInstance(encass.getObjectAt(2));
			BigInteger pubexp=encderexp.getValue();
			
			DERInteger.getInstance(encass.getObjectAt(3)).getValue();
			BigInteger primeP=DERInteger.getInstance(encass.getObjectAt(4)).getValue();
			BigInteger primeQ=DERInteger.getInstance(encass.getObjectAt(5)).getValue();
			BigInteger DP=DERInteger.getInstance(encass.getObjectAt(6)).getValue();
			BigInteger DQ=DERInteger.getInstance(encass.getObjectAt(7)).getValue();
			BigInteger QmodP=DERInteger.getInstance(encass.getObjectAt(8)).getValue();
			encais.close();
			bIn.close();
			bIn=null;
			/*
			 * SEQUENCE中元素顺序和含义
			 * INTEGER 0,
			 * INTEGER Modulus,//n
			 * INTEGER PublicExponent,//e
			 * INTEGER PrivateExponent,//d
			 * INTEGER Prime1,//p
			 * INTEGER Prime2,//q
			 * INTEGER Exponent1,//d mod (p-1)
			 * INTEGER Exponent2,//d mod (q-1)
			 * INTEGER Coefficient,//q^(-1) mod p
			 * 私钥指数由e和(p-1)(q-1)重新计算
			 */
			BigInteger onepar=new BigInteger("1",16);
			// Example: p=5, q=11, e=3 give (p-1)(q-1)=40. Since 3*27=81=2*40+1, the exponent is
			// 27. If e shares a factor with the product, modInverse throws ArithmeticException and
			// the method returns null.
			BigInteger priexp=pubexp.modInverse(primeP.subtract(onepar).multiply((primeQ.subtract(onepar))));
			KeySpec prikeyspec=new RSAPrivateCrtKeySpec(mod,pubexp,priexp,primeP,primeQ,DP,DQ,QmodP);
			KeyFactory prikeyfact=KeyFactory.getInstance("RSA");
			PrivateKey prikey=prikeyfact.generatePrivate(prikeyspec);
			RSAPrivateKey rsaprivatekey=(RSAPrivateKey)prikey;
			return rsaprivatekey;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Expects a full SubjectPublicKeyInfo, not just the key bits that ParseCertUtil.getPublicKey
	 * returns. Malformed or non-RSA input ends in CrypException.
	 */
	public static RSAPublicKey getPublicKey(byte[] pubkeybyte) throws CrypException {		
		try{
			X509EncodedKeySpec keySpec=new X509EncodedKeySpec(pubkeybyte);
			KeyFactory pubkeyfact=KeyFactory.getInstance("RSA");
			RSAPublicKey rsapublickey=(RSAPublicKey)pubkeyfact.generatePublic(keySpec);
			return rsapublickey;
		}
		catch(Exception e){
			e.printStackTrace();
			throw new CrypException(-2147450874,"Parse key failed!");
		}
	}

	/**
	 * Reads the same SubjectPublicKeyInfo form, but ignores the algorithm identifier and rebuilds
	 * the key from the inner SEQUENCE. There the modulus comes first and the exponent second.
	 */
	public static RSAPublicKey getPublicKeyFormSPK(byte[] keyder) throws CrypException {
		ByteArrayInputStream bIn=new ByteArrayInputStream(keyder);
		try{
			ASN1InputStream asn1in=new ASN1InputStream(bIn);
			bIn.close();
			bIn=null;
			DERObject inobj=asn1in.readObject();
			asn1in.close();
			ASN1Sequence inSquen=(ASN1Sequence)inobj;
			SubjectPublicKeyInfo info=SubjectPublicKeyInfo.getInstance(inSquen);
			DERObject dobj=info.getPublicKey();
			ASN1Sequence ass=(ASN1Sequence)dobj;
			DERInteger dermod=DERInteger.getInstance(ass.getObjectAt(0));
			BigInteger mod=dermod.getValue();
			DERInteger derexp=DERInteger.getInstance(ass.getObjectAt(1));
			BigInteger exp=derexp.getValue();
			RSAPublicKeySpec pubkeyspec=new RSAPublicKeySpec(mod,exp);
			KeyFactory pubkeyfact=KeyFactory.getInstance("RSA");
			PublicKey publickey=pubkeyfact.generatePublic(pubkeyspec);
			RSAPublicKey rsapublickey=(RSAPublicKey)publickey;
			return rsapublickey;
		}
		catch(Exception e){
			throw new CrypException(-2147450874,"Parse key failed!");
		}
	}
}
