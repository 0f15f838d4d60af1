/*
 * Sends a single sign or verify request over a TCP socket that the constructor opens to the host
 * and port from the ConfigFile, then reads the reply. Each request method writes a length-prefixed
 * frame and then closes the streams and the socket, so a new instance is needed for each request.
 */
package ccit.security;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.bouncycastle.util.encoders.Base64;

/**
 * 软件密码计算功能加密机接口服务类。
 */
public class ServerProc{
	private Socket soc =null;
	private DataInputStream in =null;
	private DataOutputStream out =null;
	
	/**
	 * 构造函数，初始化socket连接。
	 * @param confile
	 * @throws Exception
	 */
	public ServerProc(ConfigFile confile) throws Exception {
		init(confile);
	}


	
	// connect to the configured server
	void init(ConfigFile confile) throws Exception {
		soc = new Socket(confile.getHost(), confile.getPort());
		in = new DataInputStream(soc.getInputStream());
		out = new DataOutputStream(soc.getOutputStream());
		// Reads from the server give up after 10 seconds with a SocketTimeoutException, which the
		// request methods pass on to their callers.
		soc.setSoTimeout(10000);
	}
	
	
	/**
	 * Frame: a total-length int, op byte 1, algorithm byte (1 for MD5, 2 for SHA-1), then plain
	 * and prikey each preceded by its length. The 10 counts the two bytes and two length ints, so
	 * 20 bytes of plain with a 600-byte key gives 630.
	 */
	protected  byte[] ServerSign( String alg, byte[] plain , byte[] prikey  )throws Exception {
		int algint =0;
		int length =0;
		byte[] signeddata=new byte[128];
		

		out.writeInt(10+plain.length+prikey.length);
		out.write(1);
		if(alg.equals("MD5_WITH_RSA")){
			algint=1;
		}else if(alg.equals("SHA1_WITH_RSA")){
			algint=2;
		}else{
			throw new CryptionException(4,"wrong sign algorithm or key type not match");
		}
		out.write(algint);
		
		out.writeInt(plain.length);
		out.write(plain);
	
		
		out.writeInt(prikey.length);
		out.write(prikey);
		out.flush();
		
		length=in.readInt();
		// Only a reply length from 0 to 128 is accepted; any other value closes the connection and
		// throws error 2006.
		if(length<0 || length>signeddata.length){
			in.close();
			out.close();
			soc.close();
			throw new CryptionException(2006,"wrong signed data length");
		}
		// Fills only the first length bytes of the 128-byte buffer; the returned array is always
		// 128 long, with any later bytes left as zero.
		in.readFully(signeddata , 0 , length);
		
		in.close();
		out.close();
		soc.close();
		
		return signeddata;
		
	}
	
	// send a verify request to the server
	protected  boolean ServerVerify(String alg, byte[] key, byte[] plain, byte[] signdata) throws Exception {
		System.out.println(new String(Base64.encode(signdata)));
		int ret =1;
		int algint =0;
		// Frame: a total-length int, op byte 2, the algorithm byte, then key, plain and signdata
		// each preceded by its length; 14 counts the two bytes and three length ints.
		out.writeInt(14+key.length+plain.length+signdata.length);
		out.write(2);
		if(alg.equals("MD5_WITH_RSA")){
			algint=1;
		}else if(alg.equals("SHA1_WITH_RSA")){
			algint=2;
		}else{
			throw new CryptionException(4,"wrong sign algorithm or key type not match");
		}
		out.write(algint);
		
		out.writeInt(key.length);
		out.write(key);
		
		out.writeInt(plain.length);
		out.write(plain);

		out.writeInt(signdata.length);
		out.write(signdata);
		
		out.flush();
		
		// The reply is a single int, and 0 is the only value treated as a valid signature.
		ret=in.readInt();
		out.close();
		in.close();
		soc.close();
		
		if(ret==0)
			return true;
		else
			return false;
	}
	


}
