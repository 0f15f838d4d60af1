/*
 * Key generation, hashing, signing, verification and asymmetric and symmetric encryption, offered
 * as static calls. Each public method rejects null inputs with a CrypException, turns PEM-wrapped
 * inputs into raw bytes through MiscTools.checkPEM and Base64, maps an integer type code to an
 * algorithm string, and hands the real work to DigestBase, SignBase or EcryptBase. EXT methods
 * take key bytes from the caller, while INT and INN methods pass a key index string so the
 * provider uses a key it holds itself. The class keeps no fields, so calls need no particular
 * order, and main runs them one after another as a demonstration.
 */
package ccit.security.bssp;

import ccit.security.bssp.base.DigestBase;
import ccit.security.bssp.base.EcryptBase;
import ccit.security.bssp.base.SignBase;
import ccit.security.bssp.bean.KeyPairInfo;
import ccit.security.bssp.bean.RSAKeyPair;
import ccit.security.bssp.ex.CrypException;
import ccit.security.bssp.util.MiscTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.encoders.Base64;

/**
 * Every member is static and there are no fields, so the class is used without creating an
 * instance.
 */
public class SVSUtility {

	/**
	 * 生成RSA密钥对
	 * 
	 * @param length 密钥长度
	 * @return 公私钥对
	 * @throws CrypException
	 */
	public static RSAKeyPair generateRSAKeyPair(int length) throws CrypException {	
		// Created before the try block and returned only once both key halves have been unwrapped;
		// any exception on the way discards it.
		RSAKeyPair rsakeypair = new RSAKeyPair();
		KeyPair kp = null;
		try {
			// A missing provider or algorithm raises a checked exception that the generic handler
			// rewraps with code -2147483647.
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SwxaJCE");	
			// A modulus length the provider refuses raises InvalidParameterException, which the
			// first catch below maps to its own code -2147483642.
			kpg.initialize(length);
			if (kpg == null){
				System.out.printf("generateKeyPair error\n");
				return null;
			}
			kp = kpg.generateKeyPair();	

			RSAPublicKey pubkey = (RSAPublicKey)kp.getPublic();
			RSAPrivateKey prikey = (RSAPrivateKey)kp.getPrivate();

			// JCA RSA keys normally encode as X.509 SubjectPublicKeyInfo and PKCS#8
			// PrivateKeyInfo, and the parsing below assumes exactly those layouts.
			byte[] pubkeybyte = pubkey.getEncoded();
			byte[] prikeybyte = prikey.getEncoded();

			ByteArrayInputStream	bIn = new ByteArrayInputStream(pubkeybyte);
			ASN1InputStream			ais = new ASN1InputStream(bIn);
			// Parses the outer SEQUENCE; if the encoding is not a DER sequence the cast throws
			// ClassCastException, which surfaces as "Operation Fail!".
			DERObject				dobj = ais.readObject();
			DERSequence				ass = (DERSequence)(Object)dobj;
			bIn.close();
			bIn = null;
			// Element 0 of SubjectPublicKeyInfo is the AlgorithmIdentifier and is dropped; element
			// 1 is the BIT STRING wrapping the PKCS#1 RSAPublicKey.
			DERBitString  pubOct = DERBitString.getInstance(ass.getObjectAt(1));

			bIn = new ByteArrayInputStream(prikeybyte);
			ASN1InputStream ais1 = new ASN1InputStream(bIn);
			DERObject dobj1 = ais1.readObject();
			DERSequence ass1 = (DERSequence)(Object)dobj1;
			bIn.close();
			bIn = null;
			// PrivateKeyInfo is version, algorithm, privateKey; element 2 is the OCTET STRING that
			// carries the PKCS#1 RSAPrivateKey.
			ASN1OctetString priOct = DEROctetString.getInstance(ass1.getObjectAt(2));

			// Both stored DER strings are therefore the bare PKCS#1 structures without algorithm
			// wrappers, while setPubkey keeps the full JCA key object as well.
			rsakeypair.setPubkeyDERString(pubOct.getBytes());
			rsakeypair.setPrikeyDERString(priOct.getOctets());
			rsakeypair.setPubkey(pubkey);

			return rsakeypair;
		}catch (InvalidParameterException ex) {
			throw new CrypException(-2147483642, "Don't Support Your Modulus Length!" + ex.getMessage());
		} catch (Exception exc) {
			throw new CrypException(-2147483647, "Operation Fail!" + exc.getMessage());
		}
	}
	/**
	 * 生成内部RSA密钥对
	 * 
	 * @param keynum    密钥索引
	 * @param keylength 密钥长度(未使用)
	 * @return 密钥对
	 * @throws CrypException
	 */
	public static RSAKeyPair generateInternalRSAKeyPairs(int keynum, int keylength) throws CrypException {

		// keypair stays null until generation succeeds, so an early exception never leaves a
		// half-filled object behind.
		KeyPair kp = null;
		RSAKeyPair keypair = null;
		try {

			// Same provider and same unwrapping as generateRSAKeyPair; only the initialize
			// argument differs, carrying a key index in the high bits instead of a modulus length,
			// so keynum 1 is sent as 65536 and keynum 2 as 131072. The keylength parameter is
			// never read.
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "SwxaJCE");

			// 密钥索引左移16位后作为初始化参数传给提供者
			kpg.initialize(keynum << 16);

			if (kpg == null){
				System.out.printf("generateKeyPair error\n");
				return null;
			}
			// The returned pair is split and parsed exactly as in generateRSAKeyPair, so the ASN.1
			// layout assumptions above apply here too.
			kp = kpg.generateKeyPair();

			keypair = new RSAKeyPair();

			RSAPublicKey pubkey = (RSAPublicKey)kp.getPublic();
			RSAPrivateKey prikey = (RSAPrivateKey)kp.getPrivate();
			byte[] pubkeybyte = pubkey.getEncoded();
			byte[] prikeybyte = prikey.getEncoded();

			ByteArrayInputStream	bIn = new ByteArrayInputStream(pubkeybyte);
			ASN1InputStream			ais = new ASN1InputStream(bIn);
			DERObject				dobj = ais.readObject();
			DERSequence				ass = (DERSequence)(Object)dobj;
			bIn.close();
			bIn = null;
			DERBitString  pubOct = DERBitString.getInstance(ass.getObjectAt(1));

			bIn = new ByteArrayInputStream(prikeybyte);
			ASN1InputStream ais1 = new ASN1InputStream(bIn);
			DERObject dobj1 = ais1.readObject();
			DERSequence ass1 = (DERSequence)(Object)dobj1;
			bIn.close();
			bIn = null;
			ASN1OctetString priOct = DEROctetString.getInstance(ass1.getObjectAt(2));

			keypair.setPubkeyDERString(pubOct.getBytes());
			keypair.setPrikeyDERString(priOct.getOctets());
			keypair.setPubkey(pubkey);

			return keypair;
		}catch (InvalidParameterException ex) {
			// Error codes and messages match generateRSAKeyPair, so callers cannot tell from the
			// exception which of the two generators failed.
			throw new CrypException(-2147483642, "Don't Support Your Modulus Length!" + ex.getMessage());
		} catch (Exception exc) {
			throw new CrypException(-2147483647, "Operation Fail!" + exc.getMessage());
		}
	}
	
	/**
	 * 生成ECC密钥对
	 * 
	 * @param length 密钥长度(固定使用256)
	 * @return 公私钥对,失败时返回null
	 */
	public static KeyPairInfo genExternalECCKeyPairs(int length) {
		// The argument is overwritten, so every call requests a 256-bit key whatever length is
		// passed.
		length = 256;
		KeyPairInfo keyPairInfo = null;
		KeyPair kp = null;
		try {
			// SM2 is the curve algorithm requested from the provider; the length set below is its
			// only initialisation.
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("SM2", "SwxaJCE");
			kpg.initialize(length);
			if (kpg == null) {
				System.out.printf("generateKeyPair error\n");
				return null;
			}
			kp = kpg.generateKeyPair();
			// Unlike the RSA generators, the full getEncoded bytes are stored with no ASN.1
			// unwrapping.
			if (kp != null) {
				keyPairInfo = new KeyPairInfo();
				keyPairInfo.setPrikey(kp.getPrivate().getEncoded());
				keyPairInfo.setPubkey(kp.getPublic().getEncoded());
			}
		} catch (Exception e) {
			// Every failure is printed and swallowed, so this method returns null instead of
			// throwing a CrypException; callers must test the result.
			e.printStackTrace();
		}
		return keyPairInfo;
	}
		
	/**
	 * 对数据进行摘要运算
	 * 
	 * @param src 需要运算的数字
	 * @param algorithm 算法标识
	 * @return 摘要运算值
	 * @throws CrypException 当src为null时抛出异常
	 */
	public static byte[] digest(byte[] src, int algorithm) throws CrypException
	{		
		// Only null is rejected; an empty array is passed on to DigestBase unchanged.
		if(src == null)
			throw new CrypException(-2147450877, "Digest failed! Data to be digested cann't be null!");
		// The meaning of the algorithm code is left to DigestBase; main uses 1027 and 1031,
		// printing them as SHA1 and SM3.
		byte[] digestdata = DigestBase.digest(src, algorithm);
		return digestdata;
	}
	
	/**
	 * 对数据按文件进行摘要运算
	 * 
	 * @param filePath 文件路径
	 * @param algorithm 算法标识
	 * @return 摘要运算值
	 * @throws CrypException 当filePath为null或读取文件失败时抛出异常
	 */
	public static byte[] digest(String filePath, int algorithm) throws CrypException
	{
		if(filePath == null)
			throw new CrypException(-2147450877, "Digest failed! Data to be digested cann't be null!");
		InputStream inStream = null;
		byte[] data=null;
		try {
			// A missing file raises FileNotFoundException here, handled by its own catch below.
			inStream = new FileInputStream(filePath);
			// Raw collection of byte[] chunks, cast back on reading; it holds one entry per
			// non-empty read.
			Collection chunks = new ArrayList();
			// The roughly 1 MB buffer is reused, so each read is copied into a fresh chunk of
			// exactly the bytes read before the next read overwrites it.
			byte[] buffer = new byte[1024000];

			int read = -1;
			int size = 0;
			// Example: a 2,500,000-byte file might arrive as reads of 1,024,000, 1,024,000 and
			// 452,000 bytes, giving three chunks and size 2,500,000; read may return fewer bytes
			// than the buffer holds.
			while ((read = inStream.read(buffer)) != -1) {
				// Zero-length reads add no chunk and leave size unchanged.
				if (read > 0) {
					byte[] chunk = new byte[read];
					System.arraycopy(buffer, 0, chunk, 0, read);
					chunks.add(chunk);
					size += chunk.length;
				}
			}
			// For an empty file size stays 0, data stays null, and null is what reaches
			// DigestBase.digest below, skipping the null check the byte[] overload performs.
			if (size > 0) {
				ByteArrayOutputStream bos = null;
				try {
					// Sized to the exact total, so the stream does not grow its internal array
					// while the chunks are joined in read order.
					bos = new ByteArrayOutputStream(size);
					Iterator itr = chunks.iterator();
					while (itr.hasNext()) {
						byte[] chunk = (byte[]) itr.next();
						bos.write(chunk);
					}
					data = bos.toByteArray();
				} finally {
					if (bos != null)
						bos.close();
				}
			}
		}catch (FileNotFoundException ex) {
			throw new CrypException(-2147450877, "Digest failed! read the file fail!");
		}catch (IOException ex) {
			throw new CrypException(-2147450877, "Digest failed! read the file fail!");
		}finally {
			// Errors while closing are ignored so they do not hide the result or the exception
			// already in flight.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		// The whole file is held in memory, in the chunks and again in data, before a single
		// digest call.
		byte[] digestdata = DigestBase.digest(data, algorithm);
		return digestdata;
	}	
	
	/**
	 * 用外部RSA私钥对数据进行签名
	 * 
	 * @param type 算法标识
	 * @param privateKey 私钥
	 * @param indata 待签名数据
	 * @return 签名值
	 * @throws CrypException 当私钥为空或待签名数据为空时或签名失败时抛出相应错误
	 */
	public static byte[] signWithEXTRSAPrivateKey(int type, byte[] privateKey, byte[] indata) throws CrypException
	{
		// Both null checks use -2147450878, the signing error code, before any PEM handling takes
		// place.
		if(privateKey == null)
			throw new CrypException(-2147450878, "Sign failed! Key cann't be null!");
		if(indata == null)
			throw new CrypException(-2147450878, "Sign failed! The data to be signed cann't be null!");

		// A non-null result from MiscTools.checkPEM is Base64-decoded and replaces the key; a null
		// result leaves the key bytes as given.
		byte[] signaturepem = MiscTools.checkPEM(privateKey);
		if(signaturepem != null)
			privateKey = Base64.decode(signaturepem);		

		// Type codes: 257 gives MD2WITHRSA, 258 MD5WITHRSA, 259 SHA1WITHRSA; any other code, 260
		// included, throws -2147483643 before SignBase is called.
		String Algorithms = "";
		if(type == 257)
		{                    
			Algorithms = "MD2WITHRSA";
		}
		else if(type == 258)
		{
			Algorithms = "MD5WITHRSA";
		}
		else if(type == 259)
		{
			Algorithms = "SHA1WITHRSA";
		}
		else 
		{
			throw new CrypException(-2147483643,"Algorithm unsupported!");
		}

		// main passes getPrikeyDERString from generateRSAKeyPair here, which is the unwrapped
		// PKCS#1 private key.
		byte[] signdata = SignBase.signWithRSAPrivateKey(Algorithms, privateKey, indata);
		return signdata;
	}
	
		/**
	 * 用内部RSA私钥对数据进行签名
	 * 
	 * @param type 算法标识
	 * @param keynum 密钥索引
	 * @param keysize 密钥长度
	 * @param indata 待签名数据
	 * @return 签名值
	 * @throws CrypException 当私钥索引为空或待签名数据为空时或签名失败时抛出相应错误
	 */
	public static byte[] signWithINTRSAPrivateKey(int type, String keynum, int keysize, byte[] indata) throws CrypException
	{
		// Here the key index is a String, unlike the int used by generateInternalRSAKeyPairs; main
		// passes "1".
		if(keynum == null)
			throw new CrypException(-2147450878, "Sign failed! keynum cann't be null!");
		if(indata == null)
			throw new CrypException(-2147450878, "Sign failed! The data to be signed cann't be null!");
		// Same three type codes as external signing; the keysize is passed on unchanged.
		String Algorithms = "";
		if(type == 257)
		{                    
			Algorithms = "MD2WITHRSA";
		}
		else if(type == 258)
		{
			Algorithms = "MD5WITHRSA";
		}
		else if(type == 259)
		{
			Algorithms = "SHA1WITHRSA";
		}
		else 
		{
			throw new CrypException(-2147483643, "Algorithm unsupported!");
		}
		byte[] signdata = SignBase.internalSign(Algorithms, keynum, keysize, indata);
		return signdata;
	}
	/**
	 * 用内部SM2私钥对数据进行签名
	 * 
	 * @param type 算法标识
	 * @param keynum 密钥索引
	 * @param keysize 密钥长度
	 * @param indata 待签名数据
	 * @return 签名值
	 * @throws CrypException 当私钥索引为空或待签名数据为空时或签名失败时抛出相应错误
	 */
	public static byte[] signWithINTECCPrivateKey(int type, String keynum, int keysize, byte[] indata) throws CrypException
	{
		if(keynum == null)
			throw new CrypException(-2147450878, "Sign failed! keynum cann't be null!");
		if(indata == null)
			throw new CrypException(-2147450878, "Sign failed! The data to be signed cann't be null!");
		String Algorithms = "";
		// Only code 260 is accepted, mapping to SM3WITHSM2, and the signature is returned from
		// inside that branch.
		if(type == 260)
		{                    
			Algorithms = "SM3WITHSM2";
			byte[] signdata = SignBase.internalECCSign(Algorithms, keynum, keysize, indata);
			return signdata;
		}
		else 
		{
			throw new CrypException(-2147483643, "Algorithm unsupported!");
		}
		
	}	
	/**
	 * 用外部RSA公钥对数据进行验证签名
	 * 
	 * @param type 算法标识
	 * @param publicKey 公钥
	 * @param indata 待验签数据
	 * @param sd 签名值
	 * @return 验签结果
	 * @throws CrypException 当公钥为空或待验签数据为空或签名值为空时或验签失败时抛出相应错误
	 */
	public static int verifyWithRSAEXTPublickey(int type, byte[] publicKey, byte[] indata, byte[] sd) throws CrypException
	{
		// All three null checks here use -2147483641, the code shared by verification and
		// encryption, not the signing code.
		if(publicKey == null)
			throw new CrypException(-2147483641, "Verify failed! Key cann't be null!");
		if(indata == null)
			throw new CrypException(-2147483641, "Verify failed! The data to be signed cann't be null!");
		if(sd == null)
			throw new CrypException(-2147483641, "Verify failed! The signed data cann't be null!");

		byte[] signaturepem = MiscTools.checkPEM(publicKey);
		if(signaturepem != null)
			publicKey = Base64.decode(signaturepem);

		// The signature goes through its own checkPEM step, independent of the key, so either one
		// can be wrapped without the other.
		byte[] signaturepem1 = MiscTools.checkPEM(sd);
		if(signaturepem1 != null)
			sd = Base64.decode(signaturepem1);

		// Same type table as signing; here an unknown code is reported as "Don't Support Your
		// Algorithms".
		String Algorithms = "";
		if(type == 257)
		{                    
			Algorithms = "MD2WITHRSA";
		}
		else if(type == 258)
		{
			Algorithms = "MD5WITHRSA";
		}
		else if(type == 259)
		{
			Algorithms = "SHA1WITHRSA";
		}
		else 
		{
			throw new CrypException(-2147483643,"Don't Support Your Algorithms");
		}
		// The integer from SignBase is returned unchanged; its meaning is defined there, and main
		// simply prints it.
		int nFlag = SignBase.verifyWithEXTPublicKey(Algorithms, publicKey, indata, sd);
		return nFlag;
	}
	
	/**
	 * 用外部SM2公钥对数据进行验证签名
	 * 
	 * @param type 算法标识
	 * @param publicKey 公钥
	 * @param indata 待验签数据
	 * @param sd 签名值
	 * @return 验签结果
	 * @throws CrypException 当公钥为空或待验签数据为空或签名值为空时或验签失败时抛出相应错误
	 */
	public static int verifyWithECCEXTPublickey(int type, byte[] publicKey, byte[] indata, byte[] sd) throws CrypException
	{
		if(publicKey == null)
			throw new CrypException(-2147483641, "Verify failed! Key cann't be null!");
		if(indata == null)
			throw new CrypException(-2147483641, "Verify failed! The data to be signed cann't be null!");
		if(sd == null)
			throw new CrypException(-2147483641, "Verify failed! The signed data cann't be null!");

		byte[] signaturepem = MiscTools.checkPEM(publicKey);
		if(signaturepem != null)
			publicKey = Base64.decode(signaturepem);

		byte[] signaturepem1 = MiscTools.checkPEM(sd);
		if(signaturepem1 != null)
			sd = Base64.decode(signaturepem1);

		String Algorithms = "";
		// Only code 260 is accepted, giving the SM2 verification name passed to the ECC-specific
		// SignBase entry.
		if(type == 260)
		{                    
			Algorithms = "SM3WithSM2";
		}
		else 
		{
			throw new CrypException(-2147483643,"Don't Support Your Algorithms");
		}
		int nFlag = SignBase.verifyWithECCEXTPublicKey(Algorithms, publicKey, indata, sd);
		return nFlag;
	}
	
	/**
	 * 用内部RSA公钥对数据进行验证签名
	 * 
	 * @param type 算法标识
	 * @param keynum 密钥索引
	 * @param length 密钥长度
	 * @param indata 待验签数据
	 * @param sd 签名值
	 * @return 验签结果
	 * @throws CrypException 当密钥索引为空或待验签数据为空或签名值为空时或验签失败时抛出相应错误
	 */
	public static int verifyWithRSAINTPublickey(int type, String keynum, int length, byte[] indata, byte[] sd) throws CrypException
	{
		if(keynum == null)
			throw new CrypException(-2147483641, "Verify failed! Key cann't be null!");
		if(indata == null)
			throw new CrypException(-2147483641, "Verify failed! The data to be signed cann't be null!");
		if(sd == null)
			throw new CrypException(-2147483641, "Verify failed! The signed data cann't be null!");

		// Only the signature is PEM-checked, because the key is named by an index and not passed
		// as bytes.
		byte[] signaturepem1 = MiscTools.checkPEM(sd);
		if(signaturepem1 != null)
			sd = Base64.decode(signaturepem1);

		String Algorithms = "";
		if(type == 257)
		{                    
			Algorithms = "MD2WITHRSA";
		}
		else if(type == 258)
		{
			Algorithms = "MD5WITHRSA";
		}
		else if(type == 259)
		{
			Algorithms = "SHA1WITHRSA";
		}
		else 
		{
			throw new CrypException(-2147483643,"Don't Support Your Algorithms");
		}

		// keynum and length are passed on untouched; the provider resolves the key from them.
		int nFlag = SignBase.verifyWithINNPublicKey(Algorithms, keynum, length, indata, sd);
		return nFlag;
	}
		/**
	 * 用内部SM2公钥对数据进行验证签名
	 * 
	 * @param type 算法标识
	 * @param keynum 密钥索引
	 * @param length 密钥长度
	 * @param indata 待验签数据
	 * @param sd 签名值
	 * @return 验签结果
	 * @throws CrypException 当密钥索引为空或待验签数据为空或签名值为空时或验签失败时抛出相应错误
	 */
	public static int verifyWithECCINTPublickey(int type, String keynum, int length, byte[] indata, byte[] sd) throws CrypException
	{
		if(keynum == null)
			throw new CrypException(-2147483641, "Verify failed! Key cann't be null!");
		if(indata == null)
			throw new CrypException(-2147483641, "Verify failed! The data to be signed cann't be null!");
		if(sd == null)
			throw new CrypException(-2147483641, "Verify failed! The signed data cann't be null!");

		// As in the RSA internal variant, only the signature can need unwrapping.
		byte[] signaturepem1 = MiscTools.checkPEM(sd);
		if(signaturepem1 != null)
			sd = Base64.decode(signaturepem1);

		String Algorithms = "";
		if(type == 260)
		{                    
			Algorithms = "SM3WithSM2";
		}
		else 
		{
			throw new CrypException(-2147483643,"Don't Support Your Algorithms");
		}

		// Verification runs through the ECC internal entry of SignBase with the algorithm chosen
		// from code 260.
		int nFlag = SignBase.verifyWithECCINNPublicKey(Algorithms, keynum, length, indata, sd);
		return nFlag;
	}
	/**
	 * 用外部密钥对数据加密或外部私钥对数据进行解密
	 * 
	 * @param type    算法标识
	 * @param key     密钥
	 * @param bEncryption    加密还是解密
	 * @param inData         待加密或解密的数据
	 * @return        加密或解密后的数据
	 * @throws CrypException 当公钥、私钥为空或待加密或解密的数据为空时或解密或加密失败时抛出相应错误
	 */
	public static byte[] cryptionWithEXTKEY(int type, byte[] key, boolean bEncryption, byte[] inData) throws CrypException
	{
		if(key == null)
			throw new CrypException(-2147483641, "Operation failed! Key cann't be null!");
		if(inData == null)
			throw new CrypException(-2147483641, "Operation failed! The data to be encrypted or decrypted cann't be null!");

		// Input is PEM-checked only for decryption; plaintext for encryption is used exactly as
		// given, so data that looks like PEM is not altered.
		if(bEncryption == false) {
			byte[] signaturepem = MiscTools.checkPEM(inData);
			if(signaturepem != null)
				inData = Base64.decode(signaturepem);
		}

		// The key is always PEM-checked, whichever direction is requested.
		byte[] signaturepem = MiscTools.checkPEM(key);
		if(signaturepem != null)
			key = Base64.decode(signaturepem);

		String alg = "";
		// Type 1 selects PKCS#1 v1.5 padding and type 2 raw RSA with no padding; other codes throw
		// -2147483643.
		if(type == 1)
		{                    
			alg = "RSA/ECB/PKCS1Padding";
		}
		else if(type == 2)
		{
			alg = "RSA/ECB/NoPadding";
		}
		else 
		{
			throw new CrypException(-2147483643,"Don't Support Your Algorithms");
		}

		// bEncryption alone sets the direction, and the caller must supply the matching key half;
		// main encrypts with the public DER string and decrypts with the private one.
		byte[] outdata = EcryptBase.cryptionWithEXTKEY(alg, key, bEncryption, inData);
		return outdata;			
	}
	/**
	 * 用外部SM2公钥对数据加密或外部SM2私钥对数据进行解密
	 * 
	 * @param type    算法标识
	 * @param key     密钥
	 * @param bEncryption    加密还是解密
	 * @param inData         待加密或解密的数据
	 * @return        加密或解密后的数据
	 * @throws CrypException 当公钥、私钥为空或待加密或解密的数据为空时或解密或加密失败时抛出相应错误
	 */
	public static byte[] cryptionWithECCEXTKEY(int type, byte[] key, boolean bEncryption, byte[] inData) throws CrypException
	{
		if(key == null)
			throw new CrypException(-2147483641, "Operation failed! Key cann't be null!");
		if(inData == null)
			throw new CrypException(-2147483641, "Operation failed! The data to be encrypted or decrypted cann't be null!");

		if(bEncryption == false) {
			byte[] signaturepem = MiscTools.checkPEM(inData);
			if(signaturepem != null)
				inData = Base64.decode(signaturepem);
		}

		byte[] signaturepem = MiscTools.checkPEM(key);
		if(signaturepem != null)
			key = Base64.decode(signaturepem);

		String alg = "";
		// Only code 3 is accepted; the algorithm string sent here is "ECC", while the internal
		// variant sends "SM2".
		if(type == 3)
		{                    
			alg = "ECC";
			byte[] outdata = EcryptBase.cryptionWithECCEXTKEY(alg, key, bEncryption, inData);
			return outdata;
		}
		else 
		{
			throw new CrypException(-2147483643,"Don't Support Your Algorithms");
		}	
	}
	/**
	 * 用内部密钥对数据加密或解密
	 * 
	 * @param type    算法标识
	 * @param keynum     密钥索引
	 * @param length    密钥长度
	 * @param bEncryption    加密还是解密
	 * @param inData         待加密或解密的数据
	 * @return        加密或解密后的数据
	 * @throws CrypException 当公钥、私钥为空或待加密或解密的数据为空时或解密或加密失败时抛出相应错误
	 */
	public static byte[] cryptionWithINNKEY(int type, String keynum, int length, boolean bEncryption, byte[] inData) throws CrypException
	{
		// The null message names keynum because the key is given as an index.
		if(keynum == null)
			throw new CrypException(-2147483641, "Operation failed! keynum cann't be null!");
		if(inData == null)
			throw new CrypException(-2147483641, "Operation failed! The data to be encrypted or decrypted cann't be null!");

		if(bEncryption == false) {
			byte[] signaturepem = MiscTools.checkPEM(inData);
			if(signaturepem != null)
				inData = Base64.decode(signaturepem);
		}

		// Same codes 1 and 2 as cryptionWithEXTKEY, applied to a key held by the provider.
		String alg = "";
		if(type == 1)
		{                    
			alg = "RSA/ECB/PKCS1Padding";
		}
		else if(type == 2)
		{
			alg = "RSA/ECB/NoPadding";
		}
		else 
		{
			throw new CrypException(-2147483643,"Don't Support Your Algorithms");
		}	

		// keynum and length go to EcryptBase unchanged; key lookup happens there.
		byte[] outdata = EcryptBase.cryptionWithINNKEY(alg, keynum, length, bEncryption, inData);
		return outdata;
	}
	/**
	 * 用内部SM2密钥加密或解密
	 * 
	 * @param type    算法标识
	 * @param keynum     密钥索引
	 * @param length    密钥长度
	 * @param bEncryption    加密还是解密
	 * @param inData         待加密或解密的数据
	 * @return        加密或解密后的数据
	 * @throws CrypException 当公钥、私钥为空或待加密或解密的数据为空时或解密或加密失败时抛出相应错误
	 */
	public static byte[] cryptionWithECCINNKEY(int type, String keynum, int length, boolean bEncryption, byte[] inData) throws CrypException
	{
		if(keynum == null)
			throw new CrypException(-2147483641, "Operation failed! keynum cann't be null!");
		if(inData == null)
			throw new CrypException(-2147483641, "Operation failed! The data to be encrypted or decrypted cann't be null!");

		if(bEncryption == false) {
			byte[] signaturepem = MiscTools.checkPEM(inData);
			if(signaturepem != null)
				inData = Base64.decode(signaturepem);
		}

		String alg = "";
		// Only code 3 is accepted, giving "SM2" for the internal-key ECC path.
		if(type == 3)
		{                    
			alg = "SM2";
			byte[] outdata = EcryptBase.cryptionWithECCINNKEY(alg, keynum, length, bEncryption, inData);
			return outdata;
		}
		else 
		{
			throw new CrypException(-2147483643,"Don't Support Your Algorithms");
		}	

	}
	/**
	 * 对称运算接口
	 * cipher 包含 
	 * SGD_ DES/ECB/PKCS5Padding、 SGD_ DES/ECB/NoPadding、
	 * SGD_ DES/CBC/PKCS5Padding、 SGD_ DES/CBC/NoPadding
	 * SGD_ 3DES/ECB/PKCS5Padding、SGD_ 3DES/ECB/NoPadding
	 * SGD_ 3DES/CBC/PKCS5Padding、SGD_ 3DES/CBC/NoPadding
	 * SGD_ AES/ECB/PKCS5Padding、SGD_ AES/ECB/NoPadding
	 * SGD_ AES/CBC/PKCS5Padding、SGD_ AES/CBC/NoPadding
	 * SDBI、IDEA、SM1、SM4
	 * @param type    	算法标识
	 * @param key     	密钥
	 * @param bEncrypto	加密还是解密
	 * @param inData	待加密或解密的数据
	 * @param parameter     	CBC 模式下使用的参数, 非 CBC 模式下忽略.
	 * @return        	加密或解密后的数据
	 * @throws CrypException	对称运算错误

	 */
	public static byte[] symCrypto(int type, byte[] key, boolean bEncrypto, byte[] inData,byte[] parameter) throws CrypException {
		// Only key and inData are checked; parameter may be null and is needed only by the CBC
		// branches.
		if(key == null)
			throw new CrypException(-2147483641, "Operation failed! Key cann't be null!");
		if(inData == null)
			throw new CrypException(-2147483641, "Operation failed! The data to be encrypted or decrypted cann't be null!");

		// As with the asymmetric methods, only input for decryption is PEM-checked.
		if(bEncrypto == false) {
			byte[] signaturepem = MiscTools.checkPEM(inData);
			if(signaturepem != null)
				inData = Base64.decode(signaturepem);
		}

		byte[] outdata = null;
		String alg = "";
		// The dispatch sits in a try block so that any non-CrypException error from a cipher
		// becomes code -2147483640, while CrypException passes through unchanged.
		try
		{
			// Triple DES codes 1282, 1313, 1314 and 1315 cover ECB and CBC, each with and without
			// PKCS5 padding.
			if(type == 1282)
			{                    
				alg = "DESede/ECB/PKCS5Padding";
				// Each ECB branch sets parameter to null, so an IV passed by the caller never
				// reaches an ECB cipher; the CBC branches pass it on.
				parameter = null;
				outdata = EcryptBase.symCrypto3DES(alg, key, bEncrypto, inData, parameter);
			}
			else if(type == 1313)
			{
				alg = "DESede/ECB/NoPadding";
				parameter = null;
				outdata = EcryptBase.symCrypto3DES(alg, key, bEncrypto, inData, parameter);
			}
			else if(type == 1314)
			{
				alg = "DESede/CBC/PKCS5Padding";
				outdata = EcryptBase.symCrypto3DES(alg, key, bEncrypto, inData, parameter);
			}
			else if(type == 1315)
			{
				alg = "DESede/CBC/NoPadding";
				outdata = EcryptBase.symCrypto3DES(alg, key, bEncrypto, inData, parameter);
			}
			else if(type == 1281)
			{
				// Single DES codes 1281, 1297, 1298 and 1299 follow the same ECB/CBC and padding
				// pattern through symCryptoDES.
				alg = "DES/ECB/PKCS5Padding";
				parameter = null;
				outdata = EcryptBase.symCryptoDES(alg, key, bEncrypto, inData, parameter);
			}
			else if(type == 1297)
			{
				alg = "DES/ECB/NoPadding";
				parameter = null;
				outdata = EcryptBase.symCryptoDES(alg, key, bEncrypto, inData, parameter);
			}
			else if(type == 1298)
			{
				alg = "DES/CBC/PKCS5Padding";
				outdata = EcryptBase.symCryptoDES(alg, key, bEncrypto, inData, parameter);
			}
			else if(type == 1299)
			{
				alg = "DES/CBC/NoPadding";
				outdata = EcryptBase.symCryptoDES(alg, key, bEncrypto, inData, parameter);
			}
			else if(type == 1285)
			{
				// AES codes 1285, 1361, 1362 and 1363 follow the same pattern through
				// symCryptoAES.
				alg = "AES/ECB/PKCS5Padding";
				parameter = null;
				outdata = EcryptBase.symCryptoAES(alg, key, bEncrypto, inData, parameter);
			}
			else if(type == 1361)
			{
				alg = "AES/ECB/NoPadding";
				parameter = null;
				outdata = EcryptBase.symCryptoAES(alg, key, bEncrypto, inData, parameter);
			}
			else if(type == 1362)
			{
				alg = "AES/CBC/PKCS5Padding";
				outdata = EcryptBase.symCryptoAES(alg, key, bEncrypto, inData, parameter);
			}
			else if(type == 1363)
			{
				alg = "AES/CBC/NoPadding";
				outdata = EcryptBase.symCryptoAES(alg, key, bEncrypto, inData, parameter);
			}
			else if(type == 1283)
			{
				alg = "SDBI";
				// The key bytes are turned into a String with the platform default charset before
				// being passed on.
				outdata = EcryptBase.SymCryptoSDBI(alg, new String(key), bEncrypto, inData);
			}
			else if(type == 1284)
			{
				alg = "IDEA";
				// IDEA takes no parameter argument, so no IV is forwarded whatever the caller
				// passed.
				outdata = EcryptBase.SymCryptoIDEA(alg, key, bEncrypto, inData);
			}else if(type == 1287)
			{
				// From here the alg string is identical in every branch, so the EcryptBase method
				// called alone decides cipher, mode and padding; only the CBC methods receive
				// parameter.
				alg = "SM1/CBC/NOPADDING";
				outdata = EcryptBase.SymCryptoSM1ECBNOPADDING(alg, key, bEncrypto, inData);
			}else if(type == 1303)
			{
				alg = "SM1/CBC/NOPADDING";
				outdata = EcryptBase.SymCryptoSM1ECBPADDING(alg, key, bEncrypto, inData);
			}else if(type == 1286)
			{
				alg = "SM1/CBC/NOPADDING";
				outdata = EcryptBase.SymCryptoSM1CBCNOPADDING(alg, key, bEncrypto, inData,parameter);
			}else if(type == 1302)
			{
				alg = "SM1/CBC/NOPADDING";
				outdata = EcryptBase.SymCryptoSM1CBCPADDING(alg, key, bEncrypto, inData,parameter);
			}else if(type == 1289)
			{
				alg = "SM1/CBC/NOPADDING";
				// Codes 1289, 1305, 1288 and 1304 select the SM4 methods, matching the SM1 codes
				// 1287, 1303, 1286 and 1302 in the same mode and padding order.
				outdata = EcryptBase.SymCryptoSM4ECBNOPADDING(alg, key, bEncrypto, inData);
			}else if(type == 1305)
			{
				alg = "SM1/CBC/NOPADDING";
				outdata = EcryptBase.SymCryptoSM4ECBPADDING(alg, key, bEncrypto, inData);
			}else if(type == 1288)
			{
				alg = "SM1/CBC/NOPADDING";
				outdata = EcryptBase.SymCryptoSM4CBCNOPADDING(alg, key, bEncrypto, inData,parameter);
			}else if(type == 1304)
			{
				alg = "SM1/CBC/NOPADDING";
				outdata = EcryptBase.SymCryptoSM4CBCPADDING(alg, key, bEncrypto, inData,parameter);
			}
			
			else 
			{
				// Thrown inside the try, then caught by the CrypException clause and rethrown as
				// is, so the caller sees -2147483643 and not the generic failure code.
				throw new CrypException(-2147483643,"Don't Support Your Algorithms");
			}
		}catch (CrypException exc) {
			throw exc;
		}catch (Exception exc) {
			throw new CrypException(-2147483640, "Encryption or decryption failed!" + exc.getMessage());
		}
		// Only reached after a branch assigned outdata, because every other path throws.
		return outdata;
	}

	
	
	/**
	 * 测试程序
	 */
	public static void main(String[] args) throws Exception {
		
		/**
		 * 1.生成RSA密钥对 
		 */
		RSAKeyPair keyPairInfo = generateRSAKeyPair(1024);
		// The DER byte strings are Base64-encoded only for printing; the methods below receive the
		// raw bytes.
		System.out.println("生成外部RSA公钥="+new String(Base64.encode(keyPairInfo.getPubkeyDERString())));
		System.out.println("生成外部RSA私钥="+new String(Base64.encode(keyPairInfo.getPrikeyDERString())));
		// Generates into key index 1; the 512 is ignored by generateInternalRSAKeyPairs.
		RSAKeyPair keyPairInfo2 = generateInternalRSAKeyPairs(1, 512);
		System.out.println("生成内部RSA公私钥="+new String(Base64.encode(keyPairInfo2.getPrikeyDERString())));		
		
		/**
		 * 2.摘要算法
		 */
		System.out.println("摘要SHA1="+new String(Base64.encode(digest("11111111".getBytes(),1027))));
		System.out.println("摘要SM3="+new String(Base64.encode(digest("11111111".getBytes(),1031))));

		// A file that cannot be opened or read makes digest throw a CrypException, ending main at
		// this point.
		System.out.println("摘要文件="+new String(Base64.encode(digest("C:\\Documents and Settings\\demo\\桌面\\安全包\\encdata_cbc.txt",1031))));
		
		/**
		 * 3.数字签名及验证标签
		 */
		String extsign = new String(Base64.encode(signWithEXTRSAPrivateKey(257, keyPairInfo.getPrikeyDERString(), "11111111".getBytes())));
		System.out.println("外部私钥签名="+extsign);
		// Internal signing with index "1" and type 257, the same code used for external signing
		// above.
		String insign = new String(Base64.encode(signWithINTRSAPrivateKey(257,"1",1024, "11111111".getBytes())));
		System.out.println("内部私钥签名="+insign);
		
		System.out.println("外部公钥验证签名="+verifyWithRSAEXTPublickey(257, keyPairInfo.getPubkeyDERString(), "11111111".getBytes(), extsign.getBytes()));
		System.out.println("内部私钥验证签名="+verifyWithRSAINTPublickey(257, "1", 1024, "11111111".getBytes(), insign.getBytes()));
	
		/**
		 * 4.加解密
		 */
		String jiami = new String(Base64.encode(cryptionWithEXTKEY(1, keyPairInfo.getPubkeyDERString(), true, "11111111".getBytes())));
		System.out.println("外部公钥加密="+jiami);
		// The ciphertext is Base64-decoded here before decryption, and the private DER string is
		// used as the key.
		System.out.println("外部私钥解密="+new String(cryptionWithEXTKEY(1, keyPairInfo.getPrikeyDERString(), false, org.bouncycastle.util.encoders.Base64.decode(jiami))));
		String jiami2 = new String(Base64.encode(cryptionWithINNKEY(1,"1",1024,true, "11111111".getBytes())));
		System.out.println("内部公钥加密="+jiami2);
		// The internal round trip uses key index "1" in both directions, with the same Base64
		// decoding as the external one.
		System.out.println("内部私钥解密="+new String(cryptionWithINNKEY(1, "1",1024,false, org.bouncycastle.util.encoders.Base64.decode(jiami2))));
		
		/**
		 * 5.生成ECC密钥对 
		 */
		KeyPairInfo keyPairInfo3 = genExternalECCKeyPairs(256);
		// Throws NullPointerException if genExternalECCKeyPairs returned null, since its result is
		// used directly.
		System.out.println("ECC公钥="+new String(Base64.encode(keyPairInfo3.getPubkey())));
		System.out.println("ECC私钥="+new String(Base64.encode(keyPairInfo3.getPrikey())));
		
		String eccsign = new String(Base64.encode(signWithINTECCPrivateKey(260,"1",256, "11111111".getBytes())));
		System.out.println("内部私钥签名="+eccsign);
		// The public key is a fixed Base64 literal passed as text bytes, not the pair generated
		// above, so any PEM handling is left to verifyWithECCEXTPublickey.
		System.out.println("外部私钥验签="+verifyWithECCEXTPublickey(260, "MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEKFUt21m+2Pp9Nwqfg6DYW3av2HdRr0BwEM+r+CwFSAwqzazPAXA9pN5rCUPZxd82X/5sU/kHW8egPUtlwAp26w==".getBytes(), "11111111".getBytes(), eccsign.getBytes()));
		System.out.println("内部私钥验签="+verifyWithECCINTPublickey(260, "1", 256, "11111111".getBytes(), eccsign.getBytes()));
		
		String eccinnjiami = new String(Base64.encode(cryptionWithECCINNKEY(3,"1",256, true, "11111111".getBytes())));
		System.out.println("内部ECC加密="+eccinnjiami);
		// Unlike the RSA decrypt calls, the Base64 text bytes are passed without decoding, so the
		// decrypt branch runs checkPEM on them first.
		System.out.println("内部ECC解密="+new String(cryptionWithECCINNKEY(3,"1", 256, false, eccinnjiami.getBytes())));
		
		
	}

}
