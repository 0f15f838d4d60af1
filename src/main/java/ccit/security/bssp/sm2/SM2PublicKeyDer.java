package ccit.security.bssp.sm2;

import java.io.File;
import java.io.FileOutputStream;

/**
 * <B>模块名称：</B>SM2公钥生产比特流<BR>
 * <B>中文类名：</B>SM2PublicKeyDer<BR>
 * <B>功能描述：</B>SM2公钥生产比特流<BR>
 */
public class SM2PublicKeyDer
{
    /**
     * SM2公钥生产比特流
     *
     * @param sm2pubkey_XY
     *            64bytes SM2PublicKey[0]...SM2PublicKey[63]
     * @return SM2PublicKey 91bytes
     */
    public static byte[] sm2PubKeyDerEncode(byte[] sm2pubkey_XY)
    {
        // Null input is only logged, and the loop below then throws a NullPointerException.
        if(sm2pubkey_XY == null)
        {
            System.out.println("传入公钥数据为空！");
        }
        /*
         * SM2PublicKeyInfo ::= SEQUENCE { algorithm OBJECT IDENTIFIER, --
         * {1.2.840.10045.2.1} parameters GMSS-Params, -- {1 2 156 10197 1 301}
         *
         * GMSS-Params ::= CHOICE { ecParameters ECParameters, namedCurve
         * CURVES.&id({CurveNames}) } subjectPublicKey BIT STRING } -- DER
         * content is SM2PublicKey_XY (00,04,...,...)
         */
        // 第0-26个字节为Encode的头内容 27个字节
        byte[] header =
            new byte[] {0x30, 0x59, 0x30, 0x13, 0x6, 0x7, 0x2a, (byte)0x86, 0x48, (byte)0xce, 0x3d, 0x2, 0x1, 0x6,
                0x8, 0x2a, (byte)0x81, 0x1c, (byte)0xcf, 0x55, 0x1, (byte)0x82, 0x2d, 0x3, 0x42, 0x0, 0x4};
        // 公钥SM2_PubkeyXY 64字节
        byte[] SM2PublicKey_XY = sm2pubkey_XY;
        byte[] SM2PublicKeyInfo = new byte[91];
        // 头内容之后紧跟64字节公钥，共91字节
        for(int i = 0; i < header.length; i++)
        {
            SM2PublicKeyInfo[i] = header[i];
        }
        // Input longer than 64 bytes overflows the array; shorter input leaves trailing zero
        // bytes.
        for(int i = 0; i < SM2PublicKey_XY.length; i++)
        {
            SM2PublicKeyInfo[i + header.length] = SM2PublicKey_XY[i];
        }
        return SM2PublicKeyInfo;
    }

    /**
     * 从比特流中解析SM2公钥
     *
     * @param sm2DerPub
     *            64bytes 或 91bytes
     * @return SM2PublicKey_XY 64bytes
     */
    public static byte[] sm2PubkeyDerDecode(byte[] sm2DerPub)
    {
        byte[] SM2PublicKey_XY = new byte[64];
        if(sm2DerPub.length == 64)
        {
            System.arraycopy(sm2DerPub, 0, SM2PublicKey_XY, 0, 64);
        }
        else if(sm2DerPub.length == 91)
        {
            System.arraycopy(sm2DerPub, 27, SM2PublicKey_XY, 0, 64);
        }
        // Any other input length returns 64 zero bytes.
        return SM2PublicKey_XY;
    }

    public static void testWrite(byte[] byte_SM2PublicKeyInfo) throws Exception
    {
        // This writes to a fixed file name in the working directory and replaces any existing
        // file.
        FileOutputStream out = new FileOutputStream(new File("SM2PublicKeyInfo.txt"));
        out.write(byte_SM2PublicKeyInfo);
        out.close();
    }

}
