/*
 * Defines integer result codes for SM2 key-pair generation and signing, grouped by high byte:
 * 0x1xx for key generation, 0x2xx for signing and verifying, and 0 for success. The two last-error
 * fields are public, static and mutable, so any code in the JVM can set or read them, and a later
 * call overwrites an earlier value.
 */
package ccit.security.bssp.common;

/**
 * <B>模块名称：</B>SM2错误码<BR>
 * <B>功能描述：</B>SM2密钥对产生与签名验签的错误码，以及最近一次的错误<BR>
 */
public class ErrCode
{
    /** 成功 */
    public static final int SUCCESS = 0;
    /** 未知错误 */
    public static final int UNKNOWN_ERR = 1;

    /** 密钥对产生：大数参数错误 */
    public static final int KEY_GENKEY_BIG_PARAM_ERR = 0x101;
    /** 密钥对产生：点乘失败 */
    public static final int KEY_GENKEY_POINT_MUL_ERR = 0x102;
    /** 密钥对产生：公钥点不在曲线上 */
    public static final int KEY_GENKEY_POINT_NOT_ON_CURVE_ERR = 0x103;
    /** 密钥对产生：多次尝试后失败 */
    public static final int KEY_GENKEY_FAILED_ERR = 0x104;

    /** 签名：输入参数错误 */
    public static final int SIG_PARAM_ERR = 0x201;
    /** 签名：大数参数错误 */
    public static final int SIG_BIG_PARAM_ERR = 0x202;
    /** 计算杂凑值e：参数错误 */
    public static final int SIG_GET_E_PARAM_ERR = 0x203;
    /** 计算杂凑值e：Za杂凑失败 */
    public static final int SIG_GET_E_HASH_ZA_ERR = 0x204;
    /** 计算杂凑值e：e杂凑失败 */
    public static final int SIG_GET_E_HASH_E_ERR = 0x205;
    /** 验签：r不在[1,n-1]内 */
    public static final int SIG_R_OUTBOUND_ERR = 0x206;
    /** 验签：s不在[1,n-1]内 */
    public static final int SIG_S_OUTBOUND_ERR = 0x207;
    /** 验签：t=(r+s) mod n 为0 */
    public static final int SIG_T_ZERO_ERR = 0x208;
    /** 验签：计算出的R与r不同 */
    public static final int SIG_R_r_DIFFERENT_ERR = 0x209;

    /** 最近一次密钥对产生的错误 */
    public static int mKeyPairLastError = SUCCESS;
    /** 最近一次签名或验签的错误 */
    public static int mSignatureLastError = SUCCESS;

    /**
     * Only the signature error has a getter in this class; the key-pair error is read from
     * mKeyPairLastError directly.
     */
    public static int GetSignatureLastError()
    {
        return mSignatureLastError;
    }
}
