/*
 * Point addition and scalar multiplication modulo p in affine coordinates, with (0, 0) as the
 * identity. EccPointMul is left-to-right double-and-add. It calls EccPointAdd both to double
 * (adding a point to itself) and to add the base point, so every special case is handled in
 * EccPointAdd. IsXYOnSM2Curve is a separate check of the curve equation.
 */
package ccit.security.bssp.util;

import java.math.BigInteger;

/**
 * 素域 Fp 上椭圆曲线 y^2 = x^3 + ax + b 的仿射坐标点运算。
 * 无穷远点（零点）表示为 (0, 0)：SM2曲线的 b 不为0，(0, 0) 不在曲线上。
 */
public class EccPoint
{
    private static final BigInteger TWO = BigInteger.valueOf(2);
    private static final BigInteger THREE = BigInteger.valueOf(3);

    /**
     * Compares the raw coordinates without reducing them mod p, so only a literal (0, 0) counts as
     * the identity.
     */
    private static boolean isInfinity(BigInteger x, BigInteger y)
    {
        return x.signum() == 0 && y.signum() == 0;
    }

    /**
     * @return P1 + P2 的坐标 {x, y}
     */
    public static BigInteger[] EccPointAdd(BigInteger x1, BigInteger y1, BigInteger x2, BigInteger y2, BigInteger a, BigInteger p)
    {
        if (isInfinity(x1, y1))
        {
            return new BigInteger[] {x2, y2};
        }
        if (isInfinity(x2, y2))
        {
            return new BigInteger[] {x1, y1};
        }
        BigInteger lambda;
        // Equal x mod p means P2 is either P1 or its negation; the y test below tells the two
        // apart.
        if (x1.subtract(x2).mod(p).signum() == 0)
        {
            // Also catches doubling a point whose y is 0, so modInverse is never called on 0 here.
            if (y1.add(y2).mod(p).signum() == 0)
            {
                return new BigInteger[] {BigInteger.ZERO, BigInteger.ZERO};
            }
            // 倍点：λ = (3x1^2 + a) / 2y1
            lambda = THREE.multiply(x1).multiply(x1).add(a).multiply(TWO.multiply(y1).modInverse(p)).mod(p);
        }
        else
        {
            // λ = (y2 - y1) / (x2 - x1)
            lambda = y2.subtract(y1).multiply(x2.subtract(x1).modInverse(p)).mod(p);
        }
        // BigInteger.mod always returns a value in [0, p). With p = 17, a = 2 and P = (5, 1),
        // doubling gives lambda = 13, x3 = 169 - 10 = 6 and y3 = 13 * (5 - 6) - 1 = 3 (mod 17), so
        // 2P = (6, 3).
        BigInteger x3 = lambda.multiply(lambda).subtract(x1).subtract(x2).mod(p);
        BigInteger y3 = lambda.multiply(x1.subtract(x3)).subtract(y1).mod(p);
        return new BigInteger[] {x3, y3};
    }

    /**
     * @return [k]P 的坐标 {x, y}；k 为负时为null
     */
    public static BigInteger[] EccPointMul(BigInteger x, BigInteger y, BigInteger k, BigInteger a, BigInteger p)
    {
        if (k.signum() < 0)
        {
            return null;
        }
        BigInteger[] result = {BigInteger.ZERO, BigInteger.ZERO};
        // Scans k from its top bit. For k = 5 (binary 101) the result goes P, 2P, 4P, 5P; for k =
        // 0 the loop never runs and (0, 0) is returned.
        for (int i = k.bitLength() - 1; i >= 0; i--)
        {
            result = EccPointAdd(result[0], result[1], result[0], result[1], a, p);
            if (k.testBit(i))
            {
                result = EccPointAdd(result[0], result[1], x, y, a, p);
            }
        }
        return result;
    }

    /**
     * @return (x, y) 是否满足 y^2 = x^3 + ax + b (mod p)
     */
    public static boolean IsXYOnSM2Curve(BigInteger x, BigInteger y, BigInteger a, BigInteger b, BigInteger p)
    {
        BigInteger left = y.multiply(y).mod(p);
        BigInteger right = x.pow(3).add(a.multiply(x)).add(b).mod(p);
        return left.equals(right);
    }
}
