/*
 * Computes and checks SM2 signatures over the curve parameters read from Constants. Signing
 * derives the public key [d]G from the private key and passes it to GetE. GetE hashes the user ID,
 * curve and public key into Za, then hashes Za with the message into e. Signing then loops through
 * Sign until a nonce k gives nonzero r, r+k and s; Sign reports a rejected k by setting
 * IsReGenerateRand. Verification splits the 64-byte key and signature, rebuilds e with the same
 * GetE and runs Verify. Verify returns ErrCode.SUCCESS or an error code, which it also stores in
 * ErrCode.mSignatureLastError. Both sides exchange r||s as 64 raw bytes, not DER.
 */
package ccit.security.bssp.sm2;

import ccit.security.bssp.common.ErrCode;
import ccit.security.bssp.util.Constants;
import ccit.security.bssp.util.EccPoint;
import ccit.security.bssp.util.Util;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Signature类
 * <p>计算SM2签名值及验证签名值
 */
public class Signature {
    /**
     * 在调用sign方法进行签名时
     * r、r+k或s为ZERO时该值为true，
     * 代表当前调用的Sm2Sign方法要重新生成随机数k。
     */
    boolean IsReGenerateRand = false;

    /**
     * @param e      Za||M之杂凑值
     * @param k      随机数
     * @param Da     用户私钥
     * @param Xg     椭圆曲线方程基点 X
     * @param Yg     椭圆曲线方程基点 Y
     * @param a      核心算法椭圆曲线方程参数
     * @param p      椭圆曲线模数
     * @param n      椭圆曲线方程Ｇ点的阶
     * @return 按顺序返回签名值r、s
     * @Title: Sign
     * @Description: 签名方法  核心算法
     */
    private BigInteger[] Sign(BigInteger e, BigInteger k,
                              BigInteger Da, BigInteger Xg, BigInteger Yg,
                              BigInteger a, BigInteger p, BigInteger n) {
        BigInteger[] result = null;
        if (e.equals(null) || k.equals(null) ||
                Da.equals(null) || Xg.equals(null) ||
                Yg.equals(null) || a.equals(null) ||
                p.equals(null) || n.equals(null)) {
            ErrCode.mSignatureLastError = ErrCode.SIG_BIG_PARAM_ERR;
            return null;
        }
        BigInteger[] resultRS = new BigInteger[2];
        BigInteger[] resultXY = new BigInteger[2];
        resultXY = EccPoint.EccPointMul(Xg, Yg, k, a, p);//[k]G
        BigInteger big_x1 = resultXY[0];
        BigInteger big_y1 = resultXY[1];
        resultRS[0] = e.add(big_x1).mod(n); //(e + x1) mode n
        BigInteger tmp1 = resultRS[0].add(k).mod(n); //r + k
        // r = (e + x1) mod n. If r is 0, or r + k ≡ 0 mod n, this k is unusable. The flag tells
        // Sm2Sign to draw another k instead of treating null as a parameter error.
        if (resultRS[0].equals(BigInteger.ZERO) || tmp1.equals(BigInteger.ZERO)) {
            IsReGenerateRand = true;
            return null;
        }
        tmp1 = Da.add(BigInteger.ONE);// (1+Da)
        // modInverse throws ArithmeticException if 1+Da has no inverse mod n.
        BigInteger tmp2 = tmp1.modInverse(n);
        BigInteger s_left = tmp2;//(1+Da)-1
        tmp1 = resultRS[0].multiply(Da);// r*Da
        // BigInteger.mod never returns a negative value, so k - r*Da wraps into [0, n-1]. For
        // example, n=7, k=2 and r*Da=5 give -3 mod 7 = 4.
        tmp2 = k.add(tmp1.negate()).mod(n);
        // s = (1+Da)^-1 * (k - r*Da) mod n. A zero s also triggers a new k.
        resultRS[1] = s_left.multiply(tmp2).mod(n);//((1+Da)-1*(k-r*Da) MOD n
        if (resultRS[1].equals(BigInteger.ZERO)) {
            IsReGenerateRand = true;
            return null;
        }
        result = resultRS;
        return result;
    }

    /**
     * @param src
     * @param UserID
     * @param priKey
     * @param bytRandNumber
     * @return 64字节签名值r||s
     * @Title: Sm2Sign
     * @Description: 创建数字签名，可选择随机数
     * */
    public byte[] Sm2Sign(byte[] src, byte[] UserID, byte[] priKey, byte[] bytRandNumber) {
        // priKey must be exactly 32 bytes. This and the null checks report failure by setting
        // SIG_PARAM_ERR and returning null.
        if (src == null || UserID == null || priKey == null || priKey.length != 32) {
            ErrCode.mSignatureLastError = ErrCode.SIG_PARAM_ERR;
            return null;
        }
        BigInteger big_rand_k = BigInteger.ONE;
        BigInteger big_a = new BigInteger(Constants.SM2_A, 16);
        BigInteger big_b = new BigInteger(Constants.SM2_B, 16);
        BigInteger big_n = new BigInteger(Constants.SM2_N, 16);
        BigInteger big_p = new BigInteger(Constants.SM2_P, 16);
        BigInteger big_Xg = new BigInteger(Constants.SM2_G_X, 16);
        BigInteger big_Yg = new BigInteger(Constants.SM2_G_Y, 16);
        BigInteger big_pri_Da = new BigInteger(Util.ByteArrayToString(priKey, 0), 16);
        // The public key is recomputed from the private key so that Za matches what a verifier
        // builds from the published key.
        BigInteger[] pubKeyXY = EccPoint.EccPointMul(big_Xg, big_Yg, big_pri_Da, big_a, big_p);//big_Xa,big_Ya为公钥点坐标,(DA*G)
        BigInteger big_Xa = pubKeyXY[0];
        BigInteger big_Ya = pubKeyXY[1];
        byte[] byt_e = null;
        String strXa = big_Xa.toString(16);
        int lenXa = strXa.length();
        // Left-padding the hex text to 64 digits keeps Xa and Ya at 32 bytes each. That is the
        // same width the verifier cuts from the 64-byte public key. A coordinate with hex length
        // 62 gets two '0's, which is one leading zero byte.
        if (lenXa < 64) {
            for (int i = 0; i < 64 - lenXa; i++) {
                strXa = "0" + strXa;
            }
        }
        String strYa = big_Ya.toString(16);
        int lenYa = strYa.length();
        if (lenYa < 64) {
            for (int i = 0; i < 64 - lenYa; i++) {
                strYa = "0" + strYa;
            }
        }
        byt_e = GetE(UserID, Constants.SM2_A, Constants.SM2_B, Constants.SM2_G_X, Constants.SM2_G_Y,
                Util.StringToByteArray(strXa), Util.StringToByteArray(strYa), src);//摘要firstDigestResult,256bit
        if (byt_e == null) {
            return null;
        }
        BigInteger big_e = new BigInteger(Util.ByteArrayToString(byt_e, 0), 16);
        BigInteger signRS[] = null;
        do {
            if (bytRandNumber == null) {
                // Eight SecureRandom ints of 4 bytes each fill the 32 bytes of a fresh candidate
                // k.
                int[] iRandom = new int[8];
                for (int i = 0; i < 8; i++) {
                    SecureRandom random = new SecureRandom();
                    iRandom[i] = random.nextInt();
                }
                byte[] bytGenRand = new byte[32];
                for (int i = 0; i < 8; i++) {
                    System.arraycopy(Util.Int2ByteArray(iRandom[i], 4), 0, bytGenRand, i * 4, 4);
                }
                big_rand_k = new BigInteger(Util.ByteArrayToString(bytGenRand, 0), 16);
                // Adding -n and taking mod n equals k mod n, so k lands in [0, n-1]. For example,
                // k = n+5 becomes 5.
                big_rand_k = big_rand_k.add(big_n.negate()).mod(big_n);//(big_rand_k-big_n) mode big_n
            } else {
                // A caller-supplied nonce is reduced the same way and reused unchanged on every
                // pass of the loop.
                big_rand_k = new BigInteger(Util.ByteArrayToString(bytRandNumber, 0), 16);
                big_rand_k = big_rand_k.add(big_n.negate()).mod(big_n);//(big_rand_k-big_n) mode big_n
            }
            //核心代码，签名
            signRS = Sign(big_e, big_rand_k,
                    big_pri_Da, big_Xg, big_Yg, big_a, big_p, big_n);

            // continue jumps to the while condition, which repeats only while Sign returned null
            // with the flag set. A null without the flag means a parameter error and ends the
            // call.
            if (signRS == null) {
                if (IsReGenerateRand) {
                    continue;
                } else {//非法参数，离开循环
                    return null;
                }
            }

        } while (signRS == null && IsReGenerateRand);
        //为用户创建字节相应空间，并赋值
        byte[] signature = new byte[64];
        // r and s are each written as 64 hex digits, zero-padded on the left. r fills bytes 0 to
        // 31 of the output and s fills bytes 32 to 63.
        String strR = signRS[0].toString(16);
        int lenR = strR.length();
        if (lenR < 64) {
            for (int i = 0; i < 64 - lenR; i++) {
                strR = "0" + strR;
            }
        }
        System.arraycopy(Util.StringToByteArray(strR), 0, signature, 0, 32);
        String strS = signRS[1].toString(16);
        int lenS = strS.length();
        if (lenS < 64) {
            for (int i = 0; i < 64 - lenS; i++) {
                strS = "0" + strS;
            }
        }
        System.arraycopy(Util.StringToByteArray(strS), 0, signature, 32, 32);

        return signature;
    }

    /**
     * @param PublicKeySm2, signature, src
     * @return 验证结果
     * @Title: VerifySm2SignatureByPubKey
     * @Description: 验证以默认用户ID签名的签名,返回值0时签名正确
     * */
    public int VerifySm2SignatureByPubKey(byte[] PublicKeySm2, byte[] signature, byte[] src) {
        // Uses Constants.UserID, turned into bytes with the platform default charset by
        // String.getBytes(). The signer must have hashed the same ID bytes.
        return VerifySm2SignatureByPubKey(PublicKeySm2, signature, src, Constants.UserID.getBytes());
    }

    /**
     * @param PublicKeySm2, signature, src, UserID
     * @return 验证结果
     * @Title: VerifySm2SignatureByPubKey
     * @Description: 验证签名，UserID为签名时所用的用户ID,返回值0时签名正确
     * */
    public int VerifySm2SignatureByPubKey(byte[] PublicKeySm2, byte[] signature, byte[] src, byte[] UserID) {
        // The public key (X||Y) and the signature (r||s) must each be exactly 64 raw bytes. A DER
        // signature has to be brought to this form first, for example with
        // SM2SignatureDer.sm2SignatureDerDecode.
        if (PublicKeySm2 == null || PublicKeySm2.length != 64 || signature == null || signature.length != 64 || src == null) {
            ErrCode.mSignatureLastError = ErrCode.SIG_PARAM_ERR;
            return ErrCode.SIG_PARAM_ERR;
        }

        byte[] pubKey_X = new byte[32];
        byte[] pubKey_Y = new byte[32];
        System.arraycopy(PublicKeySm2, 0, pubKey_X, 0, 32);
        System.arraycopy(PublicKeySm2, 32, pubKey_Y, 0, 32);
        BigInteger Xa = new BigInteger(Util.ByteArrayToString(pubKey_X, 0), 16);
        BigInteger Ya = new BigInteger(Util.ByteArrayToString(pubKey_Y, 0), 16);
        byte[] signature_r = new byte[32];
        byte[] signature_s = new byte[32];

        System.arraycopy(signature, 0, signature_r, 0, 32);
        System.arraycopy(signature, 32, signature_s, 0, 32);
        BigInteger r = new BigInteger(Util.ByteArrayToString(signature_r, 0), 16);
        BigInteger s = new BigInteger(Util.ByteArrayToString(signature_s, 0), 16);
        BigInteger Xg = new BigInteger(Constants.SM2_G_X, 16);
        BigInteger Yg = new BigInteger(Constants.SM2_G_Y, 16);
        BigInteger a = new BigInteger(Constants.SM2_A, 16);
        BigInteger b = new BigInteger(Constants.SM2_B, 16);
        BigInteger p = new BigInteger(Constants.SM2_P, 16);
        BigInteger n = new BigInteger(Constants.SM2_N, 16);

        byte[] bytE = null;
        bytE = GetE(UserID, Constants.SM2_A, Constants.SM2_B, Constants.SM2_G_X, Constants.SM2_G_Y,
                pubKey_X, pubKey_Y, src);//摘要firstDigestResult,256bit
        if (bytE == null) {
            return ErrCode.GetSignatureLastError();
        }
        BigInteger E = new BigInteger(Util.ByteArrayToString(bytE, 0), 16);
        int iVerResult = -1;

        // Returns ErrCode.SUCCESS only when every check in Verify passes. Any other value is the
        // specific failure code.
        iVerResult = Verify(r, s, E, Xa, Ya, Xg, Yg, a, p, n);
        return iVerResult;
    }

    /**
     * @param UserID, a, b, Xg, Yg, Xa, Ya, M
     * @return 杂凑值e
     * @Title: GetE
     * @Description: 根据用户公钥及原文，生成摘录杂凑值及Za
     * */
    private byte[] GetE(byte[] UserID, String a, String b,
                        String Xg, String Yg, byte[] Xa,
                        byte[] Ya, byte[] M) {

        // Empty curve strings count as missing, as do null arrays. Every failure here or below
        // sets a SIG_GET_E_* code and returns null.
        if (UserID == null || a == null || "".equals(a) || b == null || "".equals(b)
                || Xg == null || "".equals(Xg) || Yg == null || "".equals(Yg) || Xa == null || Ya == null || M == null) {
            ErrCode.mSignatureLastError = ErrCode.SIG_GET_E_PARAM_ERR;
            return null;
        }

        // ENTLa is the bit length of UserID in 2 bytes; a 16-byte ID gives 128.
        byte[] ENTLa = Util.Int2ByteArray(UserID.length * 8, 2);
        String str_ENTLa = Util.ByteArrayToString(ENTLa, 0);
        String str_IDa = Util.ByteArrayToString(UserID, 0);
        String str_Xa = Util.ByteArrayToString(Xa, 0);
        String str_Ya = Util.ByteArrayToString(Ya, 0);
        String str_M = Util.ByteArrayToString(M, 0);
        // Za's input is assembled as hex text, so the hex curve constants join the converted byte
        // fields before a single conversion back to bytes. The order ENTLa, ID, a, b, Xg, Yg, Xa,
        // Ya must be identical when signing and verifying.
        String strZa = str_ENTLa + str_IDa + a
                + b + Xg + Yg
                + str_Xa + str_Ya;
        byte[] bytZa = SM3Hash.GetHashValue(Util.StringToByteArray(strZa));
        if (bytZa == null) {
            ErrCode.mSignatureLastError = ErrCode.SIG_GET_E_HASH_ZA_ERR;
            return null;
        }
        String str_Za = Util.ByteArrayToString(bytZa, 0);

        // e is the SM3 hash of Za followed by the message, which binds the message hash to the
        // signer's identity and key.
        String str_ZaAndM = str_Za + str_M;
        byte[] byt_E = SM3Hash.GetHashValue(Util.StringToByteArray(str_ZaAndM));
        if (byt_E == null) {
            ErrCode.mSignatureLastError = ErrCode.SIG_GET_E_HASH_E_ERR;
            return null;
        }
        return byt_E;
    }

    /**
     * Builds the same Za as the first half of GetE but returns its hex text. On a hash failure it
     * sets SIG_GET_E_HASH_ZA_ERR and returns null.
     */
    private String GetZa(byte[] UserID, String a, String b,
                         String Xg, String Yg, byte[] Xa,
                         byte[] Ya) {
        byte[] ENTLa = Util.Int2ByteArray(UserID.length * 8, 2);
        String str_ENTLa = Util.ByteArrayToString(ENTLa, 0);
        String str_IDa = Util.ByteArrayToString(UserID, 0);
        String str_Xa = Util.ByteArrayToString(Xa, 0);
        String str_Ya = Util.ByteArrayToString(Ya, 0);
        String str_srcZa = str_ENTLa + str_IDa + a
                + b + Xg + Yg
                + str_Xa + str_Ya;
        byte[] byt_srcZa = Util.StringToByteArray(str_srcZa);
        byte[] bytZa = SM3Hash.GetHashValue(byt_srcZa);
        if (bytZa == null) {
            ErrCode.mSignatureLastError = ErrCode.SIG_GET_E_HASH_ZA_ERR;
            return null;
        }
        String strZa = Util.ByteArrayToString(bytZa, 0);
        return strZa;
    }

    /**
     * @param r, s, e, Xa, Ya, Xg, Yg, a, p, n
     * @return 验证结果
     * @Title: Verify
     * @Description: 验证签名的核心
     * */
    private int Verify(BigInteger r, BigInteger s, BigInteger e, BigInteger Xa,
                       BigInteger Ya, BigInteger Xg, BigInteger Yg, BigInteger a, BigInteger p, BigInteger n) {
        if (r.equals(null) || s.equals(null) || e.equals(null) ||
                Xa.equals(null) || Ya.equals(null) || Xg.equals(null) ||
                Yg.equals(null) || a.equals(null) || p.equals(null) || n.equals(null)) {
            ErrCode.mSignatureLastError = ErrCode.SIG_BIG_PARAM_ERR;
            return ErrCode.SIG_BIG_PARAM_ERR;
        }

        // r must lie in [1, n-1]. This check and the next run before any point arithmetic, so an
        // out-of-range value reports its own code rather than a mismatch.
        if (!(r.compareTo(BigInteger.ONE) >= 0 &&
                r.compareTo(n.add(BigInteger.ONE.negate())) <= 0)) {
            ErrCode.mSignatureLastError = ErrCode.SIG_R_OUTBOUND_ERR;
            return ErrCode.SIG_R_OUTBOUND_ERR;
        }

        if (!(s.compareTo(BigInteger.ONE) >= 0 &&
                s.compareTo(n.add(BigInteger.ONE.negate())) <= 0)) {
            ErrCode.mSignatureLastError = ErrCode.SIG_S_OUTBOUND_ERR;
            return ErrCode.SIG_S_OUTBOUND_ERR;
        }

        // t = (r + s) mod n. With both values in range, t is zero only when r + s = n, e.g. n=11,
        // r=4, s=7.
        BigInteger t = r.add(s).mod(n);
        if (t.equals(BigInteger.ZERO)) {
            ErrCode.mSignatureLastError = ErrCode.SIG_T_ZERO_ERR;
            return ErrCode.SIG_T_ZERO_ERR;
        }

        BigInteger[] XY = new BigInteger[2];
        BigInteger[] XY1 = new BigInteger[2];
        BigInteger[] XY2 = new BigInteger[2];
        // [s]G + [t]PA equals the signer's [k]G when the signature is valid, so its x coordinate
        // rebuilds r.
        XY1 = EccPoint.EccPointMul(Xg, Yg, s, a, p);
        XY2 = EccPoint.EccPointMul(Xa, Ya, t, a, p);
        XY = EccPoint.EccPointAdd(
                XY1[0], XY1[1], XY2[0], XY2[1],
                a, p);

        // R = (e + x1) mod n must equal r exactly. Any difference, including a wrong e from
        // another ID or message, yields SIG_R_r_DIFFERENT_ERR.
        BigInteger R = e.add(XY[0]).mod(n);
        if (!R.equals(r)) {
            ErrCode.mSignatureLastError = ErrCode.SIG_R_r_DIFFERENT_ERR;
            return ErrCode.SIG_R_r_DIFFERENT_ERR;
        }

        return ErrCode.SUCCESS;
    }

}
