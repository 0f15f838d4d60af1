/*
 * Wraps certificate chain checking, RSA signature checking and RSA signing behind one lazily
 * created shared instance, with BouncyCastle registered as a JCE provider when the class loads.
 * Each public method that takes a certificate or signature first runs MiscTools.checkPEM on it and
 * Base64-decodes the result when one is returned, then hands the bytes to the JCE certificate
 * factory or to BouncyCastle ASN.1 parsing. Verification reports integer codes (0 success, 1 bad
 * signature, 2 outside the validity window, 3 issuer mismatch, 4 unknown digest choice, 5 other
 * errors, 6 no usable trusted certificate, 7 unreadable certificate), while signing returns Base64
 * text or null. String overloads convert with the platform default charset and delegate to the
 * byte-array versions.
 */
package ccit.security.cert;

import ccit.security.Encrypt;
import ccit.security.MiscTools;
import ccit.security.PrivateKeyFromDER;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

/**
 * CCIT PKISIGN. 本类 封装了证书的验证和签名服务.
 *
 */

public class CertTool {

	/**
	 * Set by the private constructor, so it is non-null only once getInstance has created the
	 * shared instance; the private sign method encodes its result through it.
	 */
	private static Base64 base64 = null;
	/**
	 * Decrypts password-protected private keys in sign; like base64 it is filled in by the
	 * constructor.
	 */
	private static Encrypt tool = null;
	private static CertTool certTool = null;

	static {
		Security.addProvider(new BouncyCastleProvider());
	}

	private CertTool() {
		base64 = new Base64();
		tool = new Encrypt();
	}

	/**
	 * Lazily creates the one shared instance; synchronized so concurrent first calls cannot
	 * construct it twice and reassign the static helpers.
	 */
	public static synchronized CertTool getInstance() {
		if (null == certTool)
			certTool = new CertTool();
		return certTool;
	}
	
	/**
	 * 验证证书合法性
	 * @param certToBeCheck 要验证的证书（DER编码或PEM编码）
	 * @param rootCert 可信任证书（DER编码或PEM编码格式。可以是单个证书、P7证书链或证书序列）
	 * @return 验证合法性返回0，失败返回错误码。
	 */
	public int VerifyCert(byte[] certToBeCheck, byte[] rootCert) {
		byte[] certpem = MiscTools.checkPEM(certToBeCheck);
		if (certpem != null) {
			certToBeCheck = Base64.decode(certpem);
		}
		byte[] rcertpem = MiscTools.checkPEM(rootCert);
		if (rcertpem != null) {
			rootCert = Base64.decode(rcertpem);
		}
		ByteArrayInputStream byteIn = null;
		X509Certificate rootCertObj = null;
		byteIn = new ByteArrayInputStream(certToBeCheck);
		PublicKey publicKey = null;
		boolean isSingleCert = false, isPkcs7List = false;
		try {
			X509Certificate certobj = null;
			CertificateFactory fact = CertificateFactory.getInstance("X.509");
			try {
				// Failure to parse the certificate under test returns 7 before the trusted input
				// is looked at.
				certobj = (X509Certificate) fact.generateCertificate(byteIn);
				byteIn.close();
				byteIn = null;
			} catch (Exception e) {
				if (byteIn != null) {
					byteIn.close();
					byteIn = null;
				}
				return 7;
			}
			// The trusted input is tried in three forms in turn: a single X.509 certificate, a
			// PKCS#7 SignedData chain, then a bare ASN.1 sequence of certificates; each later form
			// runs only if the earlier ones failed, and each failure is swallowed so the next can
			// run.
			try {
				byteIn = new ByteArrayInputStream(rootCert);
				rootCertObj = (X509Certificate) fact.generateCertificate(byteIn);
				publicKey = rootCertObj.getPublicKey();
				isSingleCert = true;
				if (byteIn != null) {
					byteIn.close();
				}
				byteIn = null;
			} catch (Exception xe) {
				if (byteIn != null) {
					byteIn.close();
					byteIn = null;
				}
			}
			if (!isSingleCert) {
				ASN1Sequence inSequence = null;
				try {
					ContentInfo contentInfo = null;
					byteIn = new ByteArrayInputStream(rootCert);
					ASN1InputStream asn1in = new ASN1InputStream(byteIn);
					DERObject inObj = asn1in.readObject();
					inSequence = (ASN1Sequence) inObj;
					contentInfo = new ContentInfo(inSequence);
					// The trusted input must be a ContentInfo whose content is SignedData; any
					// cast or structure error lands in the catch below and falls through to the
					// plain-sequence attempt.
					SignedData signedData = SignedData.getInstance(contentInfo.getContent());
					ASN1Set listData = signedData.getCertificates();
					byteIn.close();
					byteIn = null;

					int certCount = listData.size();
					int certIndex = 0;
					X509Certificate[] certArray = new X509Certificate[certCount];

					for (int i = 0; i < certCount; i++) {
						// getBytes on the wrapping DERBitString supplies the element's encoding,
						// which the factory parses as one certificate.
						DERBitString derBits = new DERBitString(listData.getObjectAt(i));
						byteIn = new ByteArrayInputStream(derBits.getBytes());
						certArray[i] = (X509Certificate) fact.generateCertificate(byteIn);
						byteIn.close();
						byteIn = null;
					}
					// the chain's last certificate is the one that issued no other certificate in the list
					for (int i = 0; i < certCount; i++) {
						for (int j = 0; j < certCount; j++) {
							if (certArray[i].getSubjectDN().equals(certArray[j].getIssuerDN())) {
								break;
							}
							if (j == certCount - 1) {
								certIndex = i;
							}
						}
					}
					rootCertObj = certArray[certIndex];
					publicKey = rootCertObj.getPublicKey();
					isPkcs7List = true;
				} catch (Exception xe) {
					if (byteIn != null) {
						byteIn.close();
						byteIn = null;
					}
				}
				// Reached only when both the single-certificate and PKCS#7 forms failed; the
				// anchor is chosen with the same issuer search.
				if (!isPkcs7List && !isSingleCert) {
					try {
						byteIn = new ByteArrayInputStream(rootCert);
						ASN1InputStream asn1in = new ASN1InputStream(byteIn);
						DERObject inObj = asn1in.readObject();
						inSequence = (ASN1Sequence) inObj;
						byteIn.close();
						byteIn = null;

						int certCount = inSequence.size();
						int certIndex = 0;
						X509Certificate[] certArray = new X509Certificate[certCount];
						for (int i = 0; i < certCount; i++) {
							DERBitString derBits = new DERBitString(inSequence.getObjectAt(i));
							byteIn = new ByteArrayInputStream(derBits.getBytes());
							certArray[i] = (X509Certificate) fact.generateCertificate(byteIn);
							byteIn.close();
							byteIn = null;
						}
						for (int i = 0; i < certCount; i++) {
							for (int j = 0; j < certCount; j++) {
								if (certArray[i].getSubjectDN().equals(certArray[j].getIssuerDN())) {
									break;
								}
								if (j == certCount - 1) {
									certIndex = i;
								}
							}
						}
						rootCertObj = certArray[certIndex];
						publicKey = rootCertObj.getPublicKey();
					} catch (Exception e) {
						if (byteIn != null) {
							byteIn.close();
							byteIn = null;
						}
					}
				}

			}
			// rootCertObj stays null only if all three forms failed, which gives 6.
			if (rootCertObj != null) {
				// Checks run in a fixed order: the validity window first (2, even if the issuer
				// would also mismatch), then an exact issuer/subject DN match (3), then the
				// signature against the anchor's key, where SignatureException gives 1 and others
				// such as InvalidKeyException give 5.
				certobj.checkValidity();
				if (!certobj.getIssuerDN().equals(rootCertObj.getSubjectDN())) {
					return 3;
				}
				certobj.verify(publicKey);
			} else {
				return 6;
			}
		} catch (CertificateExpiredException aex) {
			return 2;
		} catch (CertificateNotYetValidException anex) {
			return 2;
		} catch (SignatureException sex) {
			return 1;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 5;
		}
		return 0;
	}

	/**
	 * 验证证书合法性
	 * @param certToBeCheck 要验证的证书（DER编码或PEM编码）
	 * @param rootCert 可信任证书（DER编码或PEM编码格式。可以是单个证书、P7证书链或证书序列）
	 * @return 验证合法性返回0，失败返回错误码。
	 */
	public int VerifyCert(String certToBeCheck, String rootCert) {
		return VerifyCert(certToBeCheck.getBytes(), rootCert.getBytes());
	}
	
	/**
	 * 验证签名合法性
	 * @param signature 签名内容
	 * @param plain 原文
	 * @param cert	签名者证书
	 * @param algorithm 签名所使用的摘要算法, 算法的值(1=SHA1, 2=MD5).
	 * @return 验证合法性返回0，失败返回错误码。
	 */
	public int VerifySignature(byte[] signature, byte[] plain, byte[] cert, int algorithm) {
		byte[] signaturepem = MiscTools.checkPEM(signature);
		if (signaturepem != null) {
			signature = Base64.decode(signaturepem);
		}
		byte[] certpem = MiscTools.checkPEM(cert);
		if (certpem != null) {
			cert = Base64.decode(certpem);
		}
		boolean rc = false;
		ByteArrayInputStream byteIn = new ByteArrayInputStream(cert);
		try {
			CertificateFactory fact = CertificateFactory.getInstance("X.509");
			// The certificate is parsed before the algorithm is checked, so an unreadable
			// certificate yields 5 even when the algorithm value is also invalid.
			X509Certificate certobj = (X509Certificate) fact.generateCertificate(byteIn);
			PublicKey publicKey = certobj.getPublicKey();
			byteIn.close();
			byteIn = null;

			// 2 selects MD5 with RSA and 1 SHA-1 with RSA; any other value returns 4. A false
			// result from verify maps to 1, while signature bytes that make verify throw reach the
			// catch and give 5.
			if (algorithm == 2) {
				Signature verifier = Signature.getInstance("MD5WITHRSA");
				verifier.initVerify(publicKey);
				verifier.update(plain);
				rc = verifier.verify(signature);
			} else if (algorithm == 1) {
				Signature verifier = Signature.getInstance("SHA1WITHRSA");
				verifier.initVerify(publicKey);
				verifier.update(plain);
				rc = verifier.verify(signature);
			} else {
				return 4;
			}
			if (!rc) {
				return 1;
			}
		} catch (Exception e) {
			try {
				if (byteIn != null) {
					byteIn.close();
				}
			} catch (Exception e1) {
			}
			 e.printStackTrace();
			return 5;
		}
		return 0;
	}
	/**
	 * 验证签名合法性
	 * @param signature 签名内容
	 * @param plain 原文
	 * @param cert	签名者证书
	 * @param algorithm 签名所使用的摘要算法, 算法的值(1=SHA1, 2=MD5).
	 * @return 验证合法性返回0，失败返回错误码。
	 */
	public int VerifySignature(String signature, byte[] plain, String cert, int algorithm) {
		return this.VerifySignature(signature.getBytes(), plain, cert.getBytes(), algorithm);
	}
	/**
	 * 验证签名合法性
	 * @param signature 签名内容
	 * @param plain 原文
	 * @param cert	签名者证书
	 * @param algorithm 签名所使用的摘要算法, 算法的值(1=SHA1, 2=MD5).
	 * @return 验证合法性返回0，失败返回错误码。
	 */
	public int VerifySignature(String signature, String plain, String cert, int algorithm) {
		return this.VerifySignature(signature.getBytes(), plain.getBytes(), cert.getBytes(), algorithm);
	}

	/**
	 * 对原文的签名
	 * @param plain 原文
	 * @param key 私钥内容
	 * @param password 私钥保护口令
	 * @param algorithm 签名算法, 算法的值(1=SHA1, 2=MD5).
	 * @return 成功返回签名值，失败返回null.
	 */
	public String sign(byte[] plain, byte[] key, String password, int algorithm) {
		// A null or empty password means key is used as given; otherwise it is decrypted first,
		// and a null from decryption aborts signing with null.
		if (password != null && password.length() != 0) {
			byte[] tKey = tool.decrypt(password, key);
			if (tKey == null) {
				return null;
			}

			return sign(plain, tKey, algorithm);

		}
		return sign(plain, key, algorithm);
	}

	/**
	 * 对原文的签名
	 * @param plain 原文
	 * @param key 私钥内容
	 * @param algorithm 签名算法, 算法的值(1=SHA1, 2=MD5).
	 * @return 成功返回签名值，失败返回null.
	 */
	private String sign(byte[] plain, byte[] key, int algorithm) {
		PrivateKey privateKey = null;
		try {
			// The key bytes are parsed by PrivateKeyFromDER; any parse failure returns null after
			// printing the stack trace.
			privateKey = PrivateKeyFromDER.getRPKS(key);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
		byte[] signatureValue = null;
		try {
			// An algorithm value other than 1 or 2 leaves signatureValue null, which the check
			// below turns into a null return, indistinguishable from a signing error.
			if (algorithm == 1) {
				Signature signer = Signature.getInstance("SHA1WITHRSA");
				signer.initSign(privateKey);
				signer.update(plain);
				signatureValue = signer.sign();
			} else if (algorithm == 2) {
				Signature signer = Signature.getInstance("MD5WITHRSA");
				signer.initSign(privateKey);
				signer.update(plain);
				signatureValue = signer.sign();
			}
		} catch (Exception e) {
			return null;
		}
		if (signatureValue == null) {
			return null;
		}
		// Encoded through the instance helper; static base64encode produces the same text via the
		// static encoder.
		return new String(base64.encode(signatureValue));
	}

	public static String base64encode(byte[] data) {
		byte[] pem = Base64.encode(data);
		return new String(pem);
	}

	public static byte[] base64decode(String data) {
		return Base64.decode(data);
	}
}
