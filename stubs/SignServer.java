/*
 * Stand-in for the encryption server that ccit.security.ServerProc talks to over TCP. It speaks
 * exactly what ServerSign and ServerVerify write and read, one request a connection (each on its own
 * thread), and signs and verifies for real (java.security.Signature) with the PKCS#1 RSA key it is sent:
 *   request  int length, byte command (1 sign, 2 verify), byte algorithm (1 MD5, 2 SHA1), then
 *            sign:   int n, text, int n, PKCS#1 private key
 *            verify: int n, PKCS#1 public key, int n, text, int n, signature
 *   answer   sign: int n, signature; verify: int 0 when the signature is good, 1 otherwise
 * Listens on 127.0.0.1.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.SignServer -Dexec.arguments=9100
 */
package stubs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;

public class SignServer extends Thread {
	private final ServerSocket server;

	public SignServer(int port) throws Exception {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
		start();
	}

	public int port() {
		return server.getLocalPort();
	}

	public void close() throws Exception {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				Socket soc = server.accept();
				new Thread(() -> {
					try (soc) {
						answer(new DataInputStream(soc.getInputStream()), new DataOutputStream(soc.getOutputStream()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}).start();
			} catch (Exception e) {
				if (!server.isClosed()) e.printStackTrace();
			}
		}
	}

	private static byte[] read(DataInputStream in) throws Exception {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}

	private static void answer(DataInputStream in, DataOutputStream out) throws Exception {
		in.readInt();
		int command = in.read();
		String alg = in.read() == 1 ? "MD5withRSA" : "SHA1withRSA";
		Signature signature = Signature.getInstance(alg);
		KeyFactory rsa = KeyFactory.getInstance("RSA");
		if (command == 1) {
			byte[] text = read(in);
			RSAPrivateKeyStructure k = new RSAPrivateKeyStructure((ASN1Sequence) new ASN1InputStream(read(in)).readObject());
			signature.initSign(rsa.generatePrivate(new RSAPrivateCrtKeySpec(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
					k.getPrime1(), k.getPrime2(), k.getExponent1(), k.getExponent2(), k.getCoefficient())));
			signature.update(text);
			byte[] sig = signature.sign();
			out.writeInt(sig.length);
			out.write(sig);
		} else {
			RSAPublicKeyStructure k = new RSAPublicKeyStructure((ASN1Sequence) new ASN1InputStream(read(in)).readObject());
			signature.initVerify(rsa.generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent())));
			signature.update(read(in));
			boolean good;
			try {
				good = signature.verify(read(in));
			} catch (Exception e) {
				good = false;
			}
			out.writeInt(good ? 0 : 1);
		}
		out.flush();
	}

	public static void main(String[] args) throws Exception {
		SignServer s = new SignServer(Integer.parseInt(args[0]));
		System.out.println("encryption-server stand-in on 127.0.0.1:" + s.port());
		s.join();
	}
}
