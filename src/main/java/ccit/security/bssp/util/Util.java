/*
 * Converts an int to a fixed-width big-endian byte array, and converts byte arrays to and from
 * uppercase hex text.
 */
package ccit.security.bssp.util;

/**
 * 整数、字节数组与16进制串的转换
 */
public class Util
{
    /**
     * @return n 的低 length 个字节，大端序
     */
    public static byte[] Int2ByteArray(int n, int length)
    {
        byte[] b = new byte[length];
        // Fills from the last byte, shifting 8 bits each time, so (258, 3) gives {0x00, 0x01,
        // 0x02}. A length under 4 drops the high bytes. Because >>> shifts in zeros, a longer
        // length pads with zero bytes, so (-1, 5) gives {0x00, 0xFF, 0xFF, 0xFF, 0xFF}.
        for (int i = length - 1; i >= 0; i--)
        {
            b[i] = (byte) n;
            n >>>= 8;
        }
        return b;
    }

    /**
     * @return 从 start 起的字节的16进制串（大写）
     */
    public static String ByteArrayToString(byte[] b, int start)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = start; i < b.length; i++)
        {
            // The mask undoes sign extension: byte 0xAB is -85, and (-85 >> 4) & 0xF is 0xA.
            sb.append(Character.toUpperCase(Character.forDigit((b[i] >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b[i] & 0xF, 16)));
        }
        return sb.toString();
    }

    /**
     * @return 16进制串表示的字节
     */
    public static byte[] StringToByteArray(String hex)
    {
        // An odd-length string loses its last character, so "ABC" gives {0xAB}. A non-hex pair
        // throws NumberFormatException.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
        {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
