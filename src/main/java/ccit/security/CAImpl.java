/*
 * Signs and envelopes files for a peer and opens and verifies files from that peer, all driven by
 * an XML configuration. Init parses the configuration and loads the trust anchors, the local
 * signing and encryption certificates with their private keys, and the peer's signing and
 * encryption certificates, in that order; only then does it set initok. EncryptFile, DecryptFile
 * and both password changes refuse to run until initok is set. EncryptFile signs with the local
 * signing key and envelopes for the peer's encryption key, while DecryptFile opens with the local
 * encryption key and checks the signature with the peer's signing key.
 */
package ccit.security;

import ccit.security.cert.CertTool;
import ccit.security.key.RSAKey;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.util.encoders.Base64;

public class CAImpl
{
		/**
		 * Status messages passed back as return values: Init, EncryptFile, DecryptFile and the two
		 * password methods return null on success or one of these strings on failure, so callers
		 * compare against these fields or display them.
		 */
		public static String ERR_OPEN_CONFIG_FILE="打开配置文件出错";
		public static String ERR_PARSE_CONFIG_FILE="分析配置文件出错";
		public static String ERR_CRYPT_ARITHMETIC="配置文件中配置的CRYPT_ARITHMETIC不支持";
		public static String ERR_READ_PEER_CERT="配置文件中配置的VS_CERT_FILE不存在或打不开";
    public static String ERR_READ_PEER_ENC_CERT="配置文件中配置的VS_ENC_CERT_FILE不存在或打不开";
		public static String ERR_READ_CERT_CHAIN_ROOT="配置文件中配置的CERT_CHAIN_FILE/ROOT_CERT_FILE都不存在或打不开，二者必有其一";
		public static String ERR_READ_CERT_CHAIN="配置文件中配置的CERT_CHAIN_FILE不存在或打不开";
		public static String ERR_READ_ROOT_CERT="配置文件中配置的ROOT_CERT_FILE不存在或打不开";
    public static String ERR_READ_OWN_CERT="配置文件中配置的USER_CERT_FILE不存在或打不开";
    public static String ERR_READ_OWN_KEY="配置文件中配置的USER_KEY_FILE不存在或打不开";
    public static String ERR_READ_OWN_ENC_CERT="配置文件中配置的USER_ENC_CERT_FILE不存在或打不开";
    public static String ERR_READ_OWN_ENC_KEY="配置文件中配置的USER_ENC_KEY_FILE不存在或打不开";
		public static String ERR_VERIFY_PEER_CERT="验证对方证书失败";
		public static String ERR_DECRYPT_KEY="解密私钥失败";
    public static String ERR_DECRYPT_ENC_KEY="解密加密私钥失败";
		public static String ERR_BAD_PEER_CERT="对方证书格式错误";
    public static String ERR_BAD_PEER_ENC_CERT="对方加密证书格式错误";
		
		public static String ERR_READ_PLAIN_FILE="读取原文失败";
		public static String ERR_READ_CRYPT_FILE="读取密文失败";
		public static String ERR_ENCRYPT_PLAIN_FILE="加密原文失败";
		public static String ERR_DECRYPT_CRYPT_FILE="解密密文失败";
		public static String ERR_WRITE_CRYPT_FILE="保存密文失败";
		public static String ERR_WRITE_PLAIN_FILE="保存原文失败";

		public static String ERR_NOT_INIT="请先调用Init";
		public static String ERR_OLD_PASSWORD="旧口令错误";
		public static String ERR_ENCRYPT_KEY="加密私钥错误";
		public static String ERR_OVERWRITE_KEY_FILE="无法保存您的私钥文件";
		public static String ERR_SAVE_NEWPWD="更新配置文件中的口令错误,请您自行手工修改";
		public static String ERR_SIGN_ARITHMETIC="签名算法不支持";
		public static String ERR_CRYPT_FILE_FORMAT="密文的格式错误";
		public static String ERR_VERIFY_FILE="验证密文签名错误";
		public static String ERR_VALUE_TYPE_SUPPORTED="本接口不支持获取您指定的扩展项的值";
    public static String ERR_CERT_KEY_NOTMATCH="您的签名证书与私钥不匹配";
    public static String ERR_ENC_CERT_KEY_NOTMATCH="您的加密证书与私钥不匹配";

    /**
     * Set only at the very end of a fully successful Init; the file and password methods check it
     * first and return ERR_NOT_INIT while it is false.
     */
    private boolean initok = false; //是否已经成功初始化
		private byte[] cert_chain = null; //证书链
		private byte[] root_cert = null; //根证书
    private byte[] user_cert = null; //客户证书
		/**
		 * Raw bytes of the signing key file as read from disk, kept so ChangePassword can recover
		 * the plain key and back the file up.
		 */
		private byte[] encrypted_vkey = null; //加密的私钥（encrypted_vkey）
		/**
		 * Either the decrypted key bytes or, when no password is configured, the very same array
		 * as encrypted_vkey.
		 */
		private byte[] plain_vkey = null;		//释放后的私钥
    private byte[] user_enc_cert = null; //加密客户证书
    private byte[] encrypted_enc_vkey = null; //加密私钥
    private byte[] plain_enc_vkey = null;   //解密私钥
		private byte[] peer_cert = null;  //对方证书
		private byte[] peer_pubkey = null; //对方公钥
    private byte[] peer_enc_cert = null;  //对方加密证书
    private byte[] peer_enc_pubkey = null; //对方加密公钥
		/**
		 * Static, so every CAImpl instance shares one Encrypt and one SoftCryption object.
		 */
		private static Encrypt enc = new Encrypt();
		private static SoftCryption scryption = new SoftCryption();
		/**
		 * Holds the ConfigInfo from the last parse; later methods read paths and algorithms back
		 * through parser.getConfigInfo(), so it must be the one Init filled.
		 */
		private TokenParser parser = new TokenParser();
		/**
		 * Key objects built during Init and used by the file methods: peerpubkey verifies
		 * signatures, ownprivkey signs, peerencpubkey builds envelopes and ownencprivkey opens
		 * them.
		 */
		private RSAKey peerpubkey = new RSAKey();
		private RSAKey ownprivkey = new RSAKey();
    private RSAKey peerencpubkey = new RSAKey();
    private RSAKey ownencprivkey = new RSAKey();

    /**
     * Loads the signing certificate and its private key file, unlocks the key, and proves the pair
     * matches; returns null on success or the message for the first step that fails.
     */
    private String readSingleOrSignCert(ConfigInfo info)
    {
        InputStream in = null;
        // An empty path is rejected up front instead of being passed to FileInputStream.
        if(info.getUserCertFile().length()==0)
          return ERR_READ_OWN_CERT;

        try {
          //read own cert
          in = new FileInputStream(info.getUserCertFile());
          int length = in.available();
          user_cert = new byte[length];
          in.read(user_cert);
          in.close();
        }
        catch (Exception e) {
          return ERR_READ_OWN_CERT;
        }

        //read own private key
        try {
          in = new FileInputStream(info.getUserKeyFile());
          int length = in.available();
          encrypted_vkey = new byte[length];
          in.read(encrypted_vkey);
          in.close();
        }
        catch (Exception e) {
          return ERR_READ_OWN_KEY;
        }
        // With no password configured the key file must already be plain; 0x30 is the DER SEQUENCE
        // tag, so a file not starting with it is treated as undecryptable. Otherwise
        // Encrypt.decrypt signals a wrong password or bad data by returning null.
        if (info.getUserKeyPwd().length() == 0)
        {
          if (encrypted_vkey[0]!=0x30) return ERR_DECRYPT_KEY;
          plain_vkey = encrypted_vkey;
        }else {
          plain_vkey = enc.decrypt(info.getUserKeyPwd(), encrypted_vkey);
          if (plain_vkey == null)return ERR_DECRYPT_KEY;
        }

        //用证书公钥加密、私钥解密，检查二者是否匹配
        try{
          ownprivkey.setPrivatekey(plain_vkey,null);
          RSAKey temppubkey=new RSAKey();
          temppubkey.setCert(user_cert);
          // Round-trip test: the ASCII bytes of "123" (0x31 0x32 0x33) are encrypted with the
          // certificate's public key and decrypted with the loaded private key. Only a matching
          // pair gives back exactly those three bytes, and any exception counts as a mismatch.
          byte [] outenc = scryption.encrypt("RSAPubKey",temppubkey,"123".getBytes());
          byte []outplain =scryption.decrypt("RSAPriKey",ownprivkey,outenc);
          if(outplain.length==3 &&outplain[0]==0x31&&outplain[1]==0x32&&outplain[2]==0x33)
             return null;
          else
             return ERR_CERT_KEY_NOTMATCH;
        }catch(Exception ex) {
            return ERR_CERT_KEY_NOTMATCH;
        }
    }
    
    /**
     * Runs the same steps as readSingleOrSignCert for the encryption certificate and key, filling
     * user_enc_cert, encrypted_enc_vkey, plain_enc_vkey and ownencprivkey.
     */
    private String readEncCert(ConfigInfo info)
    {
        InputStream in = null;
        if(info.getUserEncCertFile().length()==0)
          return ERR_READ_OWN_ENC_CERT;

        try {
          //read own enc cert
          in = new FileInputStream(info.getUserEncCertFile());
          int length = in.available();
          user_enc_cert = new byte[length];
          in.read(user_enc_cert);
          in.close();
        }
        catch (Exception e) {
          return ERR_READ_OWN_ENC_CERT;
        }

        //read own enc private key
        try {
          in = new FileInputStream(info.getUserEncKeyFile());
          int length = in.available();
          encrypted_enc_vkey = new byte[length];
          in.read(encrypted_enc_vkey);
          in.close();
        }
        catch (Exception e) {
          return ERR_READ_OWN_ENC_KEY;
        }
        if (info.getUserEncKeyPwd().length() == 0)
        {
          if (encrypted_enc_vkey[0]!=0x30) return ERR_DECRYPT_ENC_KEY;
          plain_enc_vkey = encrypted_enc_vkey;
        }else {
          plain_enc_vkey = enc.decrypt(info.getUserEncKeyPwd(), encrypted_enc_vkey);
          if (plain_enc_vkey == null)return ERR_DECRYPT_ENC_KEY;
        }

        //用证书公钥加密、私钥解密，检查二者是否匹配
        try{
          ownencprivkey.setPrivatekey(plain_enc_vkey,null);
          RSAKey temppubkey=new RSAKey();
          temppubkey.setCert(user_enc_cert);
          // Same "123" round trip as for the signing pair, here checking the encryption
          // certificate against its key.
          byte [] outenc = scryption.encrypt("RSAPubKey",temppubkey,"123".getBytes());
          byte []outplain =scryption.decrypt("RSAPriKey",ownencprivkey,outenc);
          if(outplain.length==3 &&outplain[0]==0x31&&outplain[1]==0x32&&outplain[2]==0x33)
             return null;
          else
             return ERR_ENC_CERT_KEY_NOTMATCH;
        }catch(Exception ex) {
            return ERR_ENC_CERT_KEY_NOTMATCH;
        }
    }

		/**
		 * Runs its loading steps in a fixed order and returns the message of the first one that
		 * fails, which leaves initok false; null means every step succeeded.
		 */
		public String Init(String xmlConfig)
		{
			 InputStream in = null;
			 // On re-initialisation the cached byte arrays are dropped first, so a failed second
			 // Init cannot leave old data marked as valid.
			 if(initok==true)
			 {
			   cert_chain = null; //证书链
			   root_cert = null; //根证书
			   user_cert = null; //客户证书
			   encrypted_vkey = null; //加密的私钥（encrypted_vkey）
			   plain_vkey = null;		//释放后的私钥
			   peer_cert = null;  //对方证书
			   peer_pubkey = null; //对方公钥
         user_enc_cert = null; //加密客户证书
         encrypted_enc_vkey = null; //加密私钥
         plain_enc_vkey = null;   //解密私钥
         peer_enc_cert = null;  //对方加密证书
         peer_enc_pubkey = null; //对方加密公钥
			   initok =false;
			 }
       //parse xml
       try{
         String body=null;
         // Everything before the first <CA> tag, such as the XML declaration in main, is cut off
         // before parsing; if the tag is missing, indexOf gives -1, substring throws, and the
         // catch reports ERR_PARSE_CONFIG_FILE.
         int index = xmlConfig.indexOf("<CA>");
         body = xmlConfig.substring(index);

         // getBytes() uses the platform default charset, so how non-ASCII text in the
         // configuration is encoded depends on that setting.
         InputStream purecontent = new ByteArrayInputStream(body.getBytes());

         Object rt = parser.fromXML(purecontent);
         if(rt==null){
           return ERR_PARSE_CONFIG_FILE;
         }
       }catch(Exception e){
         return ERR_PARSE_CONFIG_FILE;
       }
		   ConfigInfo info = parser.getConfigInfo();

       //如果检查对方证书，则读取本地CA证书链或者根证书
       if(info.isVerifyPeerCert()==true)
       {
         // Chain and root are each optional, but at least one must load; a failed read of either
         // is swallowed here and only the check after both reports it.
         boolean readchain = false;
         boolean readroot = false;
         if(info.getCertPathFile().length()!=0)
         {
           try{
           in = new FileInputStream(info.getCertPathFile());
           int length = in.available();
           cert_chain = new byte[length];
           in.read(cert_chain);
           in.close();
           readchain = true;
          }
          catch(Exception e){
          }
         }
         if(info.getRootCertFile().length()!=0)
         {
           try{
            in = new FileInputStream(info.getRootCertFile());
            int length = in.available();
            root_cert = new byte[length];
            in.read(root_cert);
            in.close();
            readroot = true;
          }
          catch(Exception e){
          }
        }
        if(readchain==false&&readroot==false)
          return ERR_READ_CERT_CHAIN_ROOT;
       }

       //read own cert
       String err = readSingleOrSignCert(info);
       if(err!=null)
         return err;

      err = readEncCert(info);
      if(err!=null)
        return err;

		  //read peer cert
      try {
        in = new FileInputStream(info.getPeerCertFile());
        int length = in.available();
        peer_cert = new byte[length];
        in.read(peer_cert);
        in.close();
      }
      catch (Exception e) {
        return ERR_READ_PEER_CERT;
      }
      // The peer certificate is parsed into peerpubkey; a null or empty public key means the bytes
      // were not a usable certificate. The trust check runs only when isVerifyPeerCert() is true.
      peerpubkey.setCert(peer_cert);
      peer_pubkey = peerpubkey.getPublickey();
      if(peer_pubkey==null||peer_pubkey.length==0)
        return ERR_BAD_PEER_CERT;
      if(info.isVerifyPeerCert()==true&&!trusted(peer_cert))
        return ERR_VERIFY_PEER_CERT;

      //read peer enc cert
        try {
          in = new FileInputStream(info.getPeerEncCertFile());
          int length = in.available();
          peer_enc_cert = new byte[length];
          in.read(peer_enc_cert);
          in.close();
        }
        catch (Exception e) {
          return ERR_READ_PEER_ENC_CERT;
        }
        peerencpubkey.setCert(peer_enc_cert);
        peer_enc_pubkey = peerencpubkey.getPublickey();
        if (peer_enc_pubkey == null || peer_enc_pubkey.length == 0)
          return ERR_BAD_PEER_ENC_CERT;
        if(info.isVerifyPeerCert()==true&&!trusted(peer_enc_cert))
          return ERR_VERIFY_PEER_CERT;

      // Reached only after every step above returned without error.
      this.initok = true;
      return null;
		}

    //对方证书须由读取的证书链或根证书签发且在有效期内
    private boolean trusted(byte[] cert)
    {
      // Accepts the certificate when CertTool.VerifyCert returns 0 against the loaded chain or,
      // failing that, against the root; a field left null because its file was not configured or
      // could not be read is skipped.
      CertTool tool = CertTool.getInstance();
      return (cert_chain!=null&&tool.VerifyCert(cert,cert_chain)==0)||(root_cert!=null&&tool.VerifyCert(cert,root_cert)==0);
    }

    /**
     * Writes the optional header and then the data to a stream that the caller owns and closes;
     * any exception becomes false instead of propagating.
     */
    private static boolean  writefile(FileOutputStream keyindata,byte [] header, byte[] data)
    {
	 	   try {
	      	 if (header != null && header.length > 0)
	           keyindata.write(header, 0, header.length);

	       	 keyindata.write(data, 0, data.length);
	      	}catch (Exception exception) {
	  	    return false;
	  	  }
      return true;
    }

		/**
		 * Produces outFile as a 7-byte ASCII header, then the signature, then the envelope. The
		 * plaintext is signed with the own signing key and separately enveloped for the peer's
		 * encryption key into a temporary file, which is appended to the output and then removed.
		 */
		public String EncryptFile(String inFile,String outFile)
		{
      // The temporary envelope file sits next to the output; any leftover copy is deleted first,
      // and the finally block deletes it again on every exit path.
      String tmpOutFile=outFile+".ca.envelop";
		  File tempfile = new File(tmpOutFile);
		  if(tempfile.exists())tempfile.delete();

			if(initok==false)
			  return ERR_NOT_INIT;
			ConfigInfo info = parser.getConfigInfo();
			//读取文件
			try
			{
        String algorithm=null;
        int intalgorithm = 0;
        // The algorithm code is written into the header as decimal text, and DecryptFile maps it
        // back: MD5 is 0x52 (82), MD2 is 0x51 (81), SHA1 and DEFAULT are 0x53 (83). Any other
        // configured value stops with ERR_SIGN_ARITHMETIC before anything is written.
        if(info.getSignAlg().equalsIgnoreCase("MD5")){ algorithm = "MD5_WITH_RSA" ;intalgorithm=0x52;}
        else if(info.getSignAlg().equalsIgnoreCase("MD2")){ algorithm = "MD2_WITH_RSA" ;intalgorithm=0x51;}
        else if(info.getSignAlg().equalsIgnoreCase("SHA1")||info.getSignAlg().equalsIgnoreCase("DEFAULT")){ algorithm = "SHA1_WITH_RSA" ;intalgorithm=0x53;}
        else return ERR_SIGN_ARITHMETIC;

        byte signature [] = scryption.BigFileSign(algorithm,inFile,ownprivkey,false);

        // Header layout is "<signature length> <algorithm code> ": for a 128-byte signature with
        // SHA1 it is "128 83 ", exactly 7 bytes with spaces at index 3 and 6, which is what
        // DecryptFile checks. The capacity 7 is only an initial size.
        StringBuffer header = new StringBuffer(7);
        header.append(signature.length);
        header.append(" ");
        header.append(intalgorithm);
        header.append(" ");

        FileOutputStream outencfile = null;
        File encout = new File(outFile);
        outencfile = new FileOutputStream(encout);
        boolean rc = writefile(outencfile,header.toString().getBytes(),signature);
        if(rc==false)
        {
          outencfile.close();
          return ERR_WRITE_CRYPT_FILE;
        }

        //envelop
        scryption.BigFileEnvelop(info.getCryptAlg(),inFile,tmpOutFile,peerencpubkey);
        //append
        File envfile = null ;
        FileInputStream envfilestream = null;
        try
        {
          envfile = new File(tmpOutFile);
          envfilestream = new FileInputStream(envfile);
        } catch (Exception e){
          outencfile.close();
          return ERR_WRITE_CRYPT_FILE;
        }

        try {
          byte[] readdata = new byte[4096];
          long filelen = envfile.length();
          // Copies the envelope in 4096-byte chunks and sizes the last read to what remains: a
          // 10000-byte envelope is read as 4096, 4096 and 1808 bytes.
          for(int i=0;i*4096<filelen;i++ )
          {
            int readlen=0;
            if(filelen-i*4096<4096)
            {
              readlen = envfilestream.read(readdata,0,(int)(filelen-i*4096));
            }else {
              readlen = envfilestream.read(readdata,0,4096);
            }
            // Only the bytes actually read are written, copied into an array of exactly that size.
            byte []encdata = new byte[readlen];
            System.arraycopy(readdata,0,encdata,0,readlen);
            outencfile.write(encdata);
          }
          envfilestream.close();
          outencfile.close();
        }catch (Exception e){
          outencfile.close();
          return ERR_WRITE_CRYPT_FILE;
        }

        outencfile.close();
      }catch (CryptionException e){
        if (e.getErrorcode()==3001) return ERR_READ_PLAIN_FILE;
        if(e.getErrorcode()==3002) return ERR_WRITE_CRYPT_FILE;
        return ERR_ENCRYPT_PLAIN_FILE;
			}catch (IOException e){
			  return ERR_WRITE_CRYPT_FILE;
			}catch (Exception e){
        return ERR_ENCRYPT_PLAIN_FILE;
      } finally{
        //delete temp
        tempfile = new File(tmpOutFile);
        tempfile.delete();
      }

      return null;
		}
		/**
		 * Reverses EncryptFile: parses the header and signature, copies the remaining envelope
		 * bytes to a temporary file, opens it with the own encryption key into outFile, then
		 * verifies the signature over the recovered plaintext with the peer's signing key.
		 */
		public String DecryptFile(String inFile, String outFile)
		{
      String tempOutFile = outFile+".ca.develop";
		  File tempfile = new File(tempOutFile);
		  if(tempfile.exists())tempfile.delete();

      int sigalg = 0;
      String algorithm=null;
      byte signature []= null;
      if(initok==false)
      return ERR_NOT_INIT;
			ConfigInfo info = parser.getConfigInfo();
			//读取文件
			try
			{
        File encfile = null;
        FileInputStream encfilestream = null;
        try
        {
          encfile = new File(inFile);
          encfilestream = new FileInputStream(encfile);
        } catch (Exception e){
          return ERR_READ_CRYPT_FILE;
        }

        try {
          long filelen = encfile.length();
          // 135 is the smallest possible file: 7 header bytes plus a signature of at least 128
          // bytes.
          if(filelen<135) return ERR_CRYPT_FILE_FORMAT;

          byte []headerdata = new byte[7];
          int readlen = encfilestream.read(headerdata,0,7);
          if(readlen!=7||headerdata[3]!=' '||headerdata[6]!=' ')
          return ERR_CRYPT_FILE_FORMAT;

          String header = new String(headerdata);
          // The length field is read as exactly three decimal digits and must lie between 128 and
          // 256; the algorithm code is the two digits at index 4 and 5, so "128 83 " gives 128 and
          // 83.
          int siglen = Integer.parseInt(header.substring(0,3),10);
          if(siglen<128||siglen>256) return ERR_CRYPT_FILE_FORMAT;
          sigalg = Integer.parseInt(header.substring(4,6),10);
          signature = new byte[siglen];

          if(encfilestream.read(signature,0,siglen)!=siglen)
          return ERR_CRYPT_FILE_FORMAT;


          byte[] readdata = new byte[4096];
          File encout = new File(tempOutFile);
	  	    FileOutputStream outencfile = new FileOutputStream(encout);
          // What remains after the header and signature is the envelope; for example, a 1000-byte
          // file with a 128-byte signature leaves 865 bytes to copy.
          filelen = filelen-7-siglen;
          for(int i=0;i*4096<filelen;i++ )
          {
            readlen=0;
            if(filelen-i*4096<4096)
            {
              readlen = encfilestream.read(readdata,0,(int)(filelen-i*4096));
            }else {
              readlen = encfilestream.read(readdata,0,4096);
            }
            byte []encdata = new byte[readlen];
            System.arraycopy(readdata,0,encdata,0,readlen);
            outencfile.write(encdata);
          }
          encfilestream.close();
          outencfile.close();
        }catch (Exception e){
          return ERR_READ_CRYPT_FILE;
        }

        // Opening must come first because the signature was made over the plaintext, which exists
        // only once outFile has been written.
        scryption.BigFileOpen(info.getCryptAlg(),tempOutFile,outFile,ownencprivkey);
        // Maps the decimal code from the header back to the names EncryptFile used; an unknown
        // code is rejected here, after decryption has already run.
        if(sigalg==0x52) algorithm = "MD5_WITH_RSA" ;
        else if(sigalg==0x51) algorithm = "MD2_WITH_RSA" ;
        else if(sigalg==0x53) algorithm = "SHA1_WITH_RSA" ;
        else return ERR_SIGN_ARITHMETIC;

        if(scryption.BigFileVerify(algorithm,outFile,peerpubkey,signature)==false)
           return ERR_VERIFY_FILE;

      }catch (CryptionException e){
        // 3004 marks a failure writing the plaintext and 3003 a failure reading the envelope; any
        // other code counts as a decryption failure.
        if(e.getErrorcode()==3004) return ERR_WRITE_PLAIN_FILE;
        if(e.getErrorcode()==3003) return ERR_READ_CRYPT_FILE;
        return ERR_DECRYPT_CRYPT_FILE;
      }catch (IOException e){
        return ERR_WRITE_PLAIN_FILE;
      }catch (Exception e){
        e.printStackTrace();
        return ERR_DECRYPT_CRYPT_FILE;
      }finally{
        //delete temp
        tempfile = new File(tempOutFile);
        tempfile.delete();
      }
			return null;
		}
		/**
		 * Returns the string value of the extension with the given OID in the own signing
		 * certificate, or null when it is absent, cannot be parsed, or is neither a
		 * PrintableString nor an IA5String. It reads user_cert directly without checking initok.
		 */
		public String GetStringExtension(String oid)
		{
       // If MiscTools.checkPEM returns content, the field user_cert itself is replaced by its
       // Base64-decoded form, so later calls see the decoded bytes.
       byte [] certpem=MiscTools.checkPEM(user_cert);
			 if(certpem!=null) user_cert= Base64.decode(certpem);
			 ByteArrayInputStream bIn= new ByteArrayInputStream(user_cert);
			 X509Certificate certobj= null;
			 try {
					CertificateFactory fact= CertificateFactory.getInstance("X.509");
					certobj= (X509Certificate)fact.generateCertificate(bIn);
			    bIn.close();
			    bIn=null;
			    // getExtensionValue returns the DER OCTET STRING that wraps the extension value,
			    // or null when the extension is absent; a null makes the ByteArrayInputStream
			    // constructor throw, and the catch turns that into a null result.
			    byte[] extnValue = certobj.getExtensionValue(oid);
			    bIn=new ByteArrayInputStream(extnValue);
			    ASN1InputStream asn1in=new ASN1InputStream(bIn);
			    DERObject inobj=asn1in.readObject();
			    ASN1OctetString inoctet=null;
			    inoctet=(ASN1OctetString)inobj;
			    bIn.close();
			    bIn=null;

			    bIn=new ByteArrayInputStream(inoctet.getOctets());
			    asn1in=new ASN1InputStream(bIn);
			    inobj=asn1in.readObject();
			    // The inner value's first byte is its ASN.1 tag: 0x13 is PrintableString and 0x16
			    // is IA5String. Any other type prints ERR_VALUE_TYPE_SUPPORTED and returns null.
			    if(inoctet.getOctets()[0]==0x13)
			    {
			      DERPrintableString temp=(DERPrintableString)inobj;
				    return temp.getString();
			    }else if(inoctet.getOctets()[0]==0x16)
			    {
			      DERIA5String temp=(DERIA5String)inobj;
            return temp.getString();
          }else {
            System.out.print(ERR_VALUE_TYPE_SUPPORTED);
            return null;
          }
			 }catch(Exception e) {
			    try{if(bIn!=null)    bIn.close();}catch(IOException e1){}
			    bIn=null;
			 }
		   return null;
		}
		/**
		 * Re-protects the signing key file under a new password: checks the old password, encrypts
		 * the plain key with the new one, backs the current file up to ".bak", overwrites the file
		 * and then deletes the backup.
		 */
		public String ChangePassword(String oldPwd, String newPwd)
		{
		  if(initok==false)
       return ERR_NOT_INIT;

      ConfigInfo info = parser.getConfigInfo();
      //检查旧口令
			byte [] temp_plain_key=null;
		  // An empty old password is accepted only when the configuration has no key password, and
		  // the stored bytes are then used as they are; otherwise a null from Encrypt.decrypt
		  // means the old password was wrong.
		  if(oldPwd==null||oldPwd.length()==0){
         if(info.getUserKeyPwd().length()!=0)
		        return ERR_OLD_PASSWORD;
		     temp_plain_key = encrypted_vkey;
			}else{
			  temp_plain_key = enc.decrypt(oldPwd, encrypted_vkey);
		    if(temp_plain_key==null) return ERR_OLD_PASSWORD;
			}
			//用新口令加密
			byte [] temp_encrypted_vkey = null;
			// An empty new password stores the key without password protection.
			if(newPwd==null||newPwd.length()==0){
         temp_encrypted_vkey =temp_plain_key;
			}else{
			  temp_encrypted_vkey = enc.encrypt(newPwd, temp_plain_key);
			}
			if(temp_encrypted_vkey==null) return ERR_ENCRYPT_KEY;
			//旧文件备份
			FileOutputStream out=null;
			// The backup holds the current file content, so if the overwrite below fails the
			// previous key remains in the ".bak" file, which is then not deleted.
			try{
			   out = new FileOutputStream(info.getUserKeyFile()+".bak");
			   out.write(encrypted_vkey);
			   out.close();
			   out=null;
			}catch(Exception ex){
			  return ERR_OVERWRITE_KEY_FILE;
			}
      //新文件覆盖原文件
      try{
         out = new FileOutputStream(info.getUserKeyFile());
         out.write(temp_encrypted_vkey);
         out.close();
      }catch(Exception ex){
         return ERR_OVERWRITE_KEY_FILE;
      }
			out=null;
      // The in-memory copy changes only after the file write has succeeded, so it matches what is
      // on disk.
      encrypted_vkey = temp_encrypted_vkey;

			File bakfile = new File(info.getUserKeyFile()+".bak");
			bakfile.delete();
			bakfile=null;

			return null;
		}
    /**
     * Runs the same steps as ChangePassword against the encryption key file and the configured
     * encryption key password.
     */
    public String ChangeEncPassword(String oldPwd, String newPwd)
    {
      if(initok==false)
       return ERR_NOT_INIT;

      ConfigInfo info = parser.getConfigInfo();
      //检查旧口令
      byte [] temp_plain_key=null;
      if(oldPwd==null||oldPwd.length()==0){
         if(info.getUserEncKeyPwd().length()!=0)
            return ERR_OLD_PASSWORD;
         temp_plain_key = encrypted_enc_vkey;
      }else{
        temp_plain_key = enc.decrypt(oldPwd, encrypted_enc_vkey);
        if(temp_plain_key==null) return ERR_OLD_PASSWORD;
      }
      //用新口令加密
      byte [] temp_encrypted_vkey = null;
      if(newPwd==null||newPwd.length()==0){
         temp_encrypted_vkey =temp_plain_key;
      }else{
        temp_encrypted_vkey = enc.encrypt(newPwd, temp_plain_key);
      }
      if(temp_encrypted_vkey==null) return ERR_ENCRYPT_KEY;
      //旧文件备份
      FileOutputStream out=null;
      try{
         out = new FileOutputStream(info.getUserEncKeyFile()+".bak");
         out.write(encrypted_enc_vkey);
         out.close();
         out=null;
      }catch(Exception ex){
        return ERR_OVERWRITE_KEY_FILE;
      }
      //新文件覆盖原文件
      try{
         out = new FileOutputStream(info.getUserEncKeyFile());
         out.write(temp_encrypted_vkey);
         out.close();
      }catch(Exception ex){
         return ERR_OVERWRITE_KEY_FILE;
      }
      out=null;
      encrypted_enc_vkey = temp_encrypted_vkey;

      File bakfile = new File(info.getUserEncKeyFile()+".bak");
      bakfile.delete();
      bakfile=null;

      // When both key paths name the same file, the write above replaced the signing key file too,
      // and the user is told so.
      if(info.getUserEncKeyFile().equals(info.getUserKeyFile())){
          System.out.print("由于您的加密私钥和签名私钥为同一个文件，所以您的加密私钥口令也被修改");
      }
      return null;
    }

    /**
     * Manual test: initialises from an inline configuration whose peer certificates are the user's
     * own, reads one extension, then decrypts the same file twice while printing each result and
     * the timings.
     */
    public static void main(String[] args)
    {
    	  String rs=null;
    	  String taxcode=null;
          CAImpl ca = new CAImpl();

          String xmlConfig =
          "<?xml version=\"1.0\" encoding=\"GBK\" ?>"+
          "<CA>"+
          "<CRYPT_ARITHMETIC>SDBI</CRYPT_ARITHMETIC>"+
          "<SIGN_ARITHMETIC>SHA1</SIGN_ARITHMETIC>"+
          "<KEY_LENGTH>1024</KEY_LENGTH>"+
          "<VERIFY_VS_CERT>TRUE</VERIFY_VS_CERT>"+
          "<USER_CERT>"+
          "<USER_DEVICE_TYPE>FILE</USER_DEVICE_TYPE>"+
          "<CERT_CHAIN_FILE>e:/hbtestcert/root.crt</CERT_CHAIN_FILE>"+
          "<ROOT_CERT_FILE/>"+
          "<USER_CERT_FILE>e:/hbtestcert/unit1sign.crt</USER_CERT_FILE>"+
          "<USER_KEY_FILE>e:/hbtestcert/unit1sign.key</USER_KEY_FILE>"+
          "<USER_KEY_PASSWORD>11111111</USER_KEY_PASSWORD>"+
          "<USER_ENC_CERT_FILE>e:/hbtestcert/unit1enc.crt</USER_ENC_CERT_FILE>"+
          "<USER_ENC_KEY_FILE>e:/hbtestcert/unit1enc.key</USER_ENC_KEY_FILE>"+
          "<USER_ENC_KEY_PASSWORD>11111111</USER_ENC_KEY_PASSWORD>"+
          "</USER_CERT>"+
          "<VS_CERT>"+
          "<VS_DEVICE_TYPE>FILE</VS_DEVICE_TYPE>"+
          "<VS_CERT_FILE>e:/hbtestcert/unit1sign.crt</VS_CERT_FILE>"+
          "<VS_ENC_CERT_FILE>e:/hbtestcert/unit1enc.crt</VS_ENC_CERT_FILE>"+
          "</VS_CERT>"+
          "</CA>";
          rs = ca.Init(xmlConfig);
          taxcode=ca.GetStringExtension("1.3.6.1.4.1.5315.100.5.3");

    	  // Holds the duration of each run in milliseconds as strings; the list is printed after
    	  // the total time.
    	  ArrayList times=new ArrayList();
          if(rs==null)
          {
		  	    long totalstart  = System.currentTimeMillis();
            for(int i=1;i<=2;i++)
            {
              long start  = System.currentTimeMillis();
              rs = null;
              if (rs == null)
              {
                rs = ca.DecryptFile("e:/hbtestcert/cipher.txt", "e:/hbtestcert/plain2.txt");
                System.out.println("DecryptFile " + i + " return: " + rs);
                times.add(new Long(System.currentTimeMillis() - start).toString());
              }
              else
                System.out.println("EncryptFile"+rs);
            }
            System.out.print("Total times in ms = ");
            System.out.println(System.currentTimeMillis()-totalstart);
            System.out.println(times);
	      }else System.out.print("Init"+rs);
    }
}
