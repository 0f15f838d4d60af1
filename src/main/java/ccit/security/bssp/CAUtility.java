/*
 * Packs data into a signed and encrypted text message, unpacks and checks such messages, and
 * validates X.509 certificates against a configured CA, a CRL file and a remote status service.
 * encodeAndSign signs the plaintext with a system RSA key, encrypts it under a fresh AES key, and
 * wraps that key with the user certificate's public key. decodeAndVerify reverses those steps and
 * passes the plaintext to verifyWithCert, which checks the chain, the signature and the validity
 * period. It then lets HttpUtils.checkCert override that verdict. validateCert gives a separate
 * string-coded check for "cert&&data&&signature" input. No mutable state is shared: CA, chain and
 * CRL settings are read from Resource on every call.
 */
package ccit.security.bssp;

import ccit.security.bssp.base.CertParseBase;
import ccit.security.bssp.base.EcryptBase;
import ccit.security.bssp.base.SignBase;
import ccit.security.bssp.bean.CERT_INFO;
import ccit.security.bssp.bean.ResultVO;
import ccit.security.bssp.ex.CrypException;
import ccit.security.bssp.util.ByteArrayUtils;
import ccit.security.bssp.util.CAUtils;
import ccit.security.bssp.util.HttpUtils;
import ccit.security.bssp.util.MiscTools;
import ccit.security.bssp.util.Resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.util.encoders.Base64;

/**
 * CA通用工具类（证书校验、加密、解密、签名等常用方法）
 *
 */

public class CAUtility {

	/**
	 * 生效时间
	 */
	public static final int EFFECTTIME = 0;

	/**
	 * 告警时间
	 */
	public static final int WARNTIME = 1;

	/**
	 * 证书失效时间
	 */
	public static final int DEADTIME = 2;

	/**
	 * 证书过期的标志3
	 */
	public static final String OUTDATE = "3";
	
	/**
	 * CRL校验不通过的标志2
	 */
	public static final String FAILURE = "2";
	
	/**
	 * 证书链不正确
	 */
	public static final String NOTCASIGN = "1";
	
	/**
	 * 成功的标识0
	 */
	public static final String VERIFYSUCCESS = "0";

	/**
	 * 参数错误的标志-2
	 */
	public static final String PARAMETORERROR = "-2";
	
	/**
	 * 验证不成功的标识位-1
	 */
	public static final String VERIFYFAIL = "-1";
	
	/**
	 * 算法
	 */
    private  static final String KEY_ALG = "AES";
	/**
	 * 分隔符
	 */
	private static final String splitStr = "##ZT##";
	
	/**
	 * 获取CAUtility实例
	 * 
	 * @return CAUtility
	 */
	public static CAUtility getInstance() {
		// Every member of the class is static and it has no instance fields, so each returned
		// instance is a fresh object with no state.
		return new CAUtility();
	}
	
	/**
	 * <p>描述 解密且验证,同时获取comeWay和comeType参数
	 *  这里的解密后数据需要进行拆分的操作。
	 *  </br>简单说明:
	 *  </br>	输入数据结构：签名数据 + 四个空格 + 加密的对称密钥 + 四个空格 + 加密的数据
	 *  </br>	解密后的数据结构：数据部分##ZT##comeWay|comeType (分隔部分可选)
	 * @param systemprivateKey
	 *            系统私钥数据
	 * @param usersigncert
	 *            用户签名证书
	 * @param indate
	 *            输入换为Base64的数据
	 * @return ResultVO 返回解密后的数据及验证结果
	 * @throws CrypException
	 */
	 public static ResultVO decodeAndVerify(byte[] systemprivateKey,byte[]usersigncert, byte[] indate) throws CrypException{
		 // Expects the text that encodeAndSign produces: signature, wrapped AES key and
		 // ciphertext, joined by four spaces. With fewer than three parts, the indexing below
		 // throws ArrayIndexOutOfBoundsException before the try block, so that error is not
		 // wrapped in CrypException.
		 ResultVO resultVO = new ResultVO();
		 String date = new String(indate);
		 // Splits on exactly four spaces, matching the joiner in encodeAndSign. Base64 text
		 // contains no spaces, so no part can contain the separator.
		 String[] _date = date.split("    ");
		 String signdate = _date[0]; // 签名数据
		 String symkey = _date[1]; // 对称密钥
		 String encdate = _date[2]; // 加密的数据
		 try{
			 // 2.解密对称密钥
			 byte[] keydate = cryption(1,systemprivateKey,false,symkey.getBytes());
			 // 解密数据
			 byte[] decData = symCrypto(1285,keydate,false,encdate.getBytes(),null);
			 
			 // 解密后的数据需要进行拆分，同时在这里获取web传过来的参数。
			 int index = ByteArrayUtils.indexOfBytes(decData, splitStr.getBytes());
			 byte[] newDecData = null;
			 byte[] splitByte = null;
			 // This local shadows the field of the same name, which is why the separator length
			 // below is read through CAUtility.splitStr.
			 String splitStr = "";
			 // Worked example: for 20 decrypted bytes with "##ZT##" at index 8, bytes 0 to 7
			 // become the data. The tail starts at 8 + 6 = 14 and has length 20 - 8 - 6 = 6.
			 // Without a separator, the whole buffer stays as data and splitStr stays empty.
			 if(index>-1){
				 // decoderet数组
				 newDecData = new byte[index];
				 // 分割数组
				 splitByte = new byte[decData.length - index];
				 // decoderet
				 newDecData = ByteArrayUtils.copyBytes(decData, 0, index);
				 // 分割数组(分隔符之后的部分)
				 splitByte = ByteArrayUtils.copyBytes(decData, index + CAUtility.splitStr.length(), decData.length - index - CAUtility.splitStr.length());
				 // 原解密内容数组
				 decData = newDecData;
				 // 这里的分割字符串携带过来的数据 是后面的两个参数 comeWay和comeType
				 splitStr = new String(splitByte);
			 }
			// 3.验证签名数据
			 resultVO = verifyWithCert(259, usersigncert, decData,signdate.getBytes(),resultVO);
			 // Both values default to "0" when no tail was sent; encodeAndSign never appends one.
			 String comeWay="0",comeType="0";
			 String[] svrParam = null;
			 // 数据进行分割 获取到comeWay和comeType
			 if(splitStr.length()>0){
				 // The pipe is escaped because String.split takes a regex. A tail without "|"
				 // makes svrParam[1] throw, and the catch below turns that into CrypException.
				 svrParam = splitStr.split("\\|");
				 comeWay = svrParam[0];
				 comeType = svrParam[1];
			 }
			 
			 // 4.验证证书
			 // 4.1当resultVO的结果为 签名成功或者证书即将过期的时候 需要远程校验证书.(校验结果非空且非0时不返回decData)
			 if (resultVO.getSignret() == EFFECTTIME || resultVO.getSignret() == WARNTIME) {
				    // 证书序列号
				    String serialNum = CAUtils.getSerialNumber(usersigncert);
					// 统一信用代码
					String identityNo = CAUtils.getIdentity(usersigncert);
					// 远程校验证书状态
					Map<String, String> param = new HashMap<>();
					param.put("certTax", identityNo);
					param.put("certSerial", serialNum);
					param.put("comeWay", comeWay);
					param.put("comeType", comeType);
					// Reached only when signret is 0 (valid) or 1 (expiring soon). The serial
					// number and the identity number from the certificate go to the remote check
					// together with comeWay and comeType.
					String result = HttpUtils.checkCert(param);
					// An empty or "0" reply keeps the local verdict and releases the plaintext.
					// Any other reply must parse as an int, or NumberFormatException is wrapped
					// below. Its value replaces signret and the plaintext is withheld; for
					// example, "4" gives signret 4 with decoderet null.
					if (!result.equals("") && !result.equals(CAUtility.VERIFYSUCCESS)) {
						resultVO.setSignret(Integer.parseInt(result));
						resultVO.setDecoderet(null);
					} else {
						// 数据进行返回操作
						resultVO.setDecoderet(decData);
					}
				} else {
					// 4.2证书不在有效期内(2)时,需要远程校验证书状态
					if(resultVO.getSignret() == DEADTIME){
						// 证书信息
					    String serialNum = CAUtils.getSerialNumber(usersigncert);
					    // 统一信用代码
						String identityNo = CAUtils.getIdentity(usersigncert); 
						// 远程校验证书状态
						Map<String, String> param = new HashMap<>();
						// For an out-of-period certificate (signret 2), the remote service may
						// still accept it.
						param.put("certTax", identityNo);
						param.put("certSerial", serialNum);
						param.put("comeWay", comeWay);
						param.put("comeType", comeType);
						String result = HttpUtils.checkCert(param);
						// A "0" reply restores signret 0 and releases the data, and "4" sets
						// signret 4 without data. Any other reply leaves signret at 2 and does not
						// set decoderet. A signret of -1 from verifyWithCert takes neither branch,
						// so no remote call is made and no plaintext is set.
						if(result.equals(CAUtility.VERIFYSUCCESS)){
							resultVO.setSignret(EFFECTTIME);
							resultVO.setDecoderet(decData);
						} else if (result.equals("4")) {
							resultVO.setSignret(Integer.parseInt(result));
							resultVO.setDecoderet(null);
						}
					}
				    
				}
		 } catch (Exception e) {
				// Every failure, including CrypException from the helpers, is rewrapped with its
				// message and cause.
				throw new CrypException(e.getMessage(), e);
		} 
		 
		return resultVO;
	}
	 
	
	/**
	 * 签名且加密数据。
	 * 
	 * @param systemprivateKey
	 *            系统私钥
	 * @param usersigncert
	 *            用户签名证书
	 * @param indate
	 *            待签名加密的原始数据
	 * @return 签名值、加密的对称密钥和加密的数据(均为BASE64形式,以四个空格分隔)
	 * @throws CrypException
	 */
	public static String encodeAndSign(byte[] systemprivateKey, byte[] usersigncert, byte[] indate)
			throws CrypException {
		String signdate = ""; // 签名数据
		String symkey = ""; // 加密数据值
		String encadte = ""; // 加密的数据
		String ret = ""; // 最终拼接返回的数据

		try {
			// 使用系统私钥对数据签名
			byte[] sign = sign(259, systemprivateKey, indate);
			signdate = new String(Base64.encode(sign)); // 签名数据

			// 生成对称密钥并加密数据
			byte[] key = initKey(); 
			// A fresh 128-bit AES key encrypts each message, using type 1285
			// (AES/ECB/PKCS5Padding) with no IV.
			byte[] enc = symCrypto(1285, key, true, indate, null);
			encadte = new String(Base64.encode(enc));
			// The certificate is Base64-decoded only when checkPEM recognizes it; otherwise it is
			// used as given.
			byte[] signaturepem = MiscTools.checkPEM(usersigncert);
			if (signaturepem != null) {
				usersigncert = Base64.decode(signaturepem);
			}
			// 使用用户证书公钥加密对称密钥
			CERT_INFO certINFO = new CERT_INFO(usersigncert);
			// Type 1 wraps the AES key with RSA/ECB/PKCS1Padding under the certificate's public
			// key. Only the matching private key, as passed to decodeAndVerify, can unwrap it.
			byte[] symk = cryption(1, certINFO.getPublicKey(), true, key);
			symkey = new String(Base64.encode(symk));

		} catch (Exception e) {
			throw new CrypException(e.getMessage(), e);
		}
		// 合并签名值+加密的对称密钥+加密的数据
		// 四个空格为间隔符
		ret = signdate + "    " + symkey + "    " + encadte;
		return ret;

	}

	/**
	 * 初始化密钥
	 */
	private static byte[] initKey() throws Exception {
		/**
		 * 实例化密钥生成器
		 */
	    KeyGenerator kGenerator = KeyGenerator.getInstance(KEY_ALG);
	    /** 
	     * 初始化密钥生成器，AES要求密钥长度为128位、192位、256位
	     */
	    kGenerator.init(128);
	    /**
	     * 生成密钥
	     */
        SecretKey secretKey = kGenerator.generateKey();
	    // Returns the raw key bytes, which are 16 bytes for a 128-bit AES key.
	    return secretKey.getEncoded();
	}

	/**
	 * 签名数据
	 * 
	 * @param type
	 *            签名算法类型
	 * @param privateKey
	 *            用于签名的证书私钥
	 * @param indata
	 *            待签名的数据
	 * @return 签名结果
	 * @throws CrypException
	 */
	public static byte[] sign(int type, byte[] privateKey, byte[] indata)
			throws CrypException {
		// Null key or data fails fast with a CrypException before any decoding.
		if (privateKey == null)
			throw new CrypException(
					-2147450878,
					"Sign failed! Key cann't be null!");
		if (indata == null)
			throw new CrypException(
					-2147450878,
					"Sign failed! The data to be signed cann't be null!");
		// A PEM or Base64 key is decoded to binary. When checkPEM returns null, the bytes pass
		// through unchanged.
		byte[] signaturepem = MiscTools.checkPEM(privateKey);
		if (signaturepem != null) {
			privateKey = Base64.decode(signaturepem);
		}
		String Algorithms = "";
		// Only 257 (MD2WITHRSA), 258 (MD5WITHRSA) and 259 (SHA1WITHRSA) are accepted. Any other
		// type throws "Algorithm unsupported!".
		if (type == 257)
			Algorithms = "MD2WITHRSA";
		else if (type == 258)
			Algorithms = "MD5WITHRSA";
		else if (type == 259)
			Algorithms = "SHA1WITHRSA";
		else
			throw new CrypException(-2147483643,
					"Algorithm unsupported!");
		byte[] signdata = SignBase.sign(Algorithms, privateKey, indata);
		return signdata;
	}

	/**
	 * 根据证书有效期得出验证结果
	 * 
	 * @param type
	 *            签名算法类型
	 * @param cert
	 *            证书
	 * @param indata
	 *            原文数据值
	 * @param sd
	 *            签名数据
	 * @param resultVO
	 *            用于存放结果的对象
	 * @return 0：有效，1：即将过期，2：不在有效期内，-1：验证失败
	 * @throws Exception
	 */
	public static ResultVO verifyWithCert(int type, byte[] cert, byte[] indata, byte[] sd, ResultVO resultVO)
			throws Exception {
		// The caller's ResultVO is filled in and returned as the same object. Results are signret
		// -1 for a chain or signature failure, 0 for valid, 1 for expiring within three months,
		// and 2 for outside the validity period. Null arguments and unsupported types throw
		// instead.
		ResultVO reVo = resultVO;
		if (cert == null)
			throw new CrypException(
					-2147483641,
					"Verify failed! Key cann't be null!");
		if (indata == null)
			throw new CrypException(
					-2147483641,
					"Verify failed! The data to be signed cann't be null!");
		if (sd == null)
			throw new CrypException(
					-2147483641,
					"Verify failed! The signed data cann't be null!");
		
		// 公钥数组
		byte[] certpem = MiscTools.checkPEM(cert);
		if (certpem != null) {
			cert = Base64.decode(certpem);
		}
		// 签名数组
		byte[] signaturepem = MiscTools.checkPEM(sd);
		// The signature may arrive as Base64 text, as it does from decodeAndVerify, and is decoded
		// here when checkPEM recognizes it.
		if (signaturepem != null) {
			sd = Base64.decode(signaturepem);
		}
		String Algorithms = "";
		if (type == 257)
			Algorithms = "MD2WITHRSA";
		else if (type == 258)
			Algorithms = "MD5WITHRSA";
		else if (type == 259)
			Algorithms = "SHA1WITHRSA";
		else
			throw new CrypException(-2147483643,
					"Don't Support Your Algorithms");

		// The CA certificate is read from configuration on every call, but it is decoded and used
		// only when the chain check is on.
		byte[] caCert = Resource.getValue(Resource.CAERT).getBytes();
		CertParseBase certbase = new CertParseBase();
		int nFlag = 0;
		 
		try {
			String certchain = Resource.getValue(Resource.CERTCHAIN);
			// The chain is checked only when CERTCHAIN is "1". Otherwise nFlag stays 0 and the
			// signature check runs directly.
			if ("1".equals(certchain)) {
				byte[] rcertpem = MiscTools.checkPEM(caCert);
				if (rcertpem != null) {
					caCert = Base64.decode(rcertpem);
				}
				nFlag = certbase.VerifyCert(cert, caCert);
			}
			if (nFlag == 0) {
				// 验证签名
				nFlag = SignBase.verifyWithCert(Algorithms, cert, indata, sd);
			}
			// A non-zero result from either the chain or the signature check returns -1 at once,
			// skipping the date checks. An exception in either check does the same.
			if (nFlag != 0) {
			reVo.setSignret(-1);
			// 校验失败-返回-1
			return reVo;
				}
			} catch (Exception e) {
			e.printStackTrace();
			// 校验失败-返回-1
			reVo.setSignret(-1);
			return reVo;
			}
			
		// Only reached after the chain and signature checks have passed.
		nFlag = 0;
		if (nFlag == 0) {
			X509Certificate x509cert = null;
			try {
				ByteArrayInputStream bIn1 = new ByteArrayInputStream(cert);
				ASN1InputStream ais1 = new ASN1InputStream(bIn1);
				// This first pass only reads one ASN.1 object, so malformed DER fails here and is
				// reported as a parse error.
				ais1.readObject();
				ais1.close();
				bIn1.close();
				bIn1 = null;
				// 获取证书
				ByteArrayInputStream bIn = null;
				bIn = new ByteArrayInputStream(cert);
				ASN1InputStream dIn = new ASN1InputStream(bIn);
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				// This second pass builds the X509Certificate whose validity dates are used below.
				Certificate ccert = cf.generateCertificate(dIn);
				x509cert = (X509Certificate) ccert;

			} catch (Exception e) {
				e.printStackTrace();
				// Unlike the earlier steps, a parse failure throws instead of returning -1.
				throw new CrypException(-2147483647,
						"Certificate parse error!" + e.getMessage());
			}
			Date notBeforeDate = x509cert.getNotBefore();
			Date notAfterDate = x509cert.getNotAfter();
			try {
				Calendar now = Calendar.getInstance();
				now.setTime(new Date());
				Calendar begin = Calendar.getInstance();
				begin.setTime(notBeforeDate);
				Calendar end = Calendar.getInstance();
				end.setTime(notAfterDate);

				// 过期前三个月为告警时间
				Calendar willExpire = Calendar.getInstance();
				willExpire.setTime(notAfterDate);
				// The warning threshold is three months before notAfter. Example: with notAfter
				// two months ahead, willExpire was one month ago, so signret becomes WARNTIME.
				willExpire.add(Calendar.MONTH, -3);

				// deadTime is set before the range test, so it is also present when the result is
				// DEADTIME.
				reVo.setDeadTime(notAfterDate);

				// Calendar.compareTo yields -1, 0 or 1. The certificate counts as valid when
				// notBefore is strictly before now and notAfter is at or after now.
				if (begin.compareTo(now) <= -1 && end.compareTo(now) >= 0) {

					// A value below 1 means willExpire is at or before now, which means the
					// warning period has started.
					if (willExpire.compareTo(now) < 1) {
			
						// 证书即将过期-返回1
						reVo.setSignret(WARNTIME);
					} else {
						reVo.setSignret(EFFECTTIME);
					}

					return reVo;

				} else {
					// This value falls through to the final return.
					reVo.setSignret(DEADTIME);// 证书不在有效期内-返回2
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the date arithmetic turns into signret -1.
				reVo.setSignret(-1);
			}
		} else {
			reVo.setSignret(-1);
		}
		return reVo;
	}

	/**
	 * RSA算法的非对称加密解密数据
	 * 
	 * @param type
	 *            加密算法类型
	 * @param key
	 *            用于加密或解密的密钥
	 * @param bEncryption
	 *            true：加密操作， false：解密操作
	 * @param inData
	 *            待加密或解密的原始数据
	 * @return 运算后的结果数据
	 * @throws CrypException
	 */
	public static byte[] cryption(int type, byte[] key, boolean bEncryption,
			byte[] inData) throws CrypException {
		// Null key or data fails fast with a CrypException.
		if (key == null)
			throw new CrypException(
					-2147483641,
					"Operation failed! Key cann't be null!");
		if (inData == null)
			throw new CrypException(
					-2147483641,
					"Operation failed! The data to be encrypted or decrypted cann't be null!");
		// Only input for decryption is PEM-decoded, because ciphertext may arrive as Base64 text.
		// Input for encryption is used as raw bytes.
		if (bEncryption == false) {
			byte[] signaturepem = MiscTools.checkPEM(inData);
			if (signaturepem != null) {
				inData = Base64.decode(signaturepem);
			}
		}
		// The key is decoded in both directions. The caller decides whether it is a public key or
		// a private key.
		byte[] signaturepem = MiscTools.checkPEM(key);
		if (signaturepem != null) {
			key = Base64.decode(signaturepem);
		}
		String alg = "";
		// Type 1 selects PKCS#1 padding and type 2 selects no padding. Any other type is rejected.
		if (type == 1)
			alg = "RSA/ECB/PKCS1Padding";
		else if (type == 2)
			alg = "RSA/ECB/NoPadding";
		else
			throw new CrypException(-2147483643,
					"Don't Support Your Algorithms");
		byte[] outdata = EcryptBase.crypto(alg, key, bEncryption, inData);

		return outdata;
	}

	/**
	 * 对称加密解密数据
	 * 
	 * @param type
	 *            加密算法类型
	 * @param key
	 *            用于加密或解密的密钥
	 * @param bEncrypto
	 *            true：加密操作， false：解密操作
	 * @param inData
	 *            待加密或解密的原始数据
	 * @param parameter
	 *            CBC模式使用的参数
	 * @return 运算后的结果数据
	 * @throws CrypException
	 */
	public static byte[] symCrypto(int type, byte[] key, boolean bEncrypto,
			byte[] inData, byte[] parameter) throws CrypException {
		// Null key or data fails fast with a CrypException.
		if (key == null)
			throw new CrypException(
					-2147483641,
					"Operation failed! Key cann't be null!");
		if (inData == null)
			throw new CrypException(
					-2147483641,
					"Operation failed! The data to be encrypted or decrypted cann't be null!");
		// As in cryption, only ciphertext input is Base64-decoded, and only when checkPEM
		// recognizes it.
		if (bEncrypto == false) {
			byte[] signaturepem = MiscTools.checkPEM(inData);
			if (signaturepem != null) {
				inData = Base64.decode(signaturepem);
			}
		}
		byte[] outdata = null;
		String alg = "";
		try {

			// The ECB types set parameter to null, so any IV the caller passes is ignored. The CBC
			// types pass parameter through unchanged.
			if (type == 1282) {
				alg = "DESede/ECB/PKCS5Padding";
				parameter = null;
				outdata = EcryptBase.symCrypto3DES(alg, key, bEncrypto, inData,
						parameter);
			}

			else if (type == 1313) {
				alg = "DESede/ECB/NoPadding";
				parameter = null;
				outdata = EcryptBase.symCrypto3DES(alg, key, bEncrypto, inData,
						parameter);
			}

			else if (type == 1314) {
				alg = "DESede/CBC/PKCS5Padding";
				outdata = EcryptBase.symCrypto3DES(alg, key, bEncrypto, inData,
						parameter);
			}

			else if (type == 1315) {
				alg = "DESede/CBC/NoPadding";
				outdata = EcryptBase.symCrypto3DES(alg, key, bEncrypto, inData,
						parameter);
			}

			else if (type == 1281) {
				alg = "DES/ECB/PKCS5Padding";
				parameter = null;
				outdata = EcryptBase.symCryptoDES(alg, key, bEncrypto, inData,
						parameter);
			}

			else if (type == 1297) {
				alg = "DES/ECB/NoPadding";
				parameter = null;
				outdata = EcryptBase.symCryptoDES(alg, key, bEncrypto, inData,
						parameter);
			}

			else if (type == 1298) {
				alg = "DES/CBC/PKCS5Padding";
				outdata = EcryptBase.symCryptoDES(alg, key, bEncrypto, inData,
						parameter);
			}

			else if (type == 1299) {
				alg = "DES/CBC/NoPadding";
				outdata = EcryptBase.symCryptoDES(alg, key, bEncrypto, inData,
						parameter);
			}

			else if (type == 1285) {
				alg = "AES/ECB/PKCS5Padding";
				parameter = null;
				outdata = EcryptBase.symCryptoAES(alg, key, bEncrypto, inData,
						parameter);
			}

			else if (type == 1361) {
				alg = "AES/ECB/NoPadding";
				parameter = null;
				outdata = EcryptBase.symCryptoAES(alg, key, bEncrypto, inData,
						parameter);
			}

			else if (type == 1362) {
				alg = "AES/CBC/PKCS5Padding";
				outdata = EcryptBase.symCryptoAES(alg, key, bEncrypto, inData,
						parameter);
			}

			else if (type == 1363) {
				alg = "AES/CBC/NoPadding";
				outdata = EcryptBase.symCryptoAES(alg, key, bEncrypto, inData,
						parameter);
			}

			else if (type == 1283) {
				alg = "SDBI";
				// The SDBI key is turned into a String using the platform default charset.
				outdata = EcryptBase.SymCryptoSDBI(alg, new String(key),
						bEncrypto, inData);
			}

			else if (type == 1284) {
				alg = "IDEA";
				outdata = EcryptBase.SymCryptoIDEA(alg, key, bEncrypto, inData);
			} else
				throw new CrypException(-2147483643,
						"Don't Support Your Algorithms");

			return outdata;
		} catch (CrypException exc) {
			// CrypException passes through unchanged, so "unsupported algorithm" keeps its own
			// code. Any other failure is rewrapped under the generic encryption-failure code.
			throw exc;
		} catch (Exception exc) {
			throw new CrypException(-2147483640,
					"Encryption or decryption failed!" + exc.getMessage());
		}
	}

	public static ResultVO test() throws Exception {
		// 按固定日期规则校验证书的有效期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Applies a fixed table of calendar windows to literal notBefore and notAfter values, not
		// to a certificate. It returns the same 0, 1 or 2 signret codes as verifyWithCert.
		ResultVO reVo = new ResultVO();
		Date notBeforeDate =sdf.parse("2012-07-02 00:00:00");
		Date notAfterDate =sdf.parse("2012-01-01 00:00:00");
		Date nowdate =  new Date();
		Date checkdate1 = sdf.parse("2011-01-01 00:00:00");
		// A notBefore at or before the first threshold is rejected as DEADTIME immediately.
		if (notBeforeDate.before(checkdate1) || notBeforeDate.equals(checkdate1)) {
			reVo.setSignret(DEADTIME);
			return reVo;
		}
		Date checkdate2_1 = sdf.parse("2011-01-01 00:00:00");
		Date checkdate2_2 = sdf.parse("2012-01-01 00:00:00");
		Date checkdate2_3 = sdf.parse("2012-06-30 23:59:59");
		Date checkdate2_4 = sdf.parse("2012-07-01 00:00:00");
		Date checkdate2_5 = sdf.parse("2012-12-31 23:59:59");
		Date checkdate2_6 = sdf.parse("2013-01-01 00:00:00");
		Date checkdate2_7 = sdf.parse("2013-03-31 23:59:59");
		// The buckets use strict after/before tests, so a notBefore exactly on a boundary matches
		// none of them and falls through to the later rules.
		if(notBeforeDate.after(checkdate2_1) && notBeforeDate.before(checkdate2_2)){
			Date temp1 = sdf.parse("2014-10-01 00:00:00");
			Date temp2 = sdf.parse("2014-12-31 23:59:59");
			// Inside a bucket, a time before temp1 is valid. A time strictly between temp1 and
			// temp2 warns, with deadTime set to temp2. Everything else, including a time exactly
			// equal to temp1, is out of period.
			if(nowdate.before(temp1)){
				reVo.setSignret(EFFECTTIME);
				return reVo;
			}else if(nowdate.after(temp1) && nowdate.before(temp2)){
				reVo.setSignret(WARNTIME);
				reVo.setDeadTime(temp2);
				return reVo;
			}else{
				reVo.setSignret(DEADTIME);
				return reVo;
			}
		}else if(notBeforeDate.after(checkdate2_2) && notBeforeDate.before(checkdate2_3)){
			Date temp1 = sdf.parse("2014-11-01 00:00:00");
			Date temp2 = sdf.parse("2015-01-31 23:59:59");
			if(nowdate.before(temp1)){
				reVo.setSignret(EFFECTTIME);
				return reVo;
			}else if(nowdate.after(temp1) && nowdate.before(temp2)){
				reVo.setSignret(WARNTIME);
				reVo.setDeadTime(temp2);
				return reVo;
			}else{
				reVo.setSignret(DEADTIME);
				return reVo;
			}
		}else if(notBeforeDate.after(checkdate2_4) && notBeforeDate.before(checkdate2_5)){
			Date temp1 = sdf.parse("2014-12-01 00:00:00");
			Date temp2 = sdf.parse("2015-02-28 23:59:59");
			if(nowdate.before(temp1)){
				reVo.setSignret(EFFECTTIME);
				return reVo;
			}else if(nowdate.after(temp1) && nowdate.before(temp2)){
				reVo.setSignret(WARNTIME);
				reVo.setDeadTime(temp2);
				return reVo;
			}else{
				reVo.setSignret(DEADTIME);
				return reVo;
			}
		}else if(notBeforeDate.after(checkdate2_6) && notBeforeDate.before(checkdate2_7)){
			Date temp1 = sdf.parse("2015-01-01 00:00:00");
			Date temp2 = sdf.parse("2015-03-31 23:59:59");
			if(nowdate.before(temp1)){
				reVo.setSignret(EFFECTTIME);
				return reVo;
			}else if(nowdate.after(temp1) && nowdate.before(temp2)){
				reVo.setSignret(WARNTIME);
				reVo.setDeadTime(temp2);
				return reVo;
			}else{
				// In this bucket, a time past the warning window returns EFFECTTIME rather than
				// DEADTIME.
				reVo.setSignret(EFFECTTIME);
				return reVo;
			}
		}
		
		
		Date checkdate3_1 = sdf.parse("2013-04-01 00:00:00");
		Date checkdate3_2 = sdf.parse("2014-03-31 23:59:59");
		if (notBeforeDate.after(checkdate3_1) && notBeforeDate.before(checkdate3_2)) {
			Calendar canlandar = Calendar.getInstance();
			canlandar.setTime(notAfterDate);
			// The warning starts ten months after notAfter, and the deadline is ten months plus
			// one year minus ten months later, which is twelve months after notAfter. Calendar
			// clips days to the month's length, so an end-of-month notAfter can come back a day or
			// more earlier.
			canlandar.add(Calendar.MONTH, 10);
			Date temp1 = canlandar.getTime();
			canlandar.add(Calendar.YEAR, 1);
			canlandar.add(Calendar.MONTH, -10);
			Date temp2 = canlandar.getTime();
			if(nowdate.before(temp1)){
				reVo.setSignret(EFFECTTIME);
				return reVo;
			}else if(nowdate.after(temp1) && nowdate.before(temp2)){
				reVo.setSignret(WARNTIME);
				reVo.setDeadTime(temp2);
				return reVo;
			}else{
				reVo.setSignret(DEADTIME);
				return reVo;
			}
		}
		
		Date checkdate4 = sdf.parse("2014-04-01 00:00:00");
		// After the cutoff, the three-month warning rule from verifyWithCert applies.
		if(nowdate.after(checkdate4)){
			Calendar canlandar = Calendar.getInstance();
			canlandar.setTime(notAfterDate);
			canlandar.add(Calendar.MONTH, -3);
			Date warnTime = canlandar.getTime();
			if(nowdate.before(warnTime)){
				reVo.setSignret(EFFECTTIME);
				return reVo;
			}else if(nowdate.after(warnTime) && nowdate.before(notAfterDate)){
				reVo.setSignret(WARNTIME);
				reVo.setDeadTime(notAfterDate);
				return reVo;
			}else{
				reVo.setSignret(DEADTIME);
				return reVo;
			}
		}
		reVo.setSignret(EFFECTTIME);
		return reVo;
	}
	
	
	/**
	 * 校验证书及签名
	 * 输入格式: 证书&&数据部分&&base64签名结果
	 * 返回: 0:成功 -1:验签失败 -2:参数错误 1:证书链不正确 2:CRL校验不通过 3:证书过期
	 */
	public static String validateCert(String req) throws Exception {
		// Checks run in a fixed order, and the first failure decides the result. The order is
		// empty input, part count, expiry, CA chain, CRL and then the SHA1WITHRSA signature.
		String certInfo = req;
		if (certInfo == null || certInfo.trim().isEmpty()) {
			return CAUtility.PARAMETORERROR;
		}
		// "&&" has no regex meaning, so "A&&B&&C" gives three parts. A data part that itself
		// contains "&&" yields more than three parts and returns "-2".
		String[] parametors = certInfo.trim().split("&&");
		if (parametors == null || parametors.length != 3) {
			return CAUtility.PARAMETORERROR;
		}
		byte[] cert = null;
		// cert is set only when checkPEM recognizes the first part; otherwise it stays null.
		byte[] certpem = MiscTools.checkPEM(parametors[0].trim().getBytes());
		if (certpem != null) {
			cert = Base64.decode(certpem);
		}
		CERT_INFO cInfo = new CERT_INFO(cert);
		// Only notAfter is compared with the current time. A certificate that is not yet valid is
		// not rejected at this step.
		if (cInfo.x509cert.getNotAfter().before(new Date()))
		{
			return CAUtility.OUTDATE;
	    }
		
		byte[] signaturepem = MiscTools.checkPEM(parametors[2].trim().getBytes());
		byte[] sign = null;
		if (signaturepem != null) {
			sign = Base64.decode(signaturepem);
		}
		// 验证证书
		byte[] caCert = Resource.getValue(Resource.CAERT).getBytes();
		if (cert == null)
			throw new CrypException(
					-2147483641,
					"Operation failed! certificat to be verified cann't be null!");
		// nFlag starts at -1, so an exception inside VerifyCert (which the empty catch swallows)
		// still yields "1".
		int nFlag = -1;
		
		String certchain = Resource.getValue(Resource.CERTCHAIN);
		if (certchain.equals("1")) {
			// 只在验证证书链时解码CA证书（未配置CA时cacert为空）
			byte[] rcertpem = MiscTools.checkPEM(caCert);
			if (rcertpem != null) {
				caCert = Base64.decode(rcertpem);
			}
			CertParseBase certbase = new CertParseBase();
			try {
				nFlag = certbase.VerifyCert(cert, caCert);
			} catch (Exception e) {
			}
			if (nFlag != 0) {
				return CAUtility.NOTCASIGN;
			}
		}

		String checkcrl = Resource.getValue(Resource.CHECKCRL);
		// The CRL is read from the file at CRLPATH on every call, and only when CHECKCRL is "1".
		if ((checkcrl != null) && (checkcrl.equals("1"))) {
			byte[] crl = readfile(Resource.getValue(Resource.CRLPATH));
			byte[] crlpem = MiscTools.checkPEM(crl);
			if (crlpem != null) {
				crl = Base64.decode(crlpem);
			}
			boolean ret = CertParseBase.verifyCertificateByCrl(cert, crl);
			if (ret == false) {
				return CAUtility.FAILURE;
			}
		}

		// The algorithm is fixed. The data signed is the trimmed middle part, converted to bytes
		// with the platform default charset.
		String Algorithms = "SHA1WITHRSA";
		// 验证签名
		nFlag = SignBase.verifyWithCert(Algorithms, cert,
				parametors[1].trim().getBytes(), sign);

		if (nFlag != 0) {
			return CAUtility.VERIFYFAIL;
		} else {
			return CAUtility.VERIFYSUCCESS;
		}
	}


	public static String getCertExpireDate(String certInfo) throws Exception {
		// Returns notAfter as "yyyy-MM-dd HH:mm:ss" text. Empty input throws a CrypException.
		String certExpireDate = "";
		if (certInfo == null || certInfo.trim().isEmpty()) {
			throw new CrypException(-2147483647, "PARAMETORERROR");
		}
		byte[] cert = null;
		// Non-PEM input leaves cert null. ByteArrayInputStream then throws NullPointerException,
		// which the catch reports as "getCertExpireDate error!".
		byte[] certpem = MiscTools.checkPEM(certInfo.trim().getBytes());
		if (certpem != null) {
			cert = Base64.decode(certpem);
		}
		X509Certificate x509cert = null;
		try {
			ByteArrayInputStream bIn1 = new ByteArrayInputStream(cert);
			ASN1InputStream ais1 = new ASN1InputStream(bIn1);
			ais1.close();
			bIn1.close();
			bIn1 = null;
			// 获取证书
			ByteArrayInputStream bIn = null;
			bIn = new ByteArrayInputStream(cert);
			ASN1InputStream dIn = new ASN1InputStream(bIn);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate ccert = cf.generateCertificate(dIn);
			x509cert = (X509Certificate) ccert;
			Date afterdate = x509cert.getNotAfter();
			// SimpleDateFormat formats the date in the JVM's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			certExpireDate = sdf.format(afterdate);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CrypException(-2147483647,
					"getCertExpireDate error!" + e.getMessage());
		}
		

		return certExpireDate;

	}
	
	private static byte[] readfile(String filePath) throws Exception {
		byte[] data = null ;
		try
		{
			 // Reads the file in chunks of up to 1024 * 1000 = 1,024,000 bytes, then joins them
			 // into one array sized to the total.
			 InputStream inStream = new FileInputStream(filePath);
			Collection<byte[]> chunks = new ArrayList<byte[]>();
	          byte[] buffer = new byte[1024 * 1000];
	          int read = -1;
	          int size = 0;
	          while ((read = inStream.read(buffer)) != -1) {
	              if (read > 0) {
	                  byte[] chunk = new byte[read];
	                  System.arraycopy(buffer, 0, chunk, 0, read);

	                  chunks.add(chunk);
	                  size += chunk.length;
	              }
	          }
	          inStream.close();
	          // An empty file leaves data null, which is what the method then returns.
	          if (size > 0) {
	                ByteArrayOutputStream bos = null;
	                try {
	                    bos = new ByteArrayOutputStream(size);
	                    Iterator<byte[]> itr = chunks.iterator();
	                    while (itr.hasNext()) {
	                        byte[] chunk = itr.next();
	                        bos.write(chunk);
	                    }
	                    data = bos.toByteArray();
	                } finally {
	                    if (bos != null) {
	                        bos.close();
	                    }
	                }
	            }
	          
	
		}
		catch(FileNotFoundException ex)
		{
			// Both a missing file and an I/O error map to the same code and message.
			throw new CrypException(-2147450877, "Digest failed! read the file fail!");
		}
		catch(IOException ex)
		{
			throw new CrypException(-2147450877, "Digest failed! read the file fail!");
		}
		return data;
	}
}
