/*
 * Signs, encrypts and checks messages between this system and a user, and classifies a
 * certificate's lifetime against fixed cutoffs. encodeAndSign produces a SHA1withRSA signature, an
 * AES key wrapped with RSA for the user's certificate, and the AES ciphertext, all Base64 text
 * joined by four spaces. decodeAndVerify takes that layout apart in the same order and ends in
 * verifyWithCert. The static helpers sign, cryption and symCrypto turn numeric type codes into JCA
 * transformation names and Base64-decode PEM-like input first. validateCert and getCertExpireDate
 * are instance methods: the first checks a certificate against a configured CA, an optional CRL
 * file and a signature, and the second formats the certificate's notAfter.
 */
package ccit.security.bssp;

import ccit.security.bssp.base.CertParseBase;
import ccit.security.bssp.base.EcryptBase;
import ccit.security.bssp.base.SignBase;
import ccit.security.bssp.bean.CERT_INFO;
import ccit.security.bssp.bean.ResultVO;
import ccit.security.bssp.ex.CrypException;
import ccit.security.bssp.util.MiscTools;
import ccit.security.bssp.util.Resource;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.util.encoders.Base64;

public class bakCAUtility {
	
	/**
	 * Returns a new object on every call and keeps no shared state; the static methods need no
	 * instance, while validateCert, getCertExpireDate and readfile do.
	 */
	public static bakCAUtility getInstance() {
		return new bakCAUtility();
	}
	
	// 失效时间
	public static final int DEADTIME = 2;

	// 预警时间
	public static final int WARNTIME = 1;

	// 生效时间
	public static final int EFFECTTIME = 0;
	
	// 证书在吊销列表中
	public static final String FAILURE = "2";
	
	// 不是CA签发的证书
	public static final String NOTCASIGN = "1";

	// 用户签名验证成功
	public static final String VERIFYSUCCESS = "0";

	// 签名参数错误
	public static final String PARAMETORERROR = "-2";

	// 用户签名验证失败
	public static final String VERIFYFAIL = "-1";

	/**
	 * 用户背书
	 * @param indate 签名值、加密后的对称密钥、密文，以四个空格分隔
	 * @return
	 * @throws CrypException
	 */
	public static ResultVO decodeAndVerify(byte[] systemprivateKey,byte[] usersigncert,byte[] indate) throws CrypException {
		
		// The input's three fields are the signature, the RSA-wrapped AES key and the ciphertext,
		// each as Base64 text, in the order encodeAndSign writes them.
		ResultVO resultVO = new ResultVO();
		String date = new String(indate);
		// The split and the indexing run outside the try, so input with fewer than three fields
		// throws ArrayIndexOutOfBoundsException directly instead of a CrypException.
		String[] _date = date.split("    ");
		String signdate = _date[0];
		String symkey = _date[1];
		String encdate = _date[2];
		try {
			// Type 1 is RSA/ECB/PKCS1Padding; cryption Base64-decodes the key text before
			// decrypting, and the result is the raw AES key.
			byte[] keydate = cryption(1,systemprivateKey, false, symkey.getBytes());
			// Type 1285 is AES/ECB/PKCS5Padding, so no IV is needed; symCrypto decodes the Base64
			// ciphertext itself.
			byte[] decData = symCrypto(1285,keydate, false, encdate.getBytes(), null);
			// Type 259 selects SHA1WITHRSA, and the signature is checked over the decrypted
			// plaintext, not over the ciphertext.
			resultVO = verifyWithCert(259,usersigncert, decData, signdate.getBytes(), resultVO);
			// The plaintext is stored even when the signature check set signret to -1, so callers
			// must read signret before trusting decoderet.
			resultVO.setDecoderet(decData);
			return resultVO;
		} catch (Exception e) {
			throw new CrypException(e.getMessage(), e);
		}
	}
	
	/**
	 * 系统对外输出时用。非背书。
	 * @param indate
	 */
	public static String encodeAndSign(byte[] systemprivateKey,byte[] usersigncert,byte[] indate) throws CrypException {
 
		String signdate = "";
		String symkey = "";
		String encadte = "";
		String ret = "";
		try {
			// The signature covers the plaintext with SHA1WITHRSA, the same type code that
			// decodeAndVerify uses for verification.
			byte[] sign = sign(259, systemprivateKey, indate);
			signdate = new String(Base64.encode(sign));
			// A fresh AES-128 key for each call means every message gets its own symmetric key.
			byte[] key = initKey();
			byte[] enc = symCrypto(1285, key, true, indate, null);
			encadte = new String(Base64.encode(enc));
			// Accepts the user certificate either as Base64 text that checkPEM recognises or as
			// raw DER bytes.
			byte[] signaturepem = MiscTools.checkPEM(usersigncert);
			if (signaturepem != null) {
				usersigncert = Base64.decode(signaturepem);
			}
			CERT_INFO certINFO = new CERT_INFO(usersigncert);
			// Wraps the AES key with the certificate's public key using RSA PKCS1 padding; only
			// the matching private key can recover it.
			byte[] symk = cryption(1, certINFO.getPublicKey(), true, key);
			symkey = new String(Base64.encode(symk));
		} catch (Exception e) {
			throw new CrypException(e.getMessage(), e);
		}

		// The four-space separator has to match the split in decodeAndVerify, and Base64 text
		// never contains spaces, so the three fields cannot run into each other.
		ret = signdate+"    "+symkey+"    "+encadte;
		return ret;
	}
	
	/**
	 * 生成密钥
	 */
	private static final String KEY_ALG = "AES";
	/**
	 * Uses the default provider's AES KeyGenerator; its SecureRandom makes each call return a
	 * different 16-byte key.
	 */
	private static byte[] initKey() throws Exception {
		// 实例化密钥生成器
		KeyGenerator kGenerator = KeyGenerator.getInstance(KEY_ALG);

		// 生成AES要求是128位密钥 对应的二进制是16字节
		kGenerator.init(128);
		// 生成密钥
		SecretKey secretKey = kGenerator.generateKey();

		// 获得密钥的二进制编码形式
		return secretKey.getEncoded();
	}
	
	/**
	 * 签名计算
	 * 
	 * @param type 签名使用的摘要算法 
	 * @return 签名值
	 * @throws CrypException
	 */
	public static byte[] sign(int type, byte[] key, byte[] indata)
			throws CrypException {

		// A null key or null data is rejected with code 0x80008002 before any decoding happens.
		if (key == null) {
			throw new CrypException(0x80008002,
					"Sign failed! Key cann't be null!");
		}
		
		if (indata == null) {
			throw new CrypException(0x80008002,
					"Sign failed! The data to be signed cann't be null!");
		}
		
		// base64转换
		byte[] signaturepem = MiscTools.checkPEM(key);
		// When checkPEM recognises the key as encoded text, the decoded bytes replace it;
		// otherwise the bytes are passed on as given.
		if (signaturepem != null) {
			key = Base64.decode(signaturepem);
		}
		// Only codes 257, 258 and 259 are accepted; any other value throws 0x80000005, so the two
		// switch blocks here and in verifyWithCert must be kept in step.
		String Algorithms = "";
		if (type == 257) {
			Algorithms = "MD2WITHRSA";
		} else if (type == 258) {
			Algorithms = "MD5WITHRSA";
		} else if (type == 259) {
			Algorithms = "SHA1WITHRSA";
		} else {
			throw new CrypException(0x80000005, "Algorithm unsupported!");
		}

		// SignBase receives the JCA algorithm name together with the decoded private-key bytes.
		byte[] signdata = SignBase.sign(Algorithms, key, indata);

		return signdata;
	}
	
	/**
	 * 验证签名，并根据证书生效时间判断当前处于生效、预警还是失效时间
	 * 
	 * @param type 签名使用的摘要算法
	 * @param sd  签名值
	 * @return 验证结果的返回值
	 * @throws Exception
	 */
	public static ResultVO verifyWithCert(int type, byte[] cert, byte[] indata, byte[] sd,ResultVO resultVO)
			throws Exception {
		
		// The caller's ResultVO is changed in place and returned, so decodeAndVerify gets signret
		// and deadTime on the same object it passed in.
		ResultVO reVo = resultVO;
		if (cert == null) {
			throw new CrypException(0x80000007,
					"Verify failed! Key cann't be null!");
		}
		
		if (indata == null) {
			throw new CrypException(0x80000007,
					"Verify failed! The data to be signed cann't be null!");
		}
		
		if (sd == null) {
			throw new CrypException(0x80000007,
					"Verify failed! The signed data cann't be null!");
		}
		
		// base64转换
		byte[] certpem = MiscTools.checkPEM(cert);
		// The certificate and the signature are decoded separately, so either one may arrive as
		// text and the other as raw bytes.
		if (certpem != null) {
			cert = Base64.decode(certpem);
		}
		
		byte[] signaturepem = MiscTools.checkPEM(sd);
		if (signaturepem != null) {
			sd = Base64.decode(signaturepem);
		}
		
		String Algorithms = "";
		if (type == 257) {
			Algorithms = "MD2WITHRSA";
		} else if (type == 258) {
			Algorithms = "MD5WITHRSA";
		} else if (type == 259) {
			Algorithms = "SHA1WITHRSA";
		} else {
			throw new CrypException(0x80000005,
					"Don't Support Your Algorithms");
		}
		// A nonzero result sets signret to -1 and returns at once, which skips the certificate
		// parsing and all of the date checks.
		int nFlag = SignBase.verifyWithCert(Algorithms, cert, indata, sd);
		if (nFlag != 0) {
			reVo.setSignret(-1);
			return reVo;
		}
		
		X509Certificate x509cert = null;
		// The first pass reads a single ASN.1 object and throws it away; malformed DER makes that
		// read throw, and it is reported as 0x80000001 like a parse failure.
		try {
			ByteArrayInputStream bIn1 = new ByteArrayInputStream(cert);
			ASN1InputStream ais1 = new ASN1InputStream(bIn1);
			ais1.readObject();
			ais1.close();
			bIn1.close();
			bIn1 = null;
			
			ByteArrayInputStream bIn = null;
			bIn = new ByteArrayInputStream(cert);
			ASN1InputStream dIn = new ASN1InputStream(bIn);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// CertificateFactory reads the certificate from the ASN1InputStream, which simply
			// serves as the underlying byte stream.
			java.security.cert.Certificate ccert = cf.generateCertificate(dIn);
			x509cert = (X509Certificate) ccert;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CrypException(0x80000001, "Certificate parse error!"
					+ e.getMessage());
		}
		
		//判别当前时间是生效时间、预警时间、失效时间
		//获取证书生效时间
		 Date notBeforeDate = x509cert.getNotBefore();
		//获取证书失效时间
		Date notAfterDate = x509cert.getNotAfter();
		//获取当前时间
		Date nowdate = new java.util.Date();
	
		//时间节点格式化
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		
		//根据证书的生效时间分类判断
		Date checkdate1 = sdf.parse("2011-01-01 00:00:00");
			
			//如果证书的生效时间不早于2011-01-01 00:00:00
			if(notBeforeDate.compareTo(checkdate1) >= 0){
				
					// These cutoffs and the warning dates below come from SimpleDateFormat.parse
					// in the JVM default time zone, so moving a server to another zone shifts
					// every boundary.
					Date checkdate2_1 = sdf.parse("2011-01-01 00:00:00");
					Date checkdate2_2 = sdf.parse("2012-01-01 00:00:00");
					Date checkdate2_3 = sdf.parse("2012-06-30 23:59:59");
					Date checkdate2_4 = sdf.parse("2012-07-01 00:00:00");
					Date checkdate2_5 = sdf.parse("2012-12-31 23:59:59");
					Date checkdate2_6 = sdf.parse("2013-01-01 00:00:00");
					Date checkdate2_7 = sdf.parse("2013-03-31 23:59:59");
	
					
					//1-3 2011年1月1日之后生效的
					if(notBeforeDate.after(checkdate2_1) && notBeforeDate.before(checkdate2_2)){
						Date temp1 = sdf.parse("2014-10-01 00:00:00");
						Date temp2 = sdf.parse("2014-12-31 23:59:59");
						// Each fixed band follows the same rule: before the warning start is
						// EFFECTTIME, between the warning start and the end is WARNTIME with that
						// end saved as deadTime, and anything later is DEADTIME.
						if(nowdate.before(temp1)){
							reVo.setSignret(EFFECTTIME);
							return reVo;
						}
						if(nowdate.after(temp1) && nowdate.before(temp2)){
							reVo.setSignret(WARNTIME);
							reVo.setDeadTime(temp2);
							return reVo;
						}
						reVo.setSignret(DEADTIME);
						return reVo;
					}
					
					//4-6
					if(notBeforeDate.after(checkdate2_2) && notBeforeDate.before(checkdate2_3)){
						Date temp1 = sdf.parse("2014-11-01 00:00:00");
						Date temp2 = sdf.parse("2015-01-31 23:59:59");
						if(nowdate.before(temp1)){
							reVo.setSignret(EFFECTTIME);
							return reVo;
						}
						if(nowdate.after(temp1) && nowdate.before(temp2)){
							reVo.setSignret(WARNTIME);
							reVo.setDeadTime(temp2);
							return reVo;
						}
						reVo.setSignret(DEADTIME);
						return reVo;
					}
					
					//7
					if(notBeforeDate.after(checkdate2_4) && notBeforeDate.before(checkdate2_5)){
						Date temp1 = sdf.parse("2014-12-01 00:00:00");
						Date temp2 = sdf.parse("2015-02-28 23:59:59");
						if(nowdate.before(temp1)){
							reVo.setSignret(EFFECTTIME);
							return reVo;
						}
						if(nowdate.after(temp1) && nowdate.before(temp2)){
							reVo.setSignret(WARNTIME);
							reVo.setDeadTime(temp2);
							return reVo;
						}
						reVo.setSignret(DEADTIME);
						return reVo;
					}
					
					//8
					if(notBeforeDate.after(checkdate2_6) && notBeforeDate.before(checkdate2_7)){
						Date temp1 = sdf.parse("2015-01-01 00:00:00");
						Date temp2 = sdf.parse("2015-03-31 23:59:59");
						if(nowdate.before(temp1)){
							reVo.setSignret(EFFECTTIME);
							return reVo;
						}
						if(nowdate.after(temp1) && nowdate.before(temp2)){
							reVo.setSignret(WARNTIME);
							reVo.setDeadTime(temp2);
							return reVo;
						}
						reVo.setSignret(DEADTIME);
						return reVo;
					}
					
					//9
					Date checkdate3_1 = sdf.parse("2013-04-01 00:00:00");
					Date checkdate3_2 = sdf.parse("2014-03-31 23:59:59");
					
					// In this band both boundaries are relative to the certificate's notAfter
					// rather than fixed dates.
					if(notBeforeDate.after(checkdate3_1) && notBeforeDate.before(checkdate3_2)){
						// For a notAfter on the 15th of month M, temp1 is the 15th of M+10 and
						// temp2 the 15th of M+12, one year after notAfter; the warning therefore
						// covers the last two months of that year. Calendar.add clamps to the
						// month's end, so a notAfter on the 31st can come out a day or more
						// earlier.
						Calendar canlandar = Calendar.getInstance();
						canlandar.setTime(notAfterDate);
						canlandar.add(Calendar.MONTH, 10);//失效时间+10个月
						Date temp1 = canlandar.getTime();
						canlandar.add(Calendar.YEAR, 1);//再+1年
						canlandar.add(Calendar.MONTH, -10);//再-10个月
						Date temp2 = canlandar.getTime();
						
						if(nowdate.before(temp1)){
							reVo.setSignret(EFFECTTIME);
							return reVo;
						}
						if(nowdate.after(temp1) && nowdate.before(temp2)){
							reVo.setSignret(WARNTIME);
							reVo.setDeadTime(temp2);
							return reVo;
						}
						reVo.setSignret(DEADTIME);
						return reVo;
					}
					
					//10
					Date checkdate4 = sdf.parse("2014-04-01 00:00:00");
					// This applies only when notBefore missed every band above and the current
					// time has passed the fixed cutoff; warning starts three months before
					// notAfter, so a notAfter on the 20th of month M warns from the 20th of M-3.
					if(nowdate.after(checkdate4)){
						// 失效前3个月开始预警
						Calendar canlandar = Calendar.getInstance();
						canlandar.setTime(notAfterDate);
						canlandar.add(Calendar.MONTH, -3);
						Date temp1 = canlandar.getTime();
						if(nowdate.before(temp1)){
							reVo.setSignret(EFFECTTIME);
							return reVo;
						}
						
						if(nowdate.after(temp1) && nowdate.before(notAfterDate)){
							reVo.setSignret(WARNTIME);
							reVo.setDeadTime(notAfterDate);
							return reVo;
						}
						
						reVo.setSignret(DEADTIME);
						return reVo;
					}
					// A certificate that matched no band, checked before that cutoff, is treated
					// as in effect without regard to its notAfter.
					reVo.setSignret(EFFECTTIME);
					return reVo;
		}
		
		// Reached only when notBefore is earlier than the first cutoff, so such certificates are
		// always reported as dead.
		reVo.setSignret(DEADTIME);
		return reVo;
	}
	
	/**
	 * 
	 * @param key 算法专用密钥或公钥 type
	 * @param bEncryption Ture加密，false解密
	 * @param indata 要加密或解密的数据
	 * @return
	 * @throws CrypException
	 */
	public static byte[] cryption(int type, byte[] key, boolean bEncryption,
			byte[] inData) throws CrypException {

		if (key == null) {
			throw new CrypException(0x80000007,
					"Operation failed! Key cann't be null!");
		}

		if (inData == null) {
			throw new CrypException(0x80000007,
					"Operation failed! The data to be encrypted or decrypted cann't be null!");
		}

		// Only ciphertext is Base64-decoded, because when encrypting the input is plaintext that
		// could look like Base64 by chance.
		if (!bEncryption) {
			// base64转换
			byte[] signaturepem = MiscTools.checkPEM(inData);
			if (signaturepem != null) {
				inData = Base64.decode(signaturepem);
			}
		}

		// base64转换
		byte[] signaturepem = MiscTools.checkPEM(key);
		// The key is decoded in both directions, because callers pass either PEM-like text or DER
		// bytes.
		if (signaturepem != null) {
			key = Base64.decode(signaturepem);
		}

		String alg = "";
		// Type 1 uses PKCS1 padding and type 2 uses raw RSA without padding; anything else throws
		// 0x80000005.
		if (type == 1) {
			alg = "RSA/ECB/PKCS1Padding";
		} else if (type == 2) {
			alg = "RSA/ECB/NoPadding";
		} else {
			throw new CrypException(0x80000005,
					"Don't Support Your Algorithms");
		}

		// Whether the key is used as public or private is left to EcryptBase; this method only
		// chooses the transformation.
		byte[] outdata = EcryptBase.crypto(alg, key, bEncryption, inData);

		return outdata;

	}

	/**
	 * 对称加解密运算
	 * 
	 * @param type
	 *            加密算法标识
	 * @param key
	 *            密钥
	 * @param bEncrypto
	 *            是否加密
	 * @param inData
	 *            输入数据
	 * @return 加密或解密结果
	 * @throws CrypException
	 */
	public static byte[] symCrypto(int type, byte[] key, boolean bEncrypto,
			byte[] inData, byte[] parameter) throws CrypException {

		if (key == null) {
			throw new CrypException(0x80000007,
					"Operation failed! Key cann't be null!");
		}

		if (inData == null) {
			throw new CrypException(0x80000007,
					"Operation failed! The data to be encrypted or decrypted cann't be null!");
		}

		// As in cryption, encoded text is decoded only when decrypting.
		if (!bEncrypto) {
			// base64转换
			byte[] signaturepem = MiscTools.checkPEM(inData);
			if (signaturepem != null) {
				inData = Base64.decode(signaturepem);
			}
		}

		byte[] outdata = null;
		String alg = "";
		try {

			// The codes fall into 3DES, DES and AES families, with separate ECB and CBC entries;
			// for each ECB code the caller's parameter is discarded.
			if (type == 1282) { // 无向量模式， PKCS5Padding描述
				alg = "DESede/ECB/PKCS5Padding";
				// ECB takes no IV, so any parameter passed in is set to null before EcryptBase is
				// called.
				parameter = null;
				outdata = EcryptBase
						.symCrypto3DES(alg, key, bEncrypto, inData, parameter);
			} else if (type == 1313) { // 无向量模式，
										// NoPadding描述
				alg = "DESede/ECB/NoPadding";
				parameter = null;
				outdata = EcryptBase
						.symCrypto3DES(alg, key, bEncrypto, inData, parameter);
			} else if (type == 1314) { // 有参数的模式
				// CBC modes hand the caller's parameter to EcryptBase unchanged, so both sides of
				// an exchange must supply the same value.
				alg = "DESede/CBC/PKCS5Padding"; // 有向量模式，PKCS5Padding描述
				outdata = EcryptBase
						.symCrypto3DES(alg, key, bEncrypto, inData, parameter);
			} else if (type == 1315) { // 有向量模式，
										// NoPadding描述
				alg = "DESede/CBC/NoPadding";
				outdata = EcryptBase
						.symCrypto3DES(alg, key, bEncrypto, inData, parameter);
			} else if (type == 1281) {
				alg = "DES/ECB/PKCS5Padding";
				parameter = null;
				outdata = EcryptBase.symCryptoDES(alg, key, bEncrypto, inData,
						parameter);
			} else if (type == 1297) { // 无向量模式，
										// NoPadding描述
				alg = "DES/ECB/NoPadding";
				parameter = null;
				outdata = EcryptBase.symCryptoDES(alg, key, bEncrypto, inData,
						parameter);
			} else if (type == 1298) {
				alg = "DES/CBC/PKCS5Padding";
				outdata = EcryptBase.symCryptoDES(alg, key, bEncrypto, inData,
						parameter);
			} else if (type == 1299) {
				alg = "DES/CBC/NoPadding";
				outdata = EcryptBase.symCryptoDES(alg, key, bEncrypto, inData,
						parameter);
			} else if (type == 1285) {
				alg = "AES/ECB/PKCS5Padding";
				parameter = null;
				outdata = EcryptBase.symCryptoAES(alg, key, bEncrypto, inData,
						parameter);
			} else if (type == 1361) {
				alg = "AES/ECB/NoPadding";
				parameter = null;
				outdata = EcryptBase.symCryptoAES(alg, key, bEncrypto, inData,
						parameter);
			} else if (type == 1362) {
				alg = "AES/CBC/PKCS5Padding";
				outdata = EcryptBase.symCryptoAES(alg, key, bEncrypto, inData,
						parameter);
			} else if (type == 1363) {
				alg = "AES/CBC/NoPadding";
				outdata = EcryptBase.symCryptoAES(alg, key, bEncrypto, inData,
						parameter);
			} else if (type == 1283) {
				alg = "SDBI";
				// This path turns the key bytes into a String with the platform default charset,
				// so it depends on the JVM's encoding.
				outdata = EcryptBase.SymCryptoSDBI(alg, new String(key),
						bEncrypto, inData);
			} else if (type == 1284) {
				alg = "IDEA";
				outdata = EcryptBase.SymCryptoIDEA(alg, key, bEncrypto, inData);
			} else {
				throw new CrypException(0x80000005,
						"Don't Support Your Algorithms");
			}

		} catch (CrypException exc) {
			throw exc;
		} catch (Exception exc) {
			throw new CrypException(0x80000008,
					"Encryption or decryption failed!" + exc.getMessage());
		}

		return outdata;
	}

	/**
	 * 测试
	 * @return
	 * @throws Exception
	 */
	public static ResultVO test() throws Exception{
		// Runs the lifetime ladder from verifyWithCert on fixed notBefore and notAfter values and
		// the real current time, with no certificate or signature involved.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		
		ResultVO reVo = new ResultVO();
		//判别当前时间是生效时间、预警时间、失效时间
				//证书生效时间
				Date notBeforeDate = sdf.parse("2012-07-02 00:00:00");
				//证书失效时间
				Date notAfterDate = sdf.parse("2012-01-01 00:00:00");
				//获取当前时间
				Date nowdate = new java.util.Date();
									
				//根据证书的生效时间分类判断
				Date checkdate1 = sdf.parse("2011-01-01 00:00:00");
				//证书生效时间不晚于2011-01-01
				if(notBeforeDate.before(checkdate1) || notBeforeDate.equals(checkdate1)){
					// The early exit treats a notBefore equal to the first cutoff as dead, whereas
					// verifyWithCert's >= test sends that case into the bands.
					reVo.setSignret(DEADTIME);
					return reVo;
				}
													
					// With the fixed notBefore, only the third fixed band matches, so the result
					// depends only on where the current time falls against that band's two dates.
					Date checkdate2_1 = sdf.parse("2011-01-01 00:00:00");
					Date checkdate2_2 = sdf.parse("2012-01-01 00:00:00");
					Date checkdate2_3 = sdf.parse("2012-06-30 23:59:59");
					Date checkdate2_4 = sdf.parse("2012-07-01 00:00:00");
					Date checkdate2_5 = sdf.parse("2012-12-31 23:59:59");
					Date checkdate2_6 = sdf.parse("2013-01-01 00:00:00");
					Date checkdate2_7 = sdf.parse("2013-03-31 23:59:59");
	
					
					//1-3 2011年1月1日之后生效的
					if(notBeforeDate.after(checkdate2_1) && notBeforeDate.before(checkdate2_2)){
						Date temp1 = sdf.parse("2014-10-01 00:00:00");
						Date temp2 = sdf.parse("2014-12-31 23:59:59");
						if(nowdate.before(temp1)){
							reVo.setSignret(EFFECTTIME);
							return reVo;
						}
						if(nowdate.after(temp1) && nowdate.before(temp2)){
							reVo.setSignret(WARNTIME);
							reVo.setDeadTime(temp2);
							return reVo;
						}
						reVo.setSignret(DEADTIME);
						return reVo;
					}
					
					//4-6
					if(notBeforeDate.after(checkdate2_2) && notBeforeDate.before(checkdate2_3)){
						Date temp1 = sdf.parse("2014-11-01 00:00:00");
						Date temp2 = sdf.parse("2015-01-31 23:59:59");
						if(nowdate.before(temp1)){
							reVo.setSignret(EFFECTTIME);
							return reVo;
						}
						if(nowdate.after(temp1) && nowdate.before(temp2)){
							reVo.setSignret(WARNTIME);
							reVo.setDeadTime(temp2);
							return reVo;
						}
						reVo.setSignret(DEADTIME);
						return reVo;
					}
					
					//7
					if(notBeforeDate.after(checkdate2_4) && notBeforeDate.before(checkdate2_5)){
						Date temp1 = sdf.parse("2014-12-01 00:00:00");
						Date temp2 = sdf.parse("2015-02-28 23:59:59");
						if(nowdate.before(temp1)){
							reVo.setSignret(EFFECTTIME);
							return reVo;
						}
						if(nowdate.after(temp1) && nowdate.before(temp2)){
							reVo.setSignret(WARNTIME);
							reVo.setDeadTime(temp2);
							return reVo;
						}
						reVo.setSignret(DEADTIME);
						return reVo;
					}
					
					//8
					if(notBeforeDate.after(checkdate2_6) && notBeforeDate.before(checkdate2_7)){
						Date temp1 = sdf.parse("2015-01-01 00:00:00");
						Date temp2 = sdf.parse("2015-03-31 23:59:59");
						if(nowdate.before(temp1)){
							reVo.setSignret(EFFECTTIME);
							return reVo;
						}
						if(nowdate.after(temp1) && nowdate.before(temp2)){
							reVo.setSignret(WARNTIME);
							reVo.setDeadTime(temp2);
							return reVo;
						}
						reVo.setSignret(EFFECTTIME);
						return reVo;
					}
					
					//9
					Date checkdate3_1 = sdf.parse("2013-04-01 00:00:00");
					Date checkdate3_2 = sdf.parse("2014-03-31 23:59:59");
					
					if(notBeforeDate.after(checkdate3_1) && notBeforeDate.before(checkdate3_2)){
						Calendar canlandar = Calendar.getInstance();
						canlandar.setTime(notAfterDate);
						canlandar.add(Calendar.MONTH, 10);//失效时间+10个月
						Date temp1 = canlandar.getTime();
						canlandar.add(Calendar.YEAR, 1);//再+1年
						canlandar.add(Calendar.MONTH, -10);//再-10个月
						Date temp2 = canlandar.getTime();
						
						if(nowdate.before(temp1)){
							reVo.setSignret(EFFECTTIME);
							return reVo;
						}
						if(nowdate.after(temp1) && nowdate.before(temp2)){
							reVo.setSignret(WARNTIME);
							reVo.setDeadTime(temp2);
							return reVo;
						}
						reVo.setSignret(DEADTIME);
						return reVo;
					}
					
					//10
					Date checkdate4 = sdf.parse("2014-04-01 00:00:00");
					if(nowdate.after(checkdate4)){
						// 失效前3个月开始预警
						Calendar canlandar = Calendar.getInstance();
						canlandar.setTime(notAfterDate);
						canlandar.add(Calendar.MONTH, -3);
						Date temp1 = canlandar.getTime();
						if(nowdate.before(temp1)){
							reVo.setSignret(EFFECTTIME);
							return reVo;
						}
						
						if(nowdate.after(temp1) && nowdate.before(notAfterDate)){
							reVo.setSignret(WARNTIME);
							reVo.setDeadTime(notAfterDate);
							return reVo;
						}
						
						reVo.setSignret(DEADTIME);
						return reVo;
					}
					reVo.setSignret(EFFECTTIME);
					return reVo;
			
	}
	
	/**
	 * 验证证书是否是CA颁发的证书
	 * 验证用户证书签名
	 * @param req 要验证的证书
	 * @return 0 证书是CA颁发的证书，并且用户签名验证通过
	 * 		   1 不是CA颁发的证书
	 * 		   2 证书在吊销列表中
	 * 		   -1 用户签名验证失败
	 * 		   -2 签名失败，参数错误
	 * @throws Exception
	 */
	public String validateCert(String req) throws Exception{
		
		// Returns one of the string codes declared at the top of the class; a missing or malformed
		// request gives "-2", while bad certificates and I/O failures throw.
		String certInfo = req;
		
		//参数类似(base64证书签名&&要验证的证书明文&&本系统所信任CA颁发的证书)
		if (certInfo == null || certInfo.trim().length() == 0) {
			return "-2";
		}
		// The request must split into exactly three parts: Base64 signature, signed plaintext and
		// Base64 certificate, in that order.
		String[] parametors = certInfo.trim().split("&&");
		
		// Two fields, or four fields from an extra "&&" inside the data, both give "-2".
		if (parametors == null || parametors.length != 3) {
			return "-2";
		}
		 
		byte[] cert = null;
		// The certificate is set only when checkPEM recognises the text; raw input leaves it null
		// and leads to the exception below.
		byte[] certpem = MiscTools.checkPEM(parametors[2].trim().getBytes());
		if (certpem != null) {
			cert = Base64.decode(certpem);
		}
		
		byte[] signaturepem = MiscTools.checkPEM(parametors[0].trim().getBytes());
		byte[] sign = null;
		if (signaturepem != null) {
			sign = Base64.decode(signaturepem);
		}
		
		// The trusted CA certificate comes from the Resource configuration on each call and is
		// read through the platform default charset.
		byte[] caCert = Resource.getValue(Resource.CAERT).getBytes();

		// This null check runs only after the configured CA certificate has been read, so a
		// missing configuration value can fail before the certificate is checked.
		if (cert == null) {
			throw new CrypException(0x80000007,
					"Operation failed! certificat to be verified cann't be null!");
		}

		byte[] rcertpem = MiscTools.checkPEM(caCert);
		if (rcertpem != null) {
			caCert = Base64.decode(rcertpem);
		}
		
		int nFlag = -1;
		// 验证证书链
		CertParseBase certbase = new CertParseBase();
		// Chain verification comes first, so a certificate not issued by the configured CA returns
		// "1" before the CRL is checked or the signature verified.
		nFlag = certbase.VerifyCert(cert, caCert);
		if (nFlag != 0) {
			return NOTCASIGN;
		}
		
		//验证证书是否在黑名单
		String checkcrl = Resource.getValue(Resource.CHECKCRL);
		// The CRL check is on only when the CHECKCRL setting is exactly "1"; a null or any other
		// value skips it.
		if (checkcrl != null && checkcrl.equals("1")) {
			byte[] crl = readfile(Resource.getValue(Resource.CRLPATH));
			byte[] crlpem = MiscTools.checkPEM(crl);
			if (crlpem != null) {
				crl = Base64.decode(crlpem);
			}
			// A false result from the CRL check returns "2", and the signature is never checked.
			boolean ret = CertParseBase.verifyCertificateByCrl(cert, crl);
			if(!ret){
				return FAILURE;
			}
		}
		
		//验证签名
		String Algorithms = "SHA1WITHRSA";
		// The algorithm is always SHA1WITHRSA here, and the signature covers the trimmed plaintext
		// bytes in the platform default charset.
		nFlag = SignBase.verifyWithCert(Algorithms, cert, parametors[1].trim().getBytes(), sign);
		if (nFlag == 0) {
			return VERIFYSUCCESS;
		}
		
		return VERIFYFAIL;
	}
	
	/**
	 * 获得证书到期日期
	 * @param certInfo base64编码的证书
	 * @return 
	 * @throws Exception
	 */
	public String getCertExpireDate(String certInfo) throws Exception{
		// A blank input returns the "-2" code as a string instead of a date, so callers must tell
		// the two apart.
		String certExpireDate = "";
		if (certInfo == null || certInfo.trim().length() == 0) {
			return PARAMETORERROR;
		}
		
		byte[] cert = null;
		// Only text that checkPEM recognises is decoded; otherwise cert stays null, the stream
		// constructor throws, and the catch below reports it as 0x80000001.
		byte[] certpem = MiscTools.checkPEM(certInfo.trim().getBytes());
		if (certpem != null) {
			cert = Base64.decode(certpem);
		}

		X509Certificate x509cert = null;
		try {
			// This first stream is opened and closed without being read, so it has no effect on
			// the result.
			ByteArrayInputStream bIn1 = new ByteArrayInputStream(cert);
			ASN1InputStream ais1 = new ASN1InputStream(bIn1);
			ais1.close();
			bIn1.close();
			bIn1 = null;
			ByteArrayInputStream bIn = null;
			bIn = new ByteArrayInputStream(cert);
			ASN1InputStream dIn = new ASN1InputStream(bIn);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			java.security.cert.Certificate ccert = cf.generateCertificate(dIn);
			x509cert = (X509Certificate) ccert;
			
			//获取证书失效时间
			Date afterdate = x509cert.getNotAfter();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The expiry is formatted in the JVM default time zone, the same zone used for the
			// cutoffs in verifyWithCert.
			certExpireDate = sdf.format(afterdate);
			return certExpireDate;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CrypException(0x80000001, "Certificate parse error!"
					+ e.getMessage());
		}

	}
	
	/**
	 * 读文件到字节数组
	 */
	private byte[] readfile(String filePath) throws Exception {
		// Stays null when the file is empty, so callers get null rather than an empty array.
		byte[] data = null;

		try {

			InputStream inStream = new FileInputStream(filePath);

			Collection <byte[]>chunks = new ArrayList<byte[]>();
			// Each read fills at most 1,024,000 bytes, so a file of 2,500,000 bytes comes in as
			// three chunks: two full ones and one of 452,000 bytes.
			int chunkLen = 1000*1024;

			byte[] buffer = new byte[chunkLen];

			int read = -1;
			int size = 0;
			// The loop stops only at end of stream (-1); the buffer is reused, so each read is
			// copied into its own array.
			while ((read = inStream.read(buffer)) != -1) {

				// A zero-length read adds nothing, which keeps the chunk sizes summing to exactly
				// size.
				if (read > 0) {
					byte[] chunk = new byte[read];
					System.arraycopy(buffer, 0, chunk, 0, read);
					chunks.add(chunk);
					size += chunk.length;
				}
			}
			inStream.close();

			// The chunks are joined in read order into an output stream sized in advance to the
			// total length.
			if (size > 0) {

				java.io.ByteArrayOutputStream bos = null;
				try {
					bos = new java.io.ByteArrayOutputStream(size);

					Iterator<byte[]> itr = chunks.iterator();
					while (itr.hasNext()) {
						byte[] chunk = itr.next();
						bos.write(chunk);

					}
					data = bos.toByteArray();
				} finally {
					if (bos != null)
						bos.close();
				}
			}

			// The whole file is held in memory once as chunks and once as the joined array, so
			// peak use is about twice the file size.
			return data;
		} catch (FileNotFoundException ex) {
			// A missing file and any other read error both map to 0x80008003 with the same
			// message, so callers cannot tell them apart by code.
			throw new CrypException(0x80008003,
					"Digest failed! read the file fail!");
		} catch (IOException ex) {
			throw new CrypException(0x80008003,
					"Digest failed! read the file fail!");
		}
	}
}
