/*
 * Returns the inner private-key bytes from a key's standard encoding: for an RSA key, getEncoded
 * gives a PKCS#8 sequence whose third element is an OCTET STRING, and that string's contents are
 * returned.
 */
package ccit.security.bssp.util;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

public class KeyToDERUtil {


	public static byte[] getPrivateKeyDER(PrivateKey privatekey) throws Exception
	{
		byte[] prikey = null;
		ByteArrayInputStream bIn = null;
		ASN1InputStream ais1 = null;
		DERObject dobj1 = null;
		DERSequence ass1= null;
		try
		{
			byte[] prikeybyte = privatekey.getEncoded();
			bIn = new ByteArrayInputStream(prikeybyte);
			ais1 = new ASN1InputStream(bIn);
			dobj1 = ais1.readObject();
			ass1 = (DERSequence)dobj1;
			bIn.close();
			bIn=null;
			ASN1OctetString priOct = DEROctetString.getInstance(ass1.getObjectAt(2));
			prikey = priOct.getOctets();
		}
		catch(Exception ex2)
		{
			// Rethrows unchanged, so callers see the raw exception, such as ClassCastException or
			// NullPointerException for a null key.
			throw ex2;
		}
		return prikey;
	}

}
