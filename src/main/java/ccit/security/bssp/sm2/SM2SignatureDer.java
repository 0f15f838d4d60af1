/*
 * Converts SM2 signatures between the fixed 64-byte r||s form and a DER SEQUENCE of two INTEGERs.
 * One encoder reads the raw 64 bytes. The other takes r and s as BigIntegers and shares pad32 with
 * the decoder, which uses it to widen short values to 32 bytes. The decoder finds r and s from the
 * total DER length. testWrite only dumps a result to a file.
 */
package ccit.security.bssp.sm2;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Each encoder counts in its own local variables, which shadow the static counters.
 */
public class SM2SignatureDer {
	static int intr=0;
	static int ints=0;
	static int inttr=0;
	static int intts=0;
	//64字节SM2签名值(r||s)转为DER编码后的签名值
	public static byte[] sm2SignatureDerEncode(byte[] signature_RS){
		// The input needs at least 64 bytes. All 32 bytes of r and of s go into their INTEGERs,
		// leading zero bytes included.
		byte[] byte_r=new byte[32];
		byte[] byte_s=new byte[32];

		System.arraycopy(signature_RS, 0, byte_r, 0, 32);
		System.arraycopy(signature_RS, 32, byte_s, 0, 32);
		int inttr=0;
		int intts=0;

		// 最高位为1时需补一个0x00，INTEGER节点长度为35，否则为34
		if (byte_r[0]<0) {
			inttr=35;
		} else {
			inttr=34;
		}
		if(byte_s[0]<0) {
			intts=35;
		}else {
			intts=34;
		}

		byte[] byte_Der_r=new byte[inttr];
		byte[] byte_Der_s=new byte[intts];
		byte[] byte_Der_SM2Signature=new byte[inttr+intts+2];
		if (inttr==35) {
			byte_Der_r[0]=(byte)2;
			byte_Der_r[1]=(byte)33;
			byte_Der_r[2]=(byte)0;
			for (int i = 0; i < byte_r.length; i++) {
				byte_Der_r[i+3]=byte_r[i];
			}
		}else {
			byte_Der_r[0]=(byte)2;
			byte_Der_r[1]=(byte)32;
			for (int i = 0; i < byte_r.length; i++) {
				byte_Der_r[i+2]=byte_r[i];
			}
		}
		if (intts==35) {
			byte_Der_s[0]=(byte)2;
			byte_Der_s[1]=(byte)33;
			byte_Der_s[2]=(byte)0;
			for (int i = 0; i < byte_s.length; i++) {
				byte_Der_s[i+3]=byte_s[i];
			}
		}else {
			byte_Der_s[0]=(byte)2;
			byte_Der_s[1]=(byte)32;
			for (int i = 0; i < byte_s.length; i++) {
				byte_Der_s[i+2]=byte_s[i];
			}
		}
		// The SEQUENCE length is the sum of the two node sizes: 34+34=68, 35+34 or 34+35=69, and
		// 35+35=70. The whole output is therefore 70, 71 or 72 bytes.
		if (inttr==34&intts==34) {
			byte_Der_SM2Signature[1]=(byte) (68);
		}else if (inttr==35&intts==34) {
			byte_Der_SM2Signature[1]=(byte) (69);
		}else if (inttr==34&intts==35) {
			byte_Der_SM2Signature[1]=(byte) (69);
		}else{
			byte_Der_SM2Signature[1]=(byte) (70);
		}
		byte_Der_SM2Signature[0]=48;
		System.arraycopy(byte_Der_r, 0, byte_Der_SM2Signature, 2, byte_Der_r.length);
		System.arraycopy(byte_Der_s, 0, byte_Der_SM2Signature, 2+byte_Der_r.length, byte_Der_s.length);
		// The counts are no longer needed.
		inttr=0;
		intts=0;
		return byte_Der_SM2Signature;
		

	}

	//r,s转为DER编码后的签名值
	public static byte[] sm2SignatureDerEncode(BigInteger r,BigInteger s){
		// toByteArray gives the shortest two's-complement form. A 256-bit value with its top bit
		// set comes back as 33 bytes with a leading 0x00, which is already the DER sign pad.
		// Shorter values are widened to 32 bytes by pad32.
		byte[] byte_r=pad32(r.toByteArray());
		byte[] byte_s=pad32(s.toByteArray());
		int intr=0;
		int ints=0;

		// The loop only counts bytes, which gives the array length. Adding 2 leaves room for the
		// 0x02 tag and the length byte.
		for (byte b : byte_r) {
			intr++;
		}
		intr=intr+2;


		for (byte bs : byte_s) {
			ints++;
		}
		ints=ints+2;

		byte[] byte_Der_r=new byte[intr];
		byte[] byte_Der_s=new byte[ints];
		byte[] byte_Der_SM2Signature=new byte[intr+ints+2];
		// The counts are no longer needed.
		intr=0;
		ints=0;
		// pad32 leaves only 33- and 32-byte encodings to tell apart.
		if (byte_r.length==33) {
			byte_Der_r[1]=(byte)33;
		}else {
			byte_Der_r[1]=(byte)32;
		}
		byte_Der_r[0]=(byte)2;
		for (int i = 0; i < byte_r.length; i++) {
			byte_Der_r[i+2]=byte_r[i];
		}
		if (byte_s.length==33) {
			byte_Der_s[1]=(byte)33;
		}else {
			byte_Der_s[1]=(byte)32;
		}
		byte_Der_s[0]=(byte)2;
		for (int i = 0; i < byte_s.length; i++) {
			byte_Der_s[i+2]=byte_s[i];
		}
		// The header and body are written only when both length bytes are 0x20 or 0x21. For
		// example, r starting 0x9A becomes 02 21 00 9A... and s starting 0x1F becomes 02 20 1F....
		// That pair hits the 0x21/0x20 case, giving header 30 45 (69) and 71 bytes in all.
		if (byte_Der_r[1]==0x20&byte_Der_s[1]==0x20) {
			byte_Der_SM2Signature[0]=(byte) (48);
			byte_Der_SM2Signature[1]=(byte) (68);
			for (int i = 0; i < byte_Der_r.length; i++) {
				byte_Der_SM2Signature[i+2]=byte_Der_r[i];
			}
			for (int i = 0; i < byte_Der_s.length; i++) {
				byte_Der_SM2Signature[i+byte_Der_r.length+2]=byte_Der_s[i];
			}
		}
		if (byte_Der_r[1]==0x21&byte_Der_s[1]==0x21) {
			byte_Der_SM2Signature[0]=(byte) (48);
			byte_Der_SM2Signature[1]=(byte) (70);
			for (int i = 0; i < byte_Der_r.length; i++) {
				byte_Der_SM2Signature[i+2]=byte_Der_r[i];
			}
			for (int i = 0; i < byte_Der_s.length; i++) {
				byte_Der_SM2Signature[i+byte_Der_r.length+2]=byte_Der_s[i];
			}
		}
		if (byte_Der_r[1]==0x20&byte_Der_s[1]==0x21) {
			byte_Der_SM2Signature[0]=(byte) (48);
			byte_Der_SM2Signature[1]=(byte) (69);
			for (int i = 0; i < byte_Der_r.length; i++) {
				byte_Der_SM2Signature[i+2]=byte_Der_r[i];
			}
			for (int i = 0; i < byte_Der_s.length; i++) {
				byte_Der_SM2Signature[i+byte_Der_r.length+2]=byte_Der_s[i];
			}
		}
		if (byte_Der_r[1]==0x21&byte_Der_s[1]==0x20) {
			byte_Der_SM2Signature[0]=(byte) (48);
			byte_Der_SM2Signature[1]=(byte) (69);
			for (int i = 0; i < byte_Der_r.length; i++) {
				byte_Der_SM2Signature[i+2]=byte_Der_r[i];
			}
			for (int i = 0; i < byte_Der_s.length; i++) {
				byte_Der_SM2Signature[i+byte_Der_r.length+2]=byte_Der_s[i];
			}
			return byte_Der_SM2Signature;
		}
		return byte_Der_SM2Signature;
	}

	// 不足32字节的值前面补0，与64字节形式一样按32字节写
	private static byte[] pad32(byte[] b){
		if (b.length>=32) {
			return b;
		}
		byte[] out=new byte[32];
		System.arraycopy(b, 0, out, 32-b.length, b.length);
		return out;
	}

	public static void testWrite(byte[] byte_Der_SM2Signature) throws Exception{
		// Writes to DerSM2Signature1.txt relative to the working directory, replacing any earlier
		// content.
		FileOutputStream out=new FileOutputStream(new File("DerSM2Signature1.txt"));
		out.write(byte_Der_SM2Signature);
		out.close();
	}
	//DER编码后的签名值转为64字节SM2签名值(r||s)
	public static byte[] sm2SignatureDerDecode(byte[] derSig){
		byte[] Signature_RS=new byte[64];

		// At 72 bytes both INTEGERs carry the 0x00 pad. The header 30 46 02 21 00 puts r at 5, and
		// the 02 21 00 after r's 32 bytes puts s at 40.
		if (derSig.length==72) {
			System.arraycopy(derSig, 5, Signature_RS, 0, 32);
			System.arraycopy(derSig, 40, Signature_RS, 32, 32);
		}
		// 70 bytes with r's length byte at 32 is the unpadded pair. The header 30 44 02 20 puts r
		// at 4, and s follows its own 02 20 at 38.
		if (derSig.length==70&&derSig[3]==32) {
			System.arraycopy(derSig, 4, Signature_RS, 0, 32);
			System.arraycopy(derSig, 38, Signature_RS, 32, 32);
		}
		if (derSig.length==71) {
			// At 71 bytes exactly one INTEGER is padded; r's length byte (index 3) of 33 means it
			// is r. Either way s's 32 bytes start at 39.
			if (derSig[3]==33) {
				System.arraycopy(derSig, 5, Signature_RS, 0, 32);
				System.arraycopy(derSig, 39, Signature_RS, 32, 32);
			}else{
				System.arraycopy(derSig, 4, Signature_RS, 0, 32);
				System.arraycopy(derSig, 39, Signature_RS, 32, 32);
			}
		}
		// An INTEGER shorter than 32 bytes: r and s are read by their own lengths and padded in
		// front to 32 bytes.
		if (derSig.length<70||derSig.length==70&&derSig[3]!=32) {
			// The length of s sits at 5+lenr, right after its tag at 4+lenr, and its bytes start
			// at 6+lenr; lenr=31 puts the s length at 36 and s from 37. BigInteger(1, ...) reads
			// each value as unsigned, and toByteArray may add a sign byte. Copying the last 32
			// bytes of the padded array drops that byte.
			int lenr=derSig[3];
			byte[] byte_r=pad32(new BigInteger(1, Arrays.copyOfRange(derSig, 4, 4+lenr)).toByteArray());
			byte[] byte_s=pad32(new BigInteger(1, Arrays.copyOfRange(derSig, 6+lenr, 6+lenr+derSig[5+lenr])).toByteArray());
			System.arraycopy(byte_r, byte_r.length-32, Signature_RS, 0, 32);
			System.arraycopy(byte_s, byte_s.length-32, Signature_RS, 32, 32);
		}
		// Lengths above 72 match no branch, so the array is returned still zero-filled.
		return Signature_RS;
	}

}
