package ccit.security.bssp.sm2;

import ccit.security.bssp.common.ErrCode;
import ccit.security.bssp.util.Constants;
import ccit.security.bssp.util.EccPoint;
import ccit.security.bssp.util.Util;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * <B>模块名称：</B> ECC密钥对产生 API<BR>
 * <B>中文类名：</B>KeyPair<BR>
 * <B>功能描述：</B>产生256位SM2密钥对<BR>
 */

public class KeyPair
{
    /**
     * The last private key generated, kept per thread, so each caller reads the key of its own
     * GenSM2KeyPair call.
     */
    static ThreadLocal<byte[]> mPriKey = new ThreadLocal<byte[]>();

    public static byte[] GetPrivateKey()
    {
        return mPriKey.get();
    }

    /**
     * 产生SM2密钥对 Qa = (x,y) 公钥 da 私钥
     * 
     * @param Xg
     *            椭圆曲线上点G的 x 坐标 大数 BigInteger
     * @param Yg
     *            椭圆曲线上点G的 y 坐标 大数 BigInteger
     * @param big_a
     *            椭圆曲线参数a 大数 BigInteger
     * @param big_b
     *            椭圆曲线参数b 大数 BigInteger
     * @param big_n
     *            基点G的阶数 大数 n BigInteger
     * @param big_p
     *            椭圆曲线参数p 大数 BigInteger
     * @param big_rand
     *            可以为空，如果输入随机数，则按照该随机数k算Qa = k*G BigInteger
     * @return Qa | da 密钥对 其中 Qa公钥坐标(x,y) 大数 2 32字节 64字节 da私钥 大数 32字节
     *         如果错误返回空
     */
    private static BigInteger[] GenSM2KeyPair(BigInteger Xg, BigInteger Yg, BigInteger big_a, BigInteger big_b,
        BigInteger big_n, BigInteger big_p, BigInteger big_rand)
    {
        BigInteger[] keyPair = null;
        // Qa = (x,y) 公钥 da 私钥
        BigInteger big_rand_k = null;

        BigInteger big_Xa = null;
        BigInteger big_Ya = null;
        BigInteger big_pri_Da = null;

        BigInteger[] pubKeyXY = null;

        // Calling equals on a null argument throws NullPointerException rather than taking this
        // branch; the branch only returns false-guarded null for non-null values, which is never.
        if(Xg.equals(null) || Yg.equals(null) || big_a.equals(null) || big_b.equals(null) || big_n.equals(null)
            || big_p.equals(null))
        {
            ErrCode.mKeyPairLastError = ErrCode.KEY_GENKEY_BIG_PARAM_ERR;
            return null;
        }
        int iter = 0;
        do
        {
            if(big_rand == null)
            {
                // 没有随机数
                // 产生32字节随机数
                int iRandom[] = new int[8];
                byte bytGenRand[] = new byte[32];
                String strGenRand = null;
                // Eight 4-byte random ints fill 32 bytes, which are read as a non-negative hex
                // BigInteger.
                for(int i = 0; i < 8; i++)
                {
                    SecureRandom random = new SecureRandom();
                    iRandom[i] = random.nextInt();
                }
                for(int i = 0; i < 8; i++)
                {
                    System.arraycopy(Util.Int2ByteArray(iRandom[i], 4), 0, bytGenRand, i * 4, 4);
                }
                strGenRand = Util.ByteArrayToString(bytGenRand, 0);
                big_rand_k = new BigInteger(strGenRand, 16);
                // 对32字节随机数mod n 作为私钥a
                big_rand_k = big_rand_k.add(big_n.negate()).mod(big_n);
            }
            else
            {
                big_rand_k = big_rand;
                // 对32字节随机数mod n 作为私钥a
                big_rand_k = big_rand_k.add(big_n.negate()).mod(big_n);
            }
            big_pri_Da = big_rand_k;
            pubKeyXY = EccPoint.EccPointMul(Xg, Yg, big_rand_k, big_a, big_p);

            // A failed point multiplication aborts at once without retrying.
            if(pubKeyXY == null)
            {
                ErrCode.mKeyPairLastError = ErrCode.KEY_GENKEY_POINT_MUL_ERR;
                return null;
            }
            big_Xa = pubKeyXY[0];
            big_Ya = pubKeyXY[1];

            boolean isXaYaOnCurve = EccPoint.IsXYOnSM2Curve(big_Xa, big_Ya, big_a, big_b, big_p);

            // If the point is off the curve, the error is recorded and the attempt counts as failed.
            if(!isXaYaOnCurve)
            {
                ErrCode.mKeyPairLastError = ErrCode.KEY_GENKEY_POINT_NOT_ON_CURVE_ERR;
                iter++;
            }
            else
            {
                BigInteger[] XY = null;

                // This checks n*Q. The loop stops when n*Q is the point at infinity, which
                // EccPointMul gives as (0, 0); any other point counts as a failed attempt.
                XY = EccPoint.EccPointMul(big_Xa, big_Ya, big_n, big_a, big_p);

                if(XY == null)
                {
                    ErrCode.mKeyPairLastError = ErrCode.KEY_GENKEY_POINT_MUL_ERR;
                    return null;
                }
                BigInteger big_inf_X = XY[0];
                BigInteger big_inf_Y = XY[1];
                if(big_inf_X.equals(BigInteger.ZERO) && big_inf_Y.equals(BigInteger.ZERO))
                {
                    // 是否为零点，是零点则生成密钥对完成
                    // 不是零点则说明异常
                    break;
                }
                iter++;
            }
        } while(iter < 100);
        // After 100 failed attempts the method gives up and records a failure code.
        if(iter == 100)
        {
            // 生成密钥对失败
            ErrCode.mKeyPairLastError = ErrCode.KEY_GENKEY_FAILED_ERR;
            return null;
        }
        // The result holds X, Y, and then the private scalar.
        keyPair = new BigInteger[3];
        keyPair[0] = big_Xa;
        keyPair[1] = big_Ya;
        keyPair[2] = big_pri_Da;
        return keyPair;
    }

    /**
     * 产生SM2密钥对
     *
     * @param bytRandNumber
     *            产生公私钥对应随机数，为32字节，可以为null
     * @return 密钥对 其中 Qa公钥坐标(x,y) 大数 2 32字节 64字节 da私钥 大数 32字节 如果错误返回空
     */
    public static byte[] GenSM2KeyPair(byte[] bytRandNumber)
    {

        BigInteger big_keyPair[] = new BigInteger[3];

        BigInteger big_a = new BigInteger(Constants.SM2_A, 16);
        BigInteger big_b = new BigInteger(Constants.SM2_B, 16);
        BigInteger big_n = new BigInteger(Constants.SM2_N, 16);
        BigInteger big_p = new BigInteger(Constants.SM2_P, 16);
        BigInteger big_Xg = new BigInteger(Constants.SM2_G_X, 16);
        BigInteger big_Yg = new BigInteger(Constants.SM2_G_Y, 16);
        // 随机数
        BigInteger big_rand = null;
        if(bytRandNumber != null)
        {
            // Random bytes are read as unsigned hex, so the sign of the first byte does not
            // matter.
            big_rand = new BigInteger(Util.ByteArrayToString(bytRandNumber, 0), 16);
        }

        big_keyPair = GenSM2KeyPair(big_Xg, big_Yg, big_a, big_b, big_n, big_p,
            big_rand);

        if(big_keyPair == null)
        {
            return null;
        }
        BigInteger big_Xa = big_keyPair[0];
        BigInteger big_Ya = big_keyPair[1];
        BigInteger big_pri_Da = big_keyPair[2];

        String strXa = big_Xa.toString(16);
        String strYa = big_Ya.toString(16);
        String strPriDa = big_pri_Da.toString(16);
        int lenXa = strXa.length();
        int lenYa = strYa.length();
        int lenPriDa = strPriDa.length();
        // Each value is left-padded to 64 hex digits (32 bytes); for example, a 62-digit X gets
        // two leading zeros.
        if(lenXa < 64)
        {
            for(int i = 0; i < (64 - lenXa); i++)
            {
                strXa = "0" + strXa;
            }
        }
        if(lenYa < 64)
        {
            for(int i = 0; i < (64 - lenYa); i++)
            {
                strYa = "0" + strYa;
            }
        }
        if(lenPriDa < 64)
        {
            for(int i = 0; i < (64 - lenPriDa); i++)
            {
                strPriDa = "0" + strPriDa;
            }
        }
        byte[] bytXa = Util.StringToByteArray(strXa);
        byte[] bytYa = Util.StringToByteArray(strYa);
        byte[] bytPriDa = Util.StringToByteArray(strPriDa);

        // Any length other than 32 per value is treated as an unknown error.
        if((bytXa.length + bytYa.length) == 64 && (bytPriDa.length == 32))
        {
            byte[] pubKey = new byte[64];
            byte[] priKey = new byte[32];
            System.arraycopy(bytXa, 0, pubKey, 0, 32);
            System.arraycopy(bytYa, 0, pubKey, 32, 32);

            System.arraycopy(bytPriDa, 0, priKey, 0, 32);
            // The private key can only be read through GetPrivateKey, which returns this thread's
            // last key.
            mPriKey.set(priKey);
            return pubKey;
        }
        else
        {
            ErrCode.mKeyPairLastError = ErrCode.UNKNOWN_ERR;
            return null;
        }
    }

    public static void main(String args[]) throws Exception
    {

    }
}
