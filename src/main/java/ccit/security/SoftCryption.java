/*
 * Provides software implementations of symmetric and RSA encryption, RSA signing and verification,
 * digital envelopes, and streamed processing of large files, all behind one CryptionInterface
 * subclass. Each public method picks its path from an algorithm string and the runtime subclass of
 * the KeyData it is given, and throws CryptionException for any other pair. RSA keys travel as DER
 * bytes: the public key is a SEQUENCE of modulus and exponent, and the private key is a SEQUENCE
 * whose elements 1 to 8 hold the CRT values. The file methods read 4096-byte chunks and label each
 * one with a status from 1 to 4, which enc_status and dec_status pass to Encrypt. BigFileEnvelop
 * and BigFileOpen build on createRandomKey, encrypt, decrypt, BigFileEncrypt and dec_status to
 * write and read a header in front of the encrypted body.
 */
package ccit.security;

import ccit.security.bssp.util.Digest;
import ccit.security.cert.CertTool;
import ccit.security.key.PasswordKey;
import ccit.security.key.SymmetricKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.util.encoders.Base64;

/**
 * Methods report a mismatch between algorithm and key with code 2006 for encryption paths and code
 * 4 for most signature paths, while the private doSign and doVerify use 2006 and catch it
 * themselves.
 */
public class SoftCryption extends CryptionInterface
{
	/**
	 * Shared Encrypt helper used by the password and symmetric branches and by the envelope
	 * methods; enc_status and dec_status create their own Encrypt instead of using this one.
	 */
	Encrypt encobj = null;
	/**
	 * Base64 codec used to produce PEM-style output when a caller passes pem=true, and to decode
	 * input that MiscTools.checkPEM flags.
	 */
	Base64 base64 = null;
	CertTool tools = null;

	/**
	 * Performs no setup and returns at once, so calling it has no effect.
	 */
	protected static void init()
	{
		return;
	}

	/**
	 * Performs no teardown and returns at once.
	 */
	protected static void release()
	{
		return;
	}

	/**
	 * Every SoftCryption builds its own Encrypt and Base64 here, so instances share no cipher
	 * state through these fields.
	 */
	public SoftCryption()
	{
		super();
		encobj = new Encrypt();
		base64 = new Base64();
		tools = CertTool.getInstance();
	}

	/**
	 * Decrypt data with the encryption key according to specified algorithm
	 * 
	 * @param alg
	 *            Input Encryption algorithm
	 * @param key
	 *            Encryt key to decrypt data
	 * @param input
	 *            Encrypt data
	 * @return Clear data
	 * @exception CryptionException
	 *                 Thrown if error happens
	 */
	public byte[] decrypt(String alg, ccit.security.key.KeyData key, byte[] input) throws Exception
	{
		byte[] out = null;

		// SDBI and IDEA share one path: a PasswordKey with a non-null password is tried first,
		// then a SymmetricKey with non-null key bytes, and each goes to the matching
		// Encrypt.decrypt overload.
		if (alg.equals("SDBI") || alg.equals("IDEA"))
		{
			if ((key instanceof PasswordKey) && (((PasswordKey) key).getPassword() != null))
				out = encobj.decrypt(((PasswordKey) key).getPassword(), input);
			else if ((key instanceof SymmetricKey) && (((SymmetricKey) key).getKey() != null))
				out = encobj.decrypt(((SymmetricKey) key).getKey(), input);
			else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}
		else if (alg.equals("RSAPriKey")) {
			// RSAPriKey needs an RSAKey whose private key bytes are set; any other key type, or
			// null bytes, ends in code 2006.
			if ((key instanceof ccit.security.key.RSAKey) && (((ccit.security.key.RSAKey) key).getPrivatekey() != null))
			{
				BigInteger modulus = null;
				BigInteger pubexponent = null;
				BigInteger priexponent = null;
				BigInteger primep = null;
				BigInteger primeq = null;
				BigInteger primeexponentp = null;
				BigInteger primeexponentq = null;
				BigInteger crtcoeffient = null;

				// Element 0 of the private key SEQUENCE is skipped, and elements 1 to 8 are read
				// as modulus, public exponent, private exponent, p, q, d mod (p-1), d mod (q-1)
				// and the CRT coefficient, the layout that generateKey stores.
				ByteArrayInputStream bIn = new ByteArrayInputStream(((ccit.security.key.RSAKey) key).getPrivatekey());
				ASN1InputStream encais = new ASN1InputStream(bIn);
				DERObject encdobj = encais.readObject();
				ASN1Sequence encass = (ASN1Sequence) encdobj;
				DERInteger encdermod = DERInteger.getInstance(encass.getObjectAt(1));
				modulus = encdermod.getValue();
				DERInteger encderexp = DERInteger.getInstance(encass.getObjectAt(2));
				pubexponent = encderexp.getValue();
				DERInteger pexp = DERInteger.getInstance(encass.getObjectAt(3));
				priexponent = pexp.getValue();
				DERInteger primeP = DERInteger.getInstance(encass.getObjectAt(4));
				primep = primeP.getValue();
				DERInteger primeQ = DERInteger.getInstance(encass.getObjectAt(5));
				primeq = primeQ.getValue();
				DERInteger dp = DERInteger.getInstance(encass.getObjectAt(6));
				primeexponentp = dp.getValue();
				DERInteger dq = DERInteger.getInstance(encass.getObjectAt(7));
				primeexponentq = dq.getValue();
				DERInteger coeffient = DERInteger.getInstance(encass.getObjectAt(8));
				crtcoeffient = coeffient.getValue();
				// The ASN.1 stream is already fully read at this point, so closing the byte source
				// here loses nothing.
				bIn.close();
				bIn = null;

				// The private exponent read above is replaced by e inverted modulo (p-1)(q-1); for
				// example p=5, q=11, e=3 gives (4)(10)=40 and 3*27=81=2*40+1, so d=27. modInverse
				// throws ArithmeticException when e has no inverse.
				BigInteger onepar = new BigInteger("1", 16);
				BigInteger parq = primep.subtract(onepar);
				BigInteger pard = primeq.subtract(onepar);
				BigInteger parm = parq.multiply(pard);
				priexponent = pubexponent.modInverse(parm);

				// encry way
				RSAKeyParameters privParameters = new RSAPrivateCrtKeyParameters(modulus,
						pubexponent,
						priexponent,
						primep,
						primeq,
						primeexponentp,
						primeexponentq,
						crtcoeffient);

				// PKCS#1 v1.5 around the raw RSA engine, with init(false) selecting decryption;
				// processBlock removes the padding, and the input must be one block no longer than
				// the modulus, for example 128 bytes for a 1024-bit key.
				AsymmetricBlockCipher eng = new RSAEngine();
				eng = new PKCS1Encoding(eng);
				eng.init(false, privParameters);
				out = eng.processBlock(input, 0, input.length);

			}
			else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}

		else if (alg.equals("3DES"))
		{
			// Unlike the other branches, 3DES accepts any SymmetricKey without a null check;
			// DESedeKeySpec needs at least 24 key bytes, uses the first 24, and throws
			// InvalidKeyException for fewer.
			if ((key instanceof ccit.security.key.SymmetricKey))
			{
				DESedeKeySpec deskey = new DESedeKeySpec(((ccit.security.key.SymmetricKey) key).getKey());
				SecretKeyFactory skf = SecretKeyFactory.getInstance("TripleDES");
				SecretKey sk = skf.generateSecret(deskey);
				// No mode or padding is named, so the provider defaults apply; encrypt uses the
				// same "TripleDES" string, which keeps the two paths matched.
				Cipher c = Cipher.getInstance("TripleDES");
				c.init(Cipher.DECRYPT_MODE, sk);

				out = c.doFinal(input);

			}
			else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}
		else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		// Every branch above either sets out or throws, so the return value is the result of the
		// chosen cipher.
		return out;
	}

	/**
	 * 根据公钥及原文，验证原文签名
	 * 
	 * @param alg
	 *            签名算法
	 * @param key
	 *            公钥
	 * @param signdata
	 *            需要验证的原文
	 * @param output
	 *            原文的签名值
	 * @return true - 验证成功 / false - 验证失败
	 * @exception CryptionException
	 *                当验证出现错误时抛出
	 */
	public boolean verify(String alg, ccit.security.key.KeyData key, byte[] signdata, byte[] output) throws Exception
	{
		java.security.PublicKey publickey = null;
		boolean rc = false;

		// Verification depends only on the public key bytes; the algorithm string is checked
		// later, and both failures use code 4.
		if ((key instanceof ccit.security.key.RSAKey) && (((ccit.security.key.RSAKey) key).getPublickey() != null))
		{
			BigInteger mod = null;
			BigInteger exp = null;
			// The public key bytes are parsed as a SEQUENCE of modulus then exponent, the form
			// that generateKey stores and that encrypt reads for RSAPubKey.
			ByteArrayInputStream bIn = new ByteArrayInputStream(((ccit.security.key.RSAKey) key).getPublickey());
			ASN1InputStream ais = new ASN1InputStream(bIn);
			DERObject dobj = ais.readObject();
			ASN1Sequence ass = (ASN1Sequence) dobj;
			bIn.close();
			bIn = null;
			DERInteger dermod = DERInteger.getInstance(ass.getObjectAt(0));
			mod = dermod.getValue();
			DERInteger derexp = DERInteger.getInstance(ass.getObjectAt(1));
			exp = derexp.getValue();

			RSAPublicKeySpec pubkeyspec = new RSAPublicKeySpec(mod, exp);
			KeyFactory pubkeyfact = KeyFactory.getInstance("RSA");
			publickey = pubkeyfact.generatePublic(pubkeyspec);

			// When MiscTools.checkPEM returns non-null bytes, those bytes are Base64-decoded and
			// replace the signature; a null return leaves the bytes raw. This lets verify accept
			// either output form of sign.
			byte[] signaturepem = MiscTools.checkPEM(output);
			if (signaturepem != null)
			{
				output = base64.decode(signaturepem);
			}

			// The alg names of this API map to the JCA names MD5WITHRSA and SHA1WITHRSA; update
			// must come after initVerify and before verify, and a malformed signature may throw
			// rather than return false.
			if (alg.equals("MD5_WITH_RSA"))
			{
				Signature jd = Signature.getInstance("MD5WITHRSA");
				jd.initVerify(publickey);
				jd.update(signdata);

				rc = jd.verify(output);
			}
			else if (alg.equals("SHA1_WITH_RSA"))
			{
				Signature jd = Signature.getInstance("SHA1WITHRSA");
				jd.initVerify(publickey);
				jd.update(signdata);

				rc = jd.verify(output);
			}
			else throw new CryptionException(4, "wrong sign algorithm or key type not match");
		}
		else throw new CryptionException(4, "wrong sign algorithm or key type not match");

		return rc;
	}

	/**
	 * 根据私钥及原文，产生原文的签名
	 * 
	 * @param alg
	 *            签名算法
	 * @param key
	 *            私钥
	 * @param signdata
	 *            需要签名的原文
	 * @param pem
	 *            签名结果是否进行BASE64编码
	 * @return output 原文的签名值
	 * @exception CryptionException
	 *                当签名出现错误时抛出
	 */
	public byte[] sign(String alg, ccit.security.key.KeyData key, byte[] signdata, boolean pem) throws Exception
	{
		java.security.PrivateKey privatekey = null;
		byte[] output = null;

		if ((key instanceof ccit.security.key.RSAKey) &&
				(((ccit.security.key.RSAKey) key).getPrivatekey() != null))
		{
			// The stored private key bytes become a JCA PrivateKey through
			// PrivateKeyFromDER.getRPKS, called statically here and on an instance in doSign.
			privatekey = PrivateKeyFromDER.getRPKS(((ccit.security.key.RSAKey) key).getPrivatekey());

			byte[] sVal = null;
			if (alg.equals("SHA1_WITH_RSA"))
			{
				Signature signer = Signature.getInstance("SHA1WITHRSA");
				signer.initSign(privatekey);
				signer.update(signdata);
				sVal = signer.sign();
			}
			else if (alg.equals("MD5_WITH_RSA"))
			{
				Signature signer = Signature.getInstance("MD5WITHRSA");
				signer.initSign(privatekey);
				signer.update(signdata);
				sVal = signer.sign();
			}
			else {
				// An unknown algorithm string and its length are printed to standard output before
				// the code 4 exception is thrown.
				System.out.println("alg=" + alg + ", length = " + alg.length());
				throw new CryptionException(4, "wrong sign algorithm or key type not match");
			}
			// With pem=true the raw signature is Base64-encoded, which verify later reverses
			// through its checkPEM step.
			if (pem == true)
			{
				output = base64.encode(sVal);
			}
			else output = sVal;

		}
		else throw new CryptionException(4, "wrong sign algorithm or key type not match");

		return output;
	}

	/**
	 * Generate RSA key pair
	 * 
	 * @param key
	 *            RSA key
	 * @exception CryptionException
	 *                Thrown if error happens
	 */
	public void generateKey(ccit.security.key.KeyData key) throws Exception
	{
		// Only RSAKey is supported, and the key size comes from getKeySizeInBits, for example 1024
		// in main.
		if (key instanceof ccit.security.key.RSAKey)
		{
			KeyPairGenerator kg = KeyPairGenerator.getInstance("RSA");
			kg.initialize(((ccit.security.key.RSAKey) key).getKeySizeInBits());
			KeyPair kp = kg.generateKeyPair();
			java.security.Key pub = kp.getPublic();
			java.security.Key pri = kp.getPrivate();
			// getEncoded returns the standard encodings: X.509 SubjectPublicKeyInfo for the public
			// key and PKCS#8 PrivateKeyInfo for the private key. Both are unwrapped below to the
			// inner RSA structures.
			byte[] pubkeybyte = pub.getEncoded();
			byte[] prikeybyte = pri.getEncoded();

			ByteArrayInputStream bIn = new ByteArrayInputStream(pubkeybyte);
			ASN1InputStream ais = new ASN1InputStream(bIn);
			DERObject dobj = ais.readObject();
			DERSequence ass = (DERSequence) dobj;
			bIn.close();
			bIn = null;
			// Element 1 of SubjectPublicKeyInfo is a BIT STRING whose bytes are the SEQUENCE of
			// modulus and exponent that the other methods parse.
			DERBitString pubOct = DERBitString.getInstance(ass.getObjectAt(1));
			((ccit.security.key.RSAKey) key).setPublickey(pubOct.getBytes());

			bIn = new ByteArrayInputStream(prikeybyte);
			ASN1InputStream priais = new ASN1InputStream(bIn);
			DERObject pridobj = priais.readObject();
			DERSequence priass = (DERSequence) pridobj;
			bIn.close();
			bIn = null;
			// Element 2 of PrivateKeyInfo is an OCTET STRING holding the RSA private key SEQUENCE,
			// with version at index 0 and modulus at index 1, which matches the indices used in
			// decrypt and encrypt.
			ASN1OctetString priOct = DEROctetString.getInstance(priass.getObjectAt(2));
			((ccit.security.key.RSAKey) key).setPrivatekey(priOct.getOctets(), null);
		}
		else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
	}

	/**
	 * Encrypt data with the encryption key according to specified algorithm
	 * 
	 * @param alg
	 *            Input Encryption algorithm
	 * @param key
	 *            Encryt key to encrpt data
	 * @param input
	 *            Clear data
	 * @return Encrypt data
	 * @exception CryptionException
	 *                Thrown if error happens
	 */
	public byte[] encrypt(String alg, ccit.security.key.KeyData key, byte[] input) throws Exception
	{
		byte[] out = null;

		// Here any SymmetricKey is accepted, and its bytes go to Encrypt.encrypt as they are,
		// while the PasswordKey branch still needs a non-null password.
		if (alg.equals("SDBI") || alg.equals("IDEA"))
		{
			if ((key instanceof PasswordKey) && (((PasswordKey) key).getPassword() != null))
				out = encobj.encrypt(((PasswordKey) key).getPassword(), input);
			else if ((key instanceof SymmetricKey))
				out = encobj.encrypt(((SymmetricKey) key).getKey(), input);
			else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}
		else if (alg.equals("RSAPubKey")) {
			// RSAPubKey parses the same two-INTEGER public key SEQUENCE as verify.
			if ((key instanceof ccit.security.key.RSAKey) && (((ccit.security.key.RSAKey) key).getPublickey() != null))
			{
				BigInteger mod = null;
				BigInteger exp = null;
				ByteArrayInputStream bIn = new ByteArrayInputStream(((ccit.security.key.RSAKey) key).getPublickey());
				ASN1InputStream ais = new ASN1InputStream(bIn);
				DERObject dobj = ais.readObject();
				ASN1Sequence ass = (ASN1Sequence) dobj;
				bIn.close();
				bIn = null;
				DERInteger dermod = DERInteger.getInstance(ass.getObjectAt(0));
				mod = dermod.getValue();
				DERInteger derexp = DERInteger.getInstance(ass.getObjectAt(1));
				exp = derexp.getValue();

				// encry way
				RSAKeyParameters pubParameters = new RSAKeyParameters(false, mod, exp);
				// With init(true) and public parameters, PKCS#1 v1.5 takes at most modulus length
				// minus 11 bytes of input, for example 117 bytes for a 1024-bit key, and returns a
				// full modulus-length block of 128 bytes. BigFileOpen depends on that size.
				AsymmetricBlockCipher eng = new RSAEngine();
				eng = new PKCS1Encoding(eng);

				eng.init(true, pubParameters);
				out = eng.processBlock(input, 0, input.length);

			}
			else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}

		else if (alg.equals("RSAPriKey")) {
			// RSAPriKey encryption reads the private key exactly as decrypt does and also
			// recomputes the private exponent from p, q and e.
			if ((key instanceof ccit.security.key.RSAKey) && (((ccit.security.key.RSAKey) key).getPrivatekey() != null))
			{
				BigInteger modulus = null;
				BigInteger pubexponent = null;
				BigInteger priexponent = null;
				BigInteger primep = null;
				BigInteger primeq = null;
				BigInteger primeexponentp = null;
				BigInteger primeexponentq = null;
				BigInteger crtcoeffient = null;

				ByteArrayInputStream bIn = new ByteArrayInputStream(((ccit.security.key.RSAKey) key).getPrivatekey());
				ASN1InputStream encais = new ASN1InputStream(bIn);
				DERObject encdobj = encais.readObject();
				ASN1Sequence encass = (ASN1Sequence) encdobj;
				DERInteger encdermod = DERInteger.getInstance(encass.getObjectAt(1));
				modulus = encdermod.getValue();
				DERInteger encderexp = DERInteger.getInstance(encass.getObjectAt(2));
				pubexponent = encderexp.getValue();
				DERInteger pexp = DERInteger.getInstance(encass.getObjectAt(3));
				priexponent = pexp.getValue();
				DERInteger primeP = DERInteger.getInstance(encass.getObjectAt(4));
				primep = primeP.getValue();
				DERInteger primeQ = DERInteger.getInstance(encass.getObjectAt(5));
				primeq = primeQ.getValue();
				DERInteger dp = DERInteger.getInstance(encass.getObjectAt(6));
				primeexponentp = dp.getValue();
				DERInteger dq = DERInteger.getInstance(encass.getObjectAt(7));
				primeexponentq = dq.getValue();
				DERInteger coeffient = DERInteger.getInstance(encass.getObjectAt(8));
				crtcoeffient = coeffient.getValue();
				bIn.close();
				bIn = null;

				BigInteger onepar = new BigInteger("1", 16);
				BigInteger parq = primep.subtract(onepar);
				BigInteger pard = primeq.subtract(onepar);
				BigInteger parm = parq.multiply(pard);
				priexponent = pubexponent.modInverse(parm);

				KeySpec prikeyspec = new RSAPrivateCrtKeySpec(modulus, pubexponent,
						priexponent,
						primep,
						primeq,
						primeexponentp,
						primeexponentq,
						crtcoeffient);
				KeyFactory prikeyfact = KeyFactory.getInstance("RSA");
				PrivateKey prikey = prikeyfact.generatePrivate(prikeyspec);

				// The "BC" provider must be registered with java.security.Security, or getInstance
				// throws NoSuchProviderException; the key is the private CRT key built above.
				Cipher encc = Cipher.getInstance("RSA", "BC");

				encc.init(Cipher.ENCRYPT_MODE, prikey);
				out = encc.doFinal(input);

			}
			else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}

		else if (alg.equals("3DES"))
		{
			// Same key handling as the 3DES branch of decrypt, with ENCRYPT_MODE and the same
			// default transformation.
			if ((key instanceof ccit.security.key.SymmetricKey))
			{
				DESedeKeySpec deskey = new DESedeKeySpec(((ccit.security.key.SymmetricKey) key).getKey());
				SecretKeyFactory skf = SecretKeyFactory.getInstance("TripleDES");
				SecretKey sk = skf.generateSecret(deskey);
				Cipher c = Cipher.getInstance("TripleDES");
				c.init(Cipher.ENCRYPT_MODE, sk);

				out = c.doFinal(input);

			}
			else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}
		else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		return out;
	}

	/**
	 * Open Envelop data
	 * 
	 * @param alg
	 *            Not used
	 * @param key
	 *            Private key
	 * @param output
	 *            Envelop data
	 * @return Clear data
	 * @exception CryptionException
	 *                Thrown if error happens
	 */
	public byte[] open(String alg, ccit.security.key.KeyData key, byte[] output) throws Exception
	{
		// The alg argument is ignored; only an RSAKey with private key bytes is accepted, and the
		// envelope may arrive raw or Base64-encoded.
		if ((key instanceof ccit.security.key.RSAKey) && (((ccit.security.key.RSAKey) key).getPrivatekey() != null))
		{
			byte[] out = null;
			byte[] signaturepem = MiscTools.checkPEM(output);
			if (signaturepem != null)
			{
				output = base64.decode(signaturepem);
			}

			// open passes the private key bytes with 1, and envelop passes the public key bytes
			// with 0, to the same Encrypt.EnvelopProc.
			out = encobj.EnvelopProc(((ccit.security.key.RSAKey) key).getPrivatekey(), 1, output);
			return out;
		}
		else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
	}

	/**
	 * Create DES3/IDEA Envelop
	 * 
	 * @param alg
	 *            Envelop Algorithm
	 * @param key
	 *            Public key
	 * @param inputdata
	 *            Clear data
	 * @param pem
	 *            Whether encode Envelop data with base64
	 * @return Envelop data
	 * @exception CryptionException
	 *                Thrown if error happens
	 */
	public byte[] envelop(String alg, ccit.security.key.KeyData key, byte[] inputdata, boolean pem)
			throws Exception
	{
		// The alg argument is ignored here too; pem=true wraps EnvelopProc's output in Base64,
		// which open detects and decodes.
		if ((key instanceof ccit.security.key.RSAKey) && (((ccit.security.key.RSAKey) key).getPublickey() != null))
		{
			byte[] out = null;
			if (pem == false)
				out = encobj.EnvelopProc(((ccit.security.key.RSAKey) key).getPublickey(), 0, inputdata);
			else out = base64.encode(encobj.EnvelopProc(((ccit.security.key.RSAKey) key).getPublickey(), 0, inputdata));

			return out;
		}
		else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
	}

	/**
	 * Use a large file to sign
	 * 
	 * @param algorithm
	 *            Sign algorithm
	 * @param filename
	 *            Inupt file name
	 * @param key
	 *            Private key
	 * @param pem
	 *            Whether encode the signed value with base64
	 * @return Signed value, or null if error happens
	 */
	public byte[] BigFileSign(String algorithm, String filename, ccit.security.key.KeyData key,
		boolean pem) throws Exception
	{
		byte[] hashencode = null;

		try
		{
			// The file is digested in 4096-byte steps, and each read asks only for what remains;
			// for 10000 bytes the reads are 4096, 4096 and 1808, and the loop ends when
			// 3*4096=12288 is no longer below 10000.
			byte[] readdata = new byte[4096];

			File signfile = new File(filename);
			FileInputStream insignfile = new FileInputStream(signfile);
			long filelen = signfile.length();

			if (algorithm.equals("MD5_WITH_RSA"))
			{
				// MD5 gives a 16-byte digest, and the digest is signed through doSign rather than
				// Signature, because the data is hashed here chunk by chunk.
				byte[] hashed = new byte[16];
				GeneralDigest sign = new MD5Digest();
				sign.reset();
				int i = 0;
				while ((i) * 4096 < filelen)
				{
					int readlen = 0;
					if (filelen - i * 4096 < 4096)
						readlen = insignfile.read(readdata, 0, (int) (filelen - i * 4096));
					else readlen = insignfile.read(readdata, 0, 4096);
					i++;

					// Each chunk is copied into an array of the exact read length before it is
					// hashed, so stale bytes from a longer earlier read never reach the digest.
					byte[] hashdata = new byte[readlen];
					System.arraycopy(readdata, 0, hashdata, 0, readlen);
					sign.update(hashdata, 0, hashdata.length);
					hashdata = null;
				}
				insignfile.close();
				sign.doFinal(hashed, 0);
				hashencode = doSign(algorithm, hashed, key);

			}
			else if (algorithm.equals("SHA1_WITH_RSA"))
			{
				// SHA-1 gives a 20-byte digest; otherwise the loop is the same as in the MD5
				// branch.
				byte[] hashed = new byte[20];
				GeneralDigest sign = new SHA1Digest();
				sign.reset();
				int i = 0;
				while ((i) * 4096 < filelen)
				{
					int readlen = 0;
					if (filelen - i * 4096 < 4096)
						readlen = insignfile.read(readdata, 0, (int) (filelen - i * 4096));
					else readlen = insignfile.read(readdata, 0, 4096);
					i++;

					byte[] hashdata = new byte[readlen];
					System.arraycopy(readdata, 0, hashdata, 0, readlen);
					sign.update(hashdata, 0, hashdata.length);
					hashdata = null;
				}
				insignfile.close();
				sign.doFinal(hashed, 0);
				hashencode = doSign(algorithm, hashed, key);

			}
			else throw new CryptionException(4, "wrong sign algorithm or key type not match");

			// With pem=true the Base64 form is returned from inside the try; otherwise execution
			// falls through to return the raw signature.
			if (pem == true)
			{
				byte[] encoded = base64.encode(hashencode);
				return encoded;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return hashencode;

	}

	/**
	 * Use a large file to verify its sign value
	 * 
	 * @param algorithm
	 *            Verify algorithm
	 * @param filename
	 *            Inupt file name;
	 * @param key
	 *            Public key
	 * @param signdata
	 *            Signed data
	 * @return true if the sign value is valid, false otherwise or if error happens
	 */
	public boolean BigFileVerify(String algorithm, String filename, ccit.security.key.KeyData key,
		byte[] signdata) throws Exception
	{

		try
		{
			// Accepts the same raw or PEM-flagged signature forms as verify before any file I/O
			// starts.
			byte[] signaturepem = MiscTools.checkPEM(signdata);
			if (signaturepem != null)
			{
				signdata = base64.decode(signaturepem);
			}

			byte[] readdata = new byte[4096];

			File signfile = new File(filename);
			FileInputStream insignfile = new FileInputStream(signfile);
			long filelen = signfile.length();

			if (algorithm.equals("MD5_WITH_RSA"))
			{
				byte[] hashed = new byte[16];
				GeneralDigest sign = new MD5Digest();
				sign.reset();
				// Same chunked hashing as BigFileSign, written as a for loop; the resulting digest
				// goes to doVerify, which compares DigestInfo encodings.
				for (int i = 0; (i) * 4096 < filelen; i++)
				{
					int readlen = 0;
					if (filelen - i * 4096 < 4096)
						readlen = insignfile.read(readdata, 0, (int) (filelen - i * 4096));
					else readlen = insignfile.read(readdata, 0, 4096);

					byte[] hashdata = new byte[readlen];
					System.arraycopy(readdata, 0, hashdata, 0, readlen);
					sign.update(hashdata, 0, hashdata.length);
					hashdata = null;
				}
				insignfile.close();
				sign.doFinal(hashed, 0);
				boolean md5ok = doVerify(algorithm, hashed, key, signdata);
				return md5ok;
			}
			else if (algorithm.equals("SHA1_WITH_RSA"))
			{
				byte[] hashed = new byte[20];
				GeneralDigest sign = new SHA1Digest();
				sign.reset();
				for (int i = 0; (i) * 4096 < filelen; i++)
				{
					int readlen = 0;
					if (filelen - i * 4096 < 4096)
						readlen = insignfile.read(readdata, 0, (int) (filelen - i * 4096));
					else readlen = insignfile.read(readdata, 0, 4096);

					byte[] hashdata = new byte[readlen];
					System.arraycopy(readdata, 0, hashdata, 0, readlen);
					sign.update(hashdata, 0, hashdata.length);
					hashdata = null;
				}
				insignfile.close();
				sign.doFinal(hashed, 0);
				boolean sha1ok = doVerify(algorithm, hashed, key, signdata);
				return sha1ok;
			}
			else throw new CryptionException(4, "wrong sign algorithm or key type not match");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Encrytp a large file
	 * 
	 * @param algorithm
	 *            Encrypt algorithm
	 * @param inFile
	 *            Inupt file name
	 * @param outFile
	 *            Output file name
	 * @param key
	 *            SessionKey
	 * @exception CryptionException
	 *                Thrown if error happens
	 */
	public void BigFileEncrypt(String algorithm, String inFile, String outFile,
		ccit.security.key.KeyData key) throws Exception
	{
		// The algorithm string only gates entry; the cipher actually used depends on the key type
		// inside enc_status.
		if (algorithm.equals("SDBI") ||
				algorithm.equals("IDEA"))
		{

			try
			{
				byte[] readdata = new byte[4096];

				File encfile = new File(inFile);
				File encout = new File(outFile);

				FileInputStream inencfile = new FileInputStream(encfile);
				FileOutputStream outencfile = new FileOutputStream(encout);

				long filelen = encfile.length();
				// An empty file never enters the loop, which leaves an empty output file.
				for (int i = 0; i * 4096 < filelen; i++)
				{
					int readlen = 0;
					if (filelen - i * 4096 < 4096)
						readlen = inencfile.read(readdata, 0, (int) (filelen - i * 4096));
					else readlen = inencfile.read(readdata, 0, 4096);

					// The status labels a chunk as 1 for the first of several, 2 for a middle one,
					// 3 for the last of several, or 4 for the only one; for 10000 bytes the order
					// is 1, 2, 3 because 2*4096=8192<10000, and for exactly 8192 bytes it is 1
					// then 3.
					int status = 0;
					if (i == 0 && filelen > 4096) status = 1;
					else if (i != 0 && (i + 1) * 4096 < filelen) status = 2;
					else if (i != 0 && (i + 1) * 4096 >= filelen) status = 3;
					else if (i == 0 && filelen <= 4096) status = 4;
					else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");

					byte[] encdata = new byte[readlen];
					System.arraycopy(readdata, 0, encdata, 0, readlen);
					// enc_status requires exactly 4096 bytes for status 1 and 2, and at most 4096
					// for status 3 and 4, which this chunking meets as long as each read fills its
					// request.
					byte[] enceddata = enc_status(status, key, encdata);

					// BigFileDecrypt splits the encrypted file at the same 4096-byte boundaries,
					// so the two methods work as a pair only while each full chunk encrypts to
					// exactly 4096 bytes.
					outencfile.write(enceddata);

				}

				inencfile.close();
				outencfile.close();

			}
			catch (Exception e)
			{
				// The exception is printed and then rethrown, so callers still see the failure.
				e.printStackTrace();
				throw e;
			}
		}
		else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");

		return;
	}

	/**
	 * Decrypt a large file
	 * 
	 * @param algorithm
	 *            Encrypt algorithm
	 * @param inFile
	 *            Inupt file name
	 * @param outFile
	 *            Output file name
	 * @param key
	 *            SessionKey
	 * @exception CryptionException
	 *                Thrown if error happens
	 */
	public void BigFileDecrypt(String algorithm, String inFile, String outFile,
		ccit.security.key.KeyData key) throws Exception
	{
		if (algorithm.equals("SDBI") ||
				algorithm.equals("IDEA"))
		{

			try
			{
				byte[] readdata = new byte[4096];

				File encfile = new File(inFile);
				File encout = new File(outFile);

				FileInputStream inencfile = new FileInputStream(encfile);
				FileOutputStream outencfile = new FileOutputStream(encout);

				long filelen = encfile.length();
				int readlen = 0;
				int status = 0;

				// Chunk sizes and status values follow the same rule as BigFileEncrypt, applied to
				// the length of the encrypted file.
				for (int i = 0; i * 4096 < filelen; i++)
				{
					if (filelen - i * 4096 < 4096)
						readlen = inencfile.read(readdata, 0, (int) (filelen - i * 4096));
					else readlen = inencfile.read(readdata, 0, 4096);
					byte[] encdata = new byte[readlen];

					if (i == 0 && filelen > 4096) status = 1;
					else if (i != 0 && (i + 1) * 4096 < filelen) status = 2;
					else if (i != 0 && (i + 1) * 4096 >= filelen) status = 3;
					else if (i == 0 && filelen <= 4096) status = 4;
					else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");

					System.arraycopy(readdata, 0, encdata, 0, readlen);

					// dec_status also rejects chunks whose length is not a multiple of 8, by
					// returning null.
					byte[] enceddata = dec_status(status, key, encdata);
					outencfile.write(enceddata);
				}

				inencfile.close();
				outencfile.close();

			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw e;
			}

		}
		else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");

		return;
	}

	/**
	 * Create large file Envelop
	 * 
	 * @param alg
	 *            Envelop Algorithm
	 * @param inFile
	 *            Inupt file name
	 * @param outFile
	 *            Output file name
	 * @param pubkey
	 *            Public key
	 * @exception CryptionException
	 *                Thrown if error happens
	 */
	public void BigFileEnvelop(String alg, String inFile, String outFile,
		ccit.security.key.KeyData pubkey) throws Exception
	{
		// Envelopes need an RSAKey with public key bytes and an SDBI or IDEA algorithm; other
		// combinations throw code 2006.
		if ((pubkey instanceof ccit.security.key.RSAKey) && (((ccit.security.key.RSAKey) pubkey).getPublickey() != null))
		{

			if (alg.equals("SDBI") ||
					alg.equals("IDEA"))
			{

				try
				{
					byte[] readdata = new byte[4096];

					File envout = new File(outFile);

					FileOutputStream outencfile = new FileOutputStream(envout);

					// A fresh session key is made for each envelope, then RSA-encrypted with the
					// recipient's public key.
					byte[] rankey = createRandomKey();

					byte[] encrandom = encrypt("RSAPubKey", pubkey, rankey);
					// The wrapped key gets a DER OCTET STRING tag with a long-form length: a
					// 128-byte block from a 1024-bit key gives 04 81 80, and a 256-byte block from
					// a 2048-bit key gives 04 82 01 00. These are the two patterns BigFileOpen
					// searches for.
					byte[] keyhead = encrandom.length < 256 ? new byte[] {0x04, (byte) 0x81, (byte) encrandom.length}
							: new byte[] {0x04, (byte) 0x82, (byte) (encrandom.length >> 8), (byte) encrandom.length};
					ccit.security.key.SymmetricKey enckey = new ccit.security.key.SymmetricKey();
					enckey.setKey(rankey);

					// The body is encrypted into a temporary file named outFile plus "tp", so its
					// final length is known before the header is written; that file is deleted at
					// the end.
					BigFileEncrypt(alg, inFile, outFile + "tp", enckey);

					File tempfilein = new File(outFile + "tp");

					FileInputStream intempfile = new FileInputStream(tempfilein);

					long filelen = tempfilein.length();

					// toByteArray yields the minimal two's-complement bytes, and a leading 0x00
					// sign byte is dropped; for example 200 becomes 00 C8 and then C8, while 100
					// stays 64.
					BigInteger tempfilelen = BigInteger.valueOf(filelen);
					byte[] filelenbyte = tempfilelen.toByteArray();
					byte[] filebyte;

					if (filelenbyte[0] == (byte) 0x0)
					{
						filebyte = new byte[filelenbyte.length - 1];
						System.arraycopy(filelenbyte, 1, filebyte, 0, filelenbyte.length - 1);

					}
					else
					{
						filebyte = new byte[filelenbyte.length];
						System.arraycopy(filelenbyte, 0, filebyte, 0, filelenbyte.length);

					}

					int filelenbytelen = filebyte.length;

					long alllen;
					if (filelen > 127)
					{
						// Only the length of signlenbyte feeds alllen; it equals the size of the
						// length tag plus the filebyte bytes written later, 2+n in long form or
						// 1+n in short form.
						byte[] signlenbyte = new byte[2 + filelenbytelen];
						System.arraycopy(signlenbyte, 0, signlenbyte, 0, 2);
						System.arraycopy(signlenbyte, 2, filelenbyte, 0, filelenbytelen);

						// The 13 counts the fixed envalg block. For example a 1024-bit key and a
						// 200-byte body give 13+3+128+3+200=347.
						alllen = 13 + keyhead.length + encrandom.length + signlenbyte.length + filelen;
					}
					else
					{
						byte[] signlenbyte = new byte[1 + filelenbytelen];
						System.arraycopy(signlenbyte, 0, signlenbyte, 0, 1);
						System.arraycopy(signlenbyte, 1, filelenbyte, 0, filelenbytelen);

						alllen = 13 + keyhead.length + encrandom.length + signlenbyte.length + filelen;
					}

					BigInteger alllength = BigInteger.valueOf(alllen);

					byte[] alllengthbyte = alllength.toByteArray();
					byte[] allbyte;
					// The total length is trimmed the same way, so 347 becomes 01 5B, two bytes.
					if (alllengthbyte[0] == (byte) 0x0)
					{
						allbyte = new byte[alllengthbyte.length - 1];
						System.arraycopy(alllengthbyte, 1, allbyte, 0, alllengthbyte.length - 1);

					}
					else
					{
						allbyte = new byte[alllengthbyte.length];
						System.arraycopy(alllengthbyte, 0, allbyte, 0, alllengthbyte.length);

					}

					// The outer SEQUENCE tag uses a long-form length whose count byte is 0x80 plus
					// the number of length bytes, for example 30 82 followed by 01 5B.
					byte[] firsthead = new byte[]
					{(byte) 0x30, (byte) (0x80 + allbyte.length)};

					// A fixed 13-byte block written right after the outer length; its size is the
					// 13 counted in alllen.
					byte[] envalg = new byte[]
					{0x02, 0x01, 0x01, 0x07, 0x08, 0x49, 0x44, 0x45, 0x41, 0x2D, 0x52, 0x53, 0x41};

					// The write order is outer tag, outer length, fixed block, key tag, wrapped
					// key, body length tag, body length bytes, and then the encrypted body.
					// BigFileOpen reads the header in this order.
					outencfile.write(firsthead);
					outencfile.write(allbyte);
					outencfile.write(envalg);
					outencfile.write(keyhead);
					outencfile.write(encrandom);
					// Bodies over 127 bytes need a long-form length, 04 then 0x80 plus the byte
					// count; shorter bodies use 04 followed by the single length byte, for example
					// 04 64 for 100 bytes.
					if (filelen > 127)
					{
						byte[] enchead = new byte[]
						{0x04, (byte) (0x80 + filelenbytelen)};;

						outencfile.write(enchead);
					}
					else
					{
						byte[] enchead = new byte[]
						{0x04};
						outencfile.write(enchead);
					}
					outencfile.write(filebyte);

					// The temporary file is copied in 4096-byte pieces, reusing readdata, and only
					// the bytes actually read are written.
					for (int i = 0; i * 4096 < filelen; i++)
					{
						int readlen = 0;
						if (filelen - i * 4096 < 4096)
							readlen = intempfile.read(readdata, 0, (int) (filelen - i * 4096));
						else readlen = intempfile.read(readdata, 0, 4096);

						outencfile.write(readdata, 0, readlen);

					}

					intempfile.close();
					outencfile.close();

					tempfilein.delete();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					throw e;
				}
			}
			else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}
		else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		return;
	}

	/**
	 * Open large file Envelop
	 * 
	 * @param alg
	 *            Envelop Algorithm
	 * @param inFile
	 *            Inupt file name
	 * @param outFile
	 *            Output file name
	 * @param prikey
	 *            Private key
	 * @exception CryptionException
	 *                Thrown if error happens
	 */
	public void BigFileOpen(String alg, String inFile, String outFile,
		ccit.security.key.KeyData prikey) throws Exception
	{
		// Opening needs an RSAKey with private key bytes and an SDBI or IDEA algorithm, matching
		// what BigFileEnvelop accepts.
		if ((prikey instanceof ccit.security.key.RSAKey) && (((ccit.security.key.RSAKey) prikey).getPrivatekey() != null))
		{
			if (alg.equals("SDBI") ||
					alg.equals("IDEA"))
			{

				try
				{
					byte[] readdata = new byte[4096];

					File encfile = new File(inFile);
					File encout = new File(outFile);

					// The file is opened twice: infile reads only the header window, and inencfile
					// is later advanced past the header and streams the body.
					FileInputStream infile = new FileInputStream(encfile);
					FileInputStream inencfile = new FileInputStream(encfile);
					FileOutputStream outencfile = new FileOutputStream(encout);

					// A 128-byte wrapped key is assumed by default, and the 256-byte pattern swaps
					// in a larger buffer; the header is searched within the first 400 bytes.
					byte[] randomkey = new byte[128];
					byte[] enckey = new byte[400];

					int ic;
					int keyhead = 3;

					infile.read(enckey);

					// Offsets 0 to 199 are searched for the wrapped-key tag, so index ic+3 stays
					// inside the 400-byte window; keyhead records whether the tag used 3 or 4
					// bytes.
					for (ic = 0; ic < 200; ic++)
					{
						if (enckey[ic] == 0x04 && enckey[ic + 1] == (byte) 0x81 && enckey[ic + 2] == (byte) 0x80)
						{
							System.arraycopy(enckey, ic + 3, randomkey, 0, 128);
							break;
						}
						if (enckey[ic] == 0x04 && enckey[ic + 1] == (byte) 0x82 && enckey[ic + 2] == 0x01 && enckey[ic + 3] == 0x00)
						{
							keyhead = 4;
							randomkey = new byte[256];
							System.arraycopy(enckey, ic + 4, randomkey, 0, 256);
							break;
						}

					}
					// A match after offset 30, or no match at all (ic then reaches 200), is
					// rejected; a header from BigFileEnvelop puts the tag near offset 17, after 2
					// tag bytes, about 2 length bytes and 13 fixed bytes.
					if (ic > 30) throw new CryptionException(2006, "wrong envelopfile");

					infile.close();

					// The RSA-decrypted block is the session key that BigFileEnvelop made and
					// wrapped.
					byte[] syskey = decrypt("RSAPriKey", prikey, randomkey);

					// ic now points at the OCTET STRING tag of the body length, just after the
					// wrapped key.
					ic = ic + keyhead + randomkey.length;

					if (enckey[ic] != 0x04) throw new CryptionException(2006, "wrong envelopfile");
					// A length byte that is not negative as a signed byte is the short form, and
					// the tag plus one byte are skipped; otherwise its low 7 bits count the extra
					// bytes, so 04 81 C8 skips 3 bytes.
					if (enckey[ic + 1] >= 0) ic = ic + 1 + 1;
					else ic = ic + 2 + (enckey[ic + 1] & 0x7f);

					ccit.security.key.SymmetricKey key = new ccit.security.key.SymmetricKey();
					key.setKey(syskey);

					long filelen = encfile.length();
					// The body length is taken from the file size minus the header, not from the
					// stored length bytes; the header bytes are consumed by one read into
					// readdata, which holds them because ic stays under 400.
					filelen = filelen - ic;
					inencfile.read(readdata, 0, ic);
					int status = 0;

					for (int i = 0; i * 4096 < filelen; i++)
					{
						int readlen = 0;
						if (filelen - i * 4096 < 4096)
							readlen = inencfile.read(readdata, 0, (int) (filelen - i * 4096));
						else readlen = inencfile.read(readdata, 0, 4096);

						byte[] encdata = new byte[readlen];

						// Status values follow the same first, middle, last and only rule as
						// BigFileEncrypt, applied to the body length alone.
						if (i == 0 && filelen > 4096) status = 1;
						else if (i != 0 && (i + 1) * 4096 < filelen) status = 2;
						else if (i != 0 && (i + 1) * 4096 >= filelen) status = 3;
						else if (i == 0 && filelen <= 4096) status = 4;
						else throw new CryptionException(2006, "wrong file status");

						System.arraycopy(readdata, 0, encdata, 0, readlen);

						byte[] enceddata = dec_status(status, key, encdata);
						outencfile.write(enceddata);

					}

					outencfile.close();
					inencfile.close();

				}
				catch (Exception e)
				{
					e.printStackTrace();
					throw e;
				}
			}
			else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}
		else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		return;
	}

	public static void main(String[] argv)
	{
		// Runs a round trip through each main operation with a fresh 1024-bit key: it writes the
		// DER keys to files, then runs RSA encrypt and decrypt, envelop and open, MD5 sign and
		// verify, and password-based SDBI.
		SoftCryption softCryption = new SoftCryption();
		try
		{
			byte[] data =
					{0x48, 0x48, 0x48, 0x48};
			ccit.security.key.RSAKey keypair = new ccit.security.key.RSAKey();
			keypair.setKeySizeInBits(1024);
			softCryption.generateKey(keypair);

			PasswordKey pass = new PasswordKey();
			String password = "11111111";
			pass.setPassword(password);

			FileOutputStream keyfile = new FileOutputStream("e:/pubkey.der");
			keyfile.write(keypair.getPublickey());
			keyfile.close();
			FileOutputStream keyfile1 = new FileOutputStream("e:/prikey.der");
			keyfile1.write(keypair.getPrivatekey());
			keyfile1.close();

			byte[] encdata = softCryption.encrypt("RSAPubKey", keypair, data);

			byte[] decdata = softCryption.decrypt("RSAPriKey", keypair, encdata);
			System.out.println(new String(decdata));

			byte[] envdata = softCryption.envelop("SDBI", keypair, data, true);

			// The result of open is discarded, so the next line prints the RSA result decdata
			// again.
			softCryption.open("SDBI", keypair, envdata);
			System.out.println(new String(decdata));

			byte[] signdata = softCryption.sign("MD5_WITH_RSA", keypair, data, true);
			boolean bool = softCryption.verify("MD5_WITH_RSA", keypair, data, signdata);
			if (bool) System.out.println("verify sign ok");

			byte[] encpass = softCryption.encrypt("SDBI", pass, data);
			byte[] decpass = softCryption.decrypt("SDBI", pass, encpass);
			System.out.println(new String(decpass));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * do sign
	 * 
	 * @param alg
	 *            sign algorithm
	 * @param hash
	 *            hashed data
	 * @param key
	 *            private key
	 * @return signature, or null if error happens
	 */
	private byte[] doSign(String alg, byte[] hash, ccit.security.key.KeyData key) throws Exception
	{
		// Signs a digest that is already computed: the digest is wrapped in a DER DigestInfo and
		// encrypted with the private key using PKCS#1 v1.5, so it fits BigFileSign, where the data
		// is hashed outside Signature.
		byte[] signature = null;

		try
		{
			if ((key instanceof ccit.security.key.RSAKey) && (((ccit.security.key.RSAKey) key).getPrivatekey() != null))
			{

				AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSAEngine());
				PrivateKeyFromDER prki = new PrivateKeyFromDER();
				java.security.PrivateKey prikey = prki.getRPKS(((ccit.security.key.RSAKey) key).getPrivatekey());
				// RSAUtil converts the JCA key into Bouncy Castle parameters; the cast needs
				// getRPKS to return an RSAPrivateKey, and a ClassCastException is caught below
				// like any other failure.
				CipherParameters param = RSAUtil.generatePrivateKeyParameter((RSAPrivateKey) prikey);
				AlgorithmIdentifier algId;
				// The AlgorithmIdentifier is built with null parameters, and doVerify rebuilds it
				// the same way, so the two methods produce matching DigestInfo bytes.
				if (alg.equals("SHA1_WITH_RSA")) algId = new AlgorithmIdentifier(X509ObjectIdentifiers.id_SHA1, null);
				else if (alg.equals("MD5_WITH_RSA")) algId = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5, null);
				else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");

				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				DEROutputStream dOut = new DEROutputStream(bOut);

				DigestInfo dInfo = new DigestInfo(algId, hash);
				dOut.writeObject(dInfo);
				byte[] cipherdata = bOut.toByteArray();

				// PKCS1Encoding in encryption mode with private parameters applies type 1 padding,
				// so the result is a modulus-length signature block.
				cipher.init(true, param);
				signature = cipher.processBlock(cipherdata, 0, cipherdata.length);
			}
			else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		return signature;

	}

	/**
	 * 根据公钥及原文摘要，验证原文签名
	 * 
	 * @param alg
	 *            签名算法
	 * @param key
	 *            公钥
	 * @param hash
	 *            原文的摘要
	 * @param signdata
	 *            原文的签名值
	 * @return true - 验证成功 / false - 验证失败或出现错误
	 */
	private boolean doVerify(String alg, byte[] hash, ccit.security.key.KeyData key, byte[] signdata)
			throws Exception
	{
		try
		{

			// Verification rebuilds the expected DigestInfo from the given digest and compares it
			// with what the public key recovers from the signature.
			if ((key instanceof ccit.security.key.RSAKey) && (((ccit.security.key.RSAKey) key).getPublickey() != null))
			{

				AsymmetricBlockCipher cipher = new PKCS1Encoding(new RSAEngine());
				PrivateKeyFromDER prki = new PrivateKeyFromDER();
				java.security.PublicKey pubkey = prki.getPublicKey(((ccit.security.key.RSAKey) key)
						.getPublickey());
				CipherParameters param = RSAUtil.generatePublicKeyParameter((RSAPublicKey) pubkey);
				AlgorithmIdentifier algId;
				if (alg.equals("SHA1_WITH_RSA")) algId = new AlgorithmIdentifier(X509ObjectIdentifiers.id_SHA1, null);
				else if (alg.equals("MD5_WITH_RSA")) algId = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5, null);
				else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");

				ByteArrayOutputStream bOut = new ByteArrayOutputStream();
				DEROutputStream dOut = new DEROutputStream(bOut);

				DigestInfo dInfo = new DigestInfo(algId, hash);
				dOut.writeObject(dInfo);
				byte[] cipherdata = bOut.toByteArray();

				cipher.init(false, param);
				// With init(false) and public parameters, PKCS#1 v1.5 removes the type 1 padding;
				// a malformed block throws, and the catch below turns that into false.
				byte[] decdata = cipher.processBlock(signdata, 0, signdata.length);

				// The signature is accepted only when the lengths are equal and every byte
				// matches; the loop leaves early at the first difference.
				if (cipherdata.length == decdata.length)
				{
					int i;
					for (i = 0; i < decdata.length; i++)
					{
						if (cipherdata[i] != decdata[i]) break;
					}
					if (i != decdata.length) return false;
					else return true;
				}
				else return false;

			}
			else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 断点解密
	 * 
	 * @param status
	 *            节点状态
	 * @param key
	 *            密钥
	 * @param cipher
	 *            密文
	 * @return output 明文
	 * @exception CryptionException
	 *                密钥类型不匹配时抛出
	 */
	private byte[] dec_status(int status, ccit.security.key.KeyData key, byte[] cipher)
			throws Exception
	{
		byte[] output = null;
		// A new Encrypt is created on each call, so chunk decryption does not use the encobj
		// field.
		Encrypt encobj = new Encrypt();

		if ((key instanceof PasswordKey) && (((PasswordKey) key).getPassword() != null))
		{
			// A password is turned into key bytes by Encrypt.CreateKeyFromPassword and then hashed
			// with MD5; a symmetric key's bytes are hashed directly. Either way dec_message_da
			// gets a digest rather than the raw key.
			byte[] enckey = encobj.CreateKeyFromPassword(new String(((PasswordKey) key).getPassword()));
			byte[] md = Digest.digestWithMD5(enckey);
			if (md == null) return null;

			// Length errors return null instead of throwing: the ciphertext must be a multiple of
			// 8, status 1 and 2 chunks must be exactly 4096 bytes, and status 3 and 4 chunks at
			// most 4096; for example a 4100-byte status 3 chunk gives null.
			if (cipher.length % 8 != 0) return null;

			if ((status == 2 || status == 1)
					&& cipher.length != 4096) return null;
			if ((status == 3 || status == 4)
					&& cipher.length > 4096) return null;

			output = encobj.dec_message_da(status, cipher, md);

		}
		else if ((key instanceof SymmetricKey) && (((SymmetricKey) key).getKey() != null))
		{
			// In the symmetric branch the digest result is not checked for null before use, unlike
			// the password branch.
			byte[] md = Digest.digestWithMD5(((SymmetricKey) key).getKey());

			if (cipher.length % 8 != 0) return null;

			if ((status == 2 || status == 1)
					&& cipher.length != 4096) return null;
			if ((status == 3 || status == 4)
					&& cipher.length > 4096) return null;

			output = encobj.dec_message_da(status, cipher, md);

		}
		else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");

		return output;
	}

	/**
	 * 断点加密
	 * 
	 * @param status
	 *            节点状态
	 * @param key
	 *            密钥
	 * @param cipher
	 *            明文
	 * @return 密文
	 * @exception CryptionException
	 *                密钥类型不匹配时抛出
	 */
	private byte[] enc_status(int status, ccit.security.key.KeyData key, byte[] cipher)
			throws Exception
	{
		byte[] output = null;
		Encrypt encobj = new Encrypt();

		// Derives the same digest key as dec_status, so a chunk encrypted here decrypts there with
		// the same key object.
		if ((key instanceof PasswordKey) && (((PasswordKey) key).getPassword() != null))
		{
			byte[] enckey = encobj.CreateKeyFromPassword(new String(((PasswordKey) key).getPassword()));
			byte[] md = Digest.digestWithMD5(enckey);
			if (md == null) return null;

			// Plaintext chunks have no multiple-of-8 rule, but the size limits per status match
			// dec_status, and a violation returns null.
			if ((status == 2 || status == 1)
					&& cipher.length != 4096) return null;
			if ((status == 3 || status == 4)
					&& cipher.length > 4096) return null;
			output = encobj.enc_message_da(status, cipher, md);

		}
		else if ((key instanceof ccit.security.key.SymmetricKey) &&
				(((ccit.security.key.SymmetricKey) key).getKey() != null))
		{
			byte[] md = Digest.digestWithMD5(((ccit.security.key.SymmetricKey) key).getKey());
			if ((status == 2 || status == 1)
					&& cipher.length != 4096) return null;
			if ((status == 3 || status == 4)
					&& cipher.length > 4096) return null;
			output = encobj.enc_message_da(status, cipher, md);

		}
		else throw new CryptionException(2006, "wrong alg or key type not adopt to the alg");

		return output;
	}

	/**
	 * 创建随机密钥
	 * 
	 * @return output 随机密钥
	 */
	private byte[] createRandomKey()
	{
		// The session key for BigFileEnvelop is the Digest.digestWithMD5 result over 100 bytes
		// from SecureRandom, so its length is whatever that digest returns.
		byte[] randomconst = new byte[100];
		SecureRandom rad = new SecureRandom();
		rad.nextBytes(randomconst);
		byte[] key = Digest.digestWithMD5(randomconst);

		return key;
	}
}
