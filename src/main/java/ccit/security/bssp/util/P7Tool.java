/*
 * Builds and parses PKCS#7-style messages with Bouncy Castle ASN.1 classes: attached RSA
 * signatures, envelopes whose content is encrypted under a random key that is RSA-encrypted for
 * each recipient certificate, and a combined signed-and-enveloped sequence. The encoders share
 * private helpers: genRecipientInfos wraps the key for every recipient, genEncryptedContentInfo
 * encrypts the content and records its algorithm identifier, and getDigestAlgor with getSignerInfo
 * produce the signer entry. Each decoder finds the recipient entry whose serial number matches the
 * caller's certificate, RSA-decrypts the key with the caller's private key, maps the content
 * algorithm identifier back to the integer code the encoder took, and decrypts. The signed forms
 * then check every signer against the embedded certificates. Integer algorithm codes and the
 * element order of the signed-and-enveloped sequence must agree on both sides.
 */
package ccit.security.bssp.util;

import ccit.security.bssp.bean.DecP7SignOutInfo;
import ccit.security.bssp.bean.DecP7SignedEnvOutInfo;
import ccit.security.bssp.common.TypeConstant;
import ccit.security.bssp.ex.CCITSecurityException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERConstructedOctetString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;

public class P7Tool {
	/**
	 * Produces a six-element DER sequence: version 1, recipient infos, digest algorithm set,
	 * encrypted content, certificate set holding only the signer certificate, and signer info set.
	 * decodeSignedEnvelop reads these elements by position, so reordering them here breaks
	 * decoding. The signature covers the plaintext inData, not the ciphertext.
	 */
	public static byte[] encodeSignedEnvelopWithEncCerts(PrivateKey prikey,
			byte[] signerCertificate, int algorithmType,
			List<byte[]> encCertificate, int symmAlgorithm, byte[] inData)
			throws CCITSecurityException {
		try {
			// The 50-character string is the symmetric key material; its getBytes() form is
			// RSA-encrypted per recipient, and decoders rebuild the string with new String(bytes)
			// before passing it to SymmEncrypt.
			String symmkey = RandomTool.generateRandomAlphanumeric(50);
			DERInteger envVersion = new DERInteger(1);
			ASN1Set RecipientInfos = genRecipientInfos(encCertificate, symmkey);
			AlgorithmIdentifier digestalgor = getDigestAlgor(algorithmType);
			DEREncodableVector digalg = new ASN1EncodableVector();
			digalg.add(digestalgor);
			DERSet digalgSet = new DERSet(digalg);
			DEREncodableVector certvec = new ASN1EncodableVector();
			// The signer certificate is embedded as its parsed ASN.1 sequence so that the decoder
			// can extract it again from the certificate set.
			ASN1Sequence encass = DERToObj.getASN1Sequence(signerCertificate);
			certvec.add(encass);
			DERSet certSet = new DERSet(certvec);

			EncryptedContentInfo eci = genEncryptedContentInfo(symmAlgorithm,
					inData, symmkey);
			AlgorithmIdentifier encalg = new AlgorithmIdentifier(
					PKCSObjectIdentifiers.rsaEncryption, new DERNull());
			// RSA with NULL parameters is recorded as the signer's encryption algorithm; the
			// digest identifier comes from the same algorithmType that Sign.sign receives.
			SignerInfo signerinfo = getSignerInfo(prikey, algorithmType,
					encalg, digestalgor, signerCertificate, inData);

			DEREncodableVector signinfovec = new ASN1EncodableVector();
			signinfovec.add(signerinfo);
			DERSet signerInfoSet = new DERSet(signinfovec);
			ASN1EncodableVector v = new ASN1EncodableVector();
			v.add(envVersion);
			v.add(RecipientInfos);
			v.add(digalgSet);
			v.add(eci);
			v.add(certSet);
			v.add(signerInfoSet);

			DERSequence b = new DERSequence(v);
			byte[] asn1data = b.getDEREncoded();
			return asn1data;
		} catch (CCITSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new CCITSecurityException(
					"encode Signed Envelop With EncCerts error!", e);
		}
	}

	/**
	 * Returns the DER bytes of a CMS EnvelopedData with no originator info and no unprotected
	 * attributes, using the same key generation and content encryption as the signed form.
	 */
	public static byte[] encodeEnvelopWithEncCerts(List encCertificate,
			int symmAlgorithm, byte[] inData) throws CCITSecurityException {
		String symmkey = RandomTool.generateRandomAlphanumeric(50);
		ASN1Set RecipientInfos = genRecipientInfos(encCertificate, symmkey);
		EncryptedContentInfo eci = genEncryptedContentInfo(symmAlgorithm,
				inData, symmkey);
		try {
			// Key generation, recipient wrapping and content encryption above run outside this
			// try; only construction and encoding are wrapped here.
			EnvelopedData ed = new EnvelopedData(null, RecipientInfos, eci,
					null);
			// Wrapping the structure in a DERBitString and taking its bytes yields the
			// EnvelopedData's DER encoding, which decodeEnvelope parses back with
			// EnvelopedData.getInstance.
			DERBitString p7 = new DERBitString(ed);
			byte[] asn1data = p7.getBytes();
			return asn1data;
		} catch (Exception e) {
			throw new CCITSecurityException("encode Envelop With EncCerts error!", e);
		}
	}

	/**
	 * Returns one KeyTransRecipientInfo per certificate, each holding the same key bytes encrypted
	 * under that certificate's RSA public key. An empty list gives an empty set. Each certificate
	 * is parsed twice: as an X509Certificate for its public key and as an X509CertificateStructure
	 * for issuer and serial.
	 */
	private static ASN1Set genRecipientInfos(List<byte[]> encCertificate,
			String symmkey) throws CCITSecurityException {
		try {
			int length = encCertificate.size();
			X509Certificate[] certs = new X509Certificate[length];
			for (int i = 0; i < encCertificate.size(); i++) {
				byte[] cert = encCertificate.get(i);
				certs[i] = DERToObj.getX509CertificateFromDer(cert);
			}
			// The issuer-and-serial pair is what the decoders compare against their own
			// certificate to find their entry.
			IssuerAndSerialNumber[] issuer = new IssuerAndSerialNumber[length];
			for (int i = 0; i < length; i++) {
				byte[] cert = encCertificate.get(i);
				X509CertificateStructure certobj = DERToObj
						.getX509CertStructureFromDer(cert);
				X509Name asndat = certobj.getIssuer();
				DERInteger seinum = certobj.getSerialNumber();
				issuer[i] = new IssuerAndSerialNumber(asndat, seinum);
			}

			RecipientInfo[] rInfo = new RecipientInfo[length];
			ASN1EncodableVector rinfovec = new ASN1EncodableVector();
			// Because the entries land in a DERSet, their order in the output need not follow the
			// input list; decoders search by serial number, not position.
			for (int j = 0; j < length; j++) {
				byte[] keyData = symmkey.getBytes();
				PublicKey certpubkey = certs[j].getPublicKey();
				byte[] encryptedKey = RSAEncrypt.publicKeyEnc(certpubkey,
						keyData);
				KeyTransRecipientInfo ktr = new KeyTransRecipientInfo(
						new RecipientIdentifier(issuer[j]),
						new AlgorithmIdentifier(
								PKCSObjectIdentifiers.rsaEncryption,
								new DERNull()), new DEROctetString(encryptedKey));
				rInfo[j] = new RecipientInfo(ktr);
				rinfovec.add(rInfo[j]);
			}
			DERSet rinfos = new DERSet(rinfovec);
			return rinfos;
		} catch (CCITSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new CCITSecurityException(
					"encode Signed Envelop With EncCerts error!", e);
		}
	}

	/**
	 * Encrypts all of inData with SymmEncrypt and labels the ciphertext with the identifier for
	 * the code: 1314 gives des_EDE3_CBC, 1315, 1282 and 1313 give the three TypeConstant
	 * identifiers. The identifiers carry no parameters, and the content type is always data.
	 */
	private static EncryptedContentInfo genEncryptedContentInfo(
			int symmAlgorithm, byte[] inData, String symmkey)
			throws CCITSecurityException {
		// The flag is true here; the decode paths construct SymmEncrypt with false and the same
		// key string.
		SymmEncrypt symmEncrypt = new SymmEncrypt(symmAlgorithm, true, symmkey);
		EncryptedContentInfo eci = null;
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		// update output is written before doFinal output so the ciphertext stays in stream order.
		try {
			bao.write(symmEncrypt.update(inData));
			bao.write(symmEncrypt.doFinal());
		} catch (IOException e) {
			throw new CCITSecurityException(
					"Encode SignedEnvelop WithEncCerts error! ", e);
		}
		if (symmAlgorithm == 1314) {
			eci = new EncryptedContentInfo(
					PKCSObjectIdentifiers.data,
					new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC),
					new BERConstructedOctetString(bao.toByteArray()));
			return eci;
		} else if (symmAlgorithm == 1315) {
			eci = new EncryptedContentInfo(
					PKCSObjectIdentifiers.data,
					new AlgorithmIdentifier(
							TypeConstant.des_EDE3_CBC_NoPadding),
					new BERConstructedOctetString(bao.toByteArray()));
			return eci;
		} else if (symmAlgorithm == 1282) {
			eci = new EncryptedContentInfo(
					PKCSObjectIdentifiers.data,
					new AlgorithmIdentifier(
							TypeConstant.des_EDE3_ECB_PKCS5Padding),
					new BERConstructedOctetString(bao.toByteArray()));
			return eci;
		} else if (symmAlgorithm == 1313) {
			eci = new EncryptedContentInfo(
					PKCSObjectIdentifiers.data,
					new AlgorithmIdentifier(
							TypeConstant.des_EDE3_ECB_NoPadding),
					new BERConstructedOctetString(bao.toByteArray()));
			return eci;
		}
		// An unrecognised code reaches here only after encryption has already run, so the
		// ciphertext is discarded.
		throw new CCITSecurityException("Not surpported algorithm type error! ");
	}

	/**
	 * Parses the sequence written by encodeSignedEnvelopWithEncCerts, decrypts the content with
	 * the key addressed to signerCertificate, then checks each signer info. The flag is true only
	 * when every signer verified, and is false when there are no signers.
	 */
	public static DecP7SignedEnvOutInfo decodeSignedEnvelop(
			byte[] derP7Data, PrivateKey prikey, byte[] signerCertificate)
			throws CCITSecurityException {
		ASN1Sequence seq = DERToObj.getASN1Sequence(derP7Data);
		try {
			int index = 0;
			DERInteger version = (DERInteger) seq.getObjectAt(index++);
			ASN1Set recipientInfos = ASN1Set
					.getInstance(seq.getObjectAt(index++));
			// The digest algorithm set is read only to advance the index to the encrypted content.
			ASN1Set.getInstance(seq.getObjectAt(index++));
			EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(
					(ASN1Sequence) seq.getObjectAt(index++));
			ASN1Set certSet = ASN1Set.getInstance(seq.getObjectAt(index++));
			ASN1Set signerInfoSet = ASN1Set
					.getInstance(seq.getObjectAt(index++));
			X509CertificateStructure certobj = DERToObj
					.getX509CertStructureFromDer(signerCertificate);
			X509Name asndat = certobj.getIssuer();
			DERInteger seinum = certobj.getSerialNumber();
			IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(asndat,
					seinum);

			ASN1OctetString encryptedContent = encryptedContentInfo
					.getEncryptedContent();
			AlgorithmIdentifier algOfENC = encryptedContentInfo
					.getContentEncryptionAlgorithm();

			KeyTransRecipientInfo ktri = null;
			// Stops at the first entry whose serial number equals the caller's certificate serial;
			// only serials are compared, not issuer names. ktri stays null only when the set is
			// empty or its first element is null.
			for (int i = 0; i < recipientInfos.size(); i++) {
				if (recipientInfos.getObjectAt(i) != null) {
					RecipientInfo rinfo = new RecipientInfo(
							(DERObject) recipientInfos.getObjectAt(i));
					ktri = KeyTransRecipientInfo.getInstance(rinfo.getInfo());
					IssuerAndSerialNumber issuer2 = (IssuerAndSerialNumber) ktri
							.getRecipientIdentifier().getId();
					if (issuer2.getSerialNumber().equals(issuer.getSerialNumber()))
						break;
				} else {
					break;
				}
			}
			if (ktri == null) {
				throw new CCITSecurityException("decode envelope failed!");
			}
			ASN1OctetString encryptedKey = ktri.getEncryptedKey();
			// The decrypted bytes are the key string's bytes as written at encode time, turned
			// back into a String for SymmEncrypt.
			byte[] symmKey = RSAEncrypt.privateKeyDec(prikey,
					encryptedKey.getOctets());
			byte[] plainData = null;
			// Maps the content identifier back to the code genEncryptedContentInfo used, comparing
			// against identifiers built without parameters as the encoder writes them; 0 means
			// unsupported and leads to the exception below.
			int symmAlgorithm = algOfENC.equals(new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC)) ? 1314
					: algOfENC.equals(new AlgorithmIdentifier(TypeConstant.des_EDE3_CBC_NoPadding)) ? 1315
					: algOfENC.equals(new AlgorithmIdentifier(TypeConstant.des_EDE3_ECB_NoPadding)) ? 1313
					: algOfENC.equals(new AlgorithmIdentifier(TypeConstant.des_EDE3_ECB_PKCS5Padding)) ? 1282 : 0;
			if (symmAlgorithm != 0) {
				SymmEncrypt symmEncrypt = new SymmEncrypt(
						symmAlgorithm, false, new String(
								symmKey));
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				try {
					bao.write(symmEncrypt.update(encryptedContent.getOctets()));
					bao.write(symmEncrypt.doFinal());
				} catch (IOException e) {
					throw new CCITSecurityException(
							"Encode SignedEnvelop WithEncCerts error! ", e);
				}
				plainData = bao.toByteArray();
				int certnumb = certSet.size();
				int signnumb = signerInfoSet.size();
				X509Certificate[] certlist = new X509Certificate[certnumb];
				byte[] signCertificatebyte = null;
				// Wrapping each element in a DERBitString and taking its bytes gives the
				// certificate's DER encoding. After the loop signCertificatebyte holds the last
				// certificate in the set, which is what the result reports.
				for (int i = 0; i < certnumb; i++) {
					DERBitString certDerString = new DERBitString(certSet.getObjectAt(i));
					signCertificatebyte = certDerString.getBytes();
					certlist[i] = DERToObj.getX509CertificateFromDer(signCertificatebyte);
				}
				SignerInfo[] signlist = new SignerInfo[signnumb];
				for (int i = 0; i < signnumb; i++) {
					ASN1Sequence signDerString = ASN1Sequence.getInstance(signerInfoSet.getObjectAt(i));
					signlist[i] = SignerInfo.getInstance(signDerString);
				}

				int digestAlgorithms = 0;
				byte[] signData=null;
				boolean flag = false;
				// A signer counts as verified when a certificate with the same issuer name and
				// serial exists and its public key verifies the signature over the decrypted
				// plaintext.
				for (int i = 0; i < signnumb; i++) {
					// 每个签名者都须有证书且验证通过
					boolean verified = false;
					for (int j = 0; j < certnumb; j++) {
						if ((signlist[i].getIssuerAndSerialNumber().getName().equals(new X509Name(certlist[j].getIssuerDN().getName()))) && 
								(signlist[i].getIssuerAndSerialNumber().getCertificateSerialNumber().getValue().equals(certlist[j].getSerialNumber()))) {
							// MD5 sets code 258 and SHA-1 sets 259, matching getDigestAlgor; any
							// other digest leaves the previous signer's code in place.
							if (signlist[i].getDigestAlgorithm().getObjectId().equals(PKCSObjectIdentifiers.md5)) {
								digestAlgorithms = 258;
							} else if (signlist[i].getDigestAlgorithm().getObjectId().equals(X509ObjectIdentifiers.id_SHA1)) {
								digestAlgorithms = 259;
							}
							PublicKey pubkey = certlist[j].getPublicKey();
							signData = signlist[i].getEncryptedDigest().getOctets();
							verified = Sign.verifySign(digestAlgorithms, plainData, pubkey, signData);
						}
					}
					// Folds results so one failure makes the whole flag false: with two signers
					// verifying true then false, flag goes true, then false.
					flag = verified && (i == 0 || flag);
				}

				DecP7SignedEnvOutInfo decP7SignedEnvOutInfo = new DecP7SignedEnvOutInfo();
				decP7SignedEnvOutInfo.setFlag(flag);
				decP7SignedEnvOutInfo.setData(plainData);
				decP7SignedEnvOutInfo.setDigestAlgorithms(digestAlgorithms);
				// The digest code reported is that of the last signer that matched a certificate.
				decP7SignedEnvOutInfo.setSignCertificate(signCertificatebyte);

				return decP7SignedEnvOutInfo;
			}
			throw new CCITSecurityException("Not surpported algorithm type error! ");
		}catch (CCITSecurityException e) {
			throw e;
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new CCITSecurityException("encode Signed Envelop With EncCerts error!",e1);
		}
	}

	
	/**
	 * Decrypts a CMS EnvelopedData from encodeEnvelopWithEncCerts using the recipient entry whose
	 * serial number matches encCertificate, returning the plaintext.
	 */
	public static byte[] decodeEnvelope(byte[] derP7Data, PrivateKey prikey,
			byte[] encCertificate) throws CCITSecurityException {
		byte[] returnString;
		X509CertificateStructure certobj = DERToObj
				.getX509CertStructureFromDer(encCertificate);
		try {
			X509Name asndat = certobj.getIssuer();
			DERInteger seinum = certobj.getSerialNumber();
			IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(asndat,
					seinum);

			ASN1Sequence envASN1Sequence = DERToObj.getASN1Sequence(derP7Data);
			EnvelopedData ed = EnvelopedData.getInstance(envASN1Sequence);
			EncryptedContentInfo encryptedContentInfo = ed
					.getEncryptedContentInfo();
			ASN1OctetString encryptedContent = encryptedContentInfo
					.getEncryptedContent();
			AlgorithmIdentifier algOfENC = encryptedContentInfo
					.getContentEncryptionAlgorithm();
			KeyTransRecipientInfo ktri = null;
			ASN1Set rinfovec = ed.getRecipientInfos();
			// Stops at the first recipient whose serial number equals the certificate's serial;
			// the encrypted key of that entry is then RSA-decrypted.
			for (int i = 0; rinfovec.getObjectAt(i) != null; i++) {
				RecipientInfo rinfo = new RecipientInfo((DERObject) rinfovec.getObjectAt(i));
				ktri = KeyTransRecipientInfo.getInstance(rinfo.getInfo());
				IssuerAndSerialNumber issuer2 = (IssuerAndSerialNumber) ktri.getRecipientIdentifier().getId();
				if (issuer2.getSerialNumber().equals(issuer.getSerialNumber())) {
					break;
				}
			}
			if (ktri == null) {
				throw new CCITSecurityException("decode envelope failed!");
			}
			ASN1OctetString encryptedKey = ktri.getEncryptedKey();
			byte[] symmKey = RSAEncrypt.privateKeyDec(prikey,
					encryptedKey.getOctets());
			// The four branches differ only in the code passed to SymmEncrypt (1314, 1315, 1313,
			// 1282), mirroring the identifiers genEncryptedContentInfo writes.
			if (algOfENC.equals(new AlgorithmIdentifier(PKCSObjectIdentifiers.des_EDE3_CBC))) {
				SymmEncrypt symmEncrypt = new SymmEncrypt(
						1314, false, new String(
								symmKey));
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				try {
					bao.write(symmEncrypt.update(encryptedContent.getOctets()));
					bao.write(symmEncrypt.doFinal());
				} catch (IOException e) {
					throw new CCITSecurityException(
							"Encode SignedEnvelop WithEncCerts error! ", e);
				}
				returnString = bao.toByteArray();
				return returnString;
			} else if (algOfENC.equals(new AlgorithmIdentifier(
					TypeConstant.des_EDE3_CBC_NoPadding))) {
				SymmEncrypt symmEncrypt = new SymmEncrypt(
						1315, false,
						new String(symmKey));
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				try {
					bao.write(symmEncrypt.update(encryptedContent.getOctets()));
					bao.write(symmEncrypt.doFinal());
				} catch (IOException e) {
					throw new CCITSecurityException(
							"Encode SignedEnvelop WithEncCerts error! ", e);
				}
				returnString = bao.toByteArray();
				return returnString;
			} else if (algOfENC.equals(new AlgorithmIdentifier(
					TypeConstant.des_EDE3_ECB_NoPadding))) {
				SymmEncrypt symmEncrypt = new SymmEncrypt(
						1313,
						false, new String(symmKey));
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				try {
					bao.write(symmEncrypt.update(encryptedContent.getOctets()));
					bao.write(symmEncrypt.doFinal());
				} catch (IOException e) {
					throw new CCITSecurityException(
							"Encode SignedEnvelop WithEncCerts error! ", e);
				}
				returnString = bao.toByteArray();
				return returnString;
			} else if (algOfENC.equals(new AlgorithmIdentifier(
					TypeConstant.des_EDE3_ECB_PKCS5Padding))) {
				SymmEncrypt symmEncrypt = new SymmEncrypt(
						1282,
						false, new String(symmKey));
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				try {
					bao.write(symmEncrypt.update(encryptedContent.getOctets()));
					bao.write(symmEncrypt.doFinal());
				} catch (IOException e) {
					throw new CCITSecurityException(
							"Encode SignedEnvelop WithEncCerts error! ", e);
				}
				returnString = bao.toByteArray();
				return returnString;
			}
			throw new CCITSecurityException("Not surpported algorithm type error! ");
		}catch (CCITSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new CCITSecurityException(
					"encode Signed Envelop With EncCerts error!", e);
		}
	}

	/**
	 * Builds a DER SignedData with version 1, one digest algorithm, the data carried inside, the
	 * signer certificate, no CRLs and one signer info.
	 */
	public static byte[] encodeSign(PrivateKey prikey,
			byte[] signerCertificate, int algorithmType, byte[] inData)
			throws CCITSecurityException {
		try {
			DERInteger signDataVersion = new DERInteger(1);
			AlgorithmIdentifier digestalgor = getDigestAlgor(algorithmType);
			DEREncodableVector digalg = new ASN1EncodableVector();
			digalg.add(digestalgor);
			DERSet digalgSet = new DERSet(digalg);

			AlgorithmIdentifier encalg = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, new DERNull());
			// The content is attached as an octet string of type data, which decodeSign reads back
			// as the signed bytes.
			DEROctetString contentinfo = new DEROctetString(inData);
			ContentInfo coninfo = new ContentInfo(PKCSObjectIdentifiers.data,contentinfo);
			DEREncodableVector certvec = new ASN1EncodableVector();
			ASN1Sequence encass = DERToObj.getASN1Sequence(signerCertificate);
			certvec.add(encass);
			DERSet certSet = new DERSet(certvec);
			SignerInfo signerinfo = getSignerInfo(prikey, algorithmType, encalg, digestalgor, signerCertificate, inData);
			DEREncodableVector signinfovec = new ASN1EncodableVector();
			signinfovec.add(signerinfo);
			DERSet signerInfoSet = new DERSet(signinfovec);
			SignedData signedData = new SignedData(signDataVersion, digalgSet,
					coninfo, certSet, null, signerInfoSet);
			byte[] p7sign = signedData.getDEREncoded();
			return p7sign;
		} catch (CCITSecurityException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			throw new CCITSecurityException(
					"encode Signed Envelop With EncCerts error!", e);
		}
	}

	/**
	 * Code 259 selects SHA-1 and 258 selects MD5, both with NULL parameters; any other value
	 * throws.
	 */
	private static AlgorithmIdentifier getDigestAlgor(int algorithmType)
			throws CCITSecurityException {
		AlgorithmIdentifier digestalgor = null;
		if (algorithmType == 259) {
			digestalgor = new AlgorithmIdentifier(X509ObjectIdentifiers.id_SHA1, new DERNull());
		} else if (algorithmType == 258) {
			digestalgor = new AlgorithmIdentifier(PKCSObjectIdentifiers.md5,
					new DERNull());
		} else
			throw new CCITSecurityException(
					"Not surpported algorithm type error! ");
		return digestalgor;
	}

	/**
	 * The signer is identified by the issuer name and serial number taken from signerCertificate.
	 * The signer info has no authenticated or unauthenticated attributes, so the signature is
	 * computed directly over inData and the decoders verify it against the content bytes
	 * themselves.
	 */
	private static SignerInfo getSignerInfo(PrivateKey prikey,
			int algorithmType, AlgorithmIdentifier encalg, AlgorithmIdentifier digestalgor,
			byte[] signerCertificate, byte[] inData) throws CCITSecurityException {
		X509CertificateStructure certobj = DERToObj.getX509CertStructureFromDer(signerCertificate);
		X509Name asndat = certobj.getIssuer();
		DERInteger seinum = certobj.getSerialNumber();
		org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber issuer = new org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber(asndat,
				seinum);

		byte[] signed = Sign.sign(algorithmType, prikey, inData);
		DEROctetString encdig = new DEROctetString(signed);
		DERInteger version = new DERInteger(1);
		SignerInfo signerinfo = new SignerInfo(version, issuer, digestalgor,
				null, encalg, encdig, null);
		return signerinfo;
	}

	/**
	 * Parses a SignedData, checks each signer against the embedded certificates, and returns the
	 * content together with the verification flag, the last matched signer's digest code and
	 * signature bytes, and the last certificate in the set.
	 */
	public static DecP7SignOutInfo decodeSign(byte[] derP7SignedData)
			throws CCITSecurityException {
		try {
			ASN1Sequence p7asnsign = DERToObj.getASN1Sequence(derP7SignedData);
			SignedData signdataobj = new SignedData(p7asnsign);
			ASN1Set certs = signdataobj.getCertificates();
			ASN1Set signerInfos = signdataobj.getSignerInfos();
			if ((certs == null) || (signerInfos == null)) {
				throw new CCITSecurityException("Invalid signed data error! ");
			}
			int certnumb = certs.size();
			int signnumb = signerInfos.size();
			// There must be at least as many certificates as signer infos; for example two signer
			// infos with one certificate fail here.
			if (signnumb > certnumb) {
				throw new CCITSecurityException("Invalid signed data error! ");
			}
			X509Certificate[] certlist = new X509Certificate[certnumb];
			byte[] signCertificatebyte = null;
			for (int i = 0; i < certnumb; i++) {
				DERBitString certDerString = new DERBitString(certs.getObjectAt(i));
				signCertificatebyte = certDerString.getBytes();
				certlist[i] = DERToObj.getX509CertificateFromDer(signCertificatebyte);
			}
			SignerInfo[] signlist = new SignerInfo[signnumb];
			for (int i = 0; i < signnumb; i++) {
				// Each signer info is re-encoded and parsed again before being turned into a
				// SignerInfo.
				ASN1Sequence siginfoAs = DERToObj.getASN1Sequence(signerInfos.getObjectAt(i).getDERObject().getDEREncoded());
				signlist[i] = SignerInfo.getInstance(siginfoAs);
			}
			ContentInfo coninfo = signdataobj.getContentInfo();
			// The content must be an octet string; its octets are the bytes every signature is
			// verified against.
			DERObject content = coninfo.getContent().getDERObject();
			ASN1OctetString dataAos = ASN1OctetString.getInstance(content);
			byte[] data = dataAos.getOctets();

			int signAlgorithm = 0;
			byte[] signData = null;
			boolean flag = false;
			// Same rule as decodeSignedEnvelop: a signer verifies only if a certificate matches
			// its issuer name and serial and the signature checks, and the flag is true only when
			// all signers verify.
			for (int i = 0; i < signnumb; i++) {
				// 每个签名者都须有证书且验证通过
				boolean verified = false;
				for (int j = 0; j < certnumb; j++) {
					if ((signlist[i].getIssuerAndSerialNumber().getName().equals(new X509Name(certlist[j].getIssuerDN().getName()))) && 
							(signlist[i].getIssuerAndSerialNumber().getCertificateSerialNumber().getValue().equals(certlist[j].getSerialNumber()))) {
						if (signlist[i].getDigestAlgorithm().getObjectId().equals(PKCSObjectIdentifiers.md5)) {
							signAlgorithm = 258;
						} else if (signlist[i].getDigestAlgorithm().getObjectId().equals(X509ObjectIdentifiers.id_SHA1)) {
							signAlgorithm = 259;
						}
						PublicKey pubkey = certlist[j].getPublicKey();
						signData = signlist[i].getEncryptedDigest().getOctets();
						verified = Sign.verifySign(signAlgorithm, data, pubkey, signData);
					}
				}
				flag = verified && (i == 0 || flag);
			}
			DecP7SignOutInfo info = new DecP7SignOutInfo();
			info.setData(data);
			info.setFlag(flag);
			info.setSignAlgorithms(signAlgorithm);
			info.setSignCertificate(signCertificatebyte);
			info.setSignData(signData);
			return info;
		}catch (CCITSecurityException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CCITSecurityException("encode Signed Envelop With EncCerts error!",e);
		}
	}
}
