/*
 * Computes the SM3 hash of a whole byte array in one call. GetHashValue pads the input to whole
 * 64-byte blocks, runs compress over each block in order, and writes the eight state words out
 * big-endian. compress updates the eight-word state in place, and p1 is its message-expansion
 * helper. Everything is static, and each call works on its own copy of the IV.
 */
package ccit.security.bssp.sm2;

/**
 * <B>模块名称：</B>SM3杂凑算法（GM/T 0004）<BR>
 * <B>功能描述：</B>计算256位杂凑值<BR>
 */
public class SM3Hash
{
    private static final int[] IV = {0x7380166f, 0x4914b2b9, 0x172442d7, 0xda8a0600, 0xa96f30bc, 0x163138aa,
        0xe38dee4d, 0xb0fb0e4e};

    /**
     * @return 32字节杂凑值，输入为null时为null
     */
    public static byte[] GetHashValue(byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        // 填充：1比特1，若干0，64比特消息长度
        int blocks = (data.length + 8) / 64 + 1;
        // blocks leaves room for the 0x80 byte and 8 length bytes: 3 bytes give (3+8)/64+1 = 1
        // block, 55 bytes still fit in 1, and 56 bytes need 2.
        byte[] msg = new byte[blocks * 64];
        System.arraycopy(data, 0, msg, 0, data.length);
        msg[data.length] = (byte) 0x80;
        // The bit count is a long so that inputs of 2^28 bytes or more, whose bit count passes the
        // int range, are still encoded correctly.
        long bits = (long) data.length * 8;
        for (int i = 0; i < 8; i++)
        {
            // Byte i from the end takes bits 8i to 8i+7, so the bit count sits big-endian in the
            // last 8 bytes.
            msg[msg.length - 1 - i] = (byte) (bits >>> (8 * i));
        }
        // Cloning keeps the shared IV constant untouched while v is updated block by block.
        int[] v = IV.clone();
        for (int n = 0; n < blocks; n++)
        {
            compress(v, msg, n * 64);
        }
        byte[] out = new byte[32];
        for (int i = 0; i < 8; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                out[4 * i + j] = (byte) (v[i] >>> (24 - 8 * j));
            }
        }
        return out;
    }

    private static void compress(int[] v, byte[] msg, int off)
    {
        int[] w = new int[68];
        int[] w1 = new int[64];
        for (int j = 0; j < 16; j++)
        {
            int i = off + 4 * j;
            w[j] = ((msg[i] & 0xff) << 24) | ((msg[i + 1] & 0xff) << 16) | ((msg[i + 2] & 0xff) << 8) | (msg[i + 3] & 0xff);
        }
        for (int j = 16; j < 68; j++)
        {
            // Expands the 16 input words to 68; w1 below pairs each word with the one four places
            // later to give 64 more.
            w[j] = p1(w[j - 16] ^ w[j - 9] ^ Integer.rotateLeft(w[j - 3], 15)) ^ Integer.rotateLeft(w[j - 13], 7) ^ w[j - 6];
        }
        for (int j = 0; j < 64; j++)
        {
            w1[j] = w[j] ^ w[j + 4];
        }
        int a = v[0], b = v[1], c = v[2], d = v[3], e = v[4], f = v[5], g = v[6], h = v[7];
        for (int j = 0; j < 64; j++)
        {
            // The round constant and the FF and GG functions switch at round 16; rotating by j %
            // 32 equals rotating by j, because Java already uses only the low 5 bits of the
            // distance.
            int t = j < 16 ? 0x79cc4519 : 0x7a879d8a;
            int ss1 = Integer.rotateLeft(Integer.rotateLeft(a, 12) + e + Integer.rotateLeft(t, j % 32), 7);
            int ss2 = ss1 ^ Integer.rotateLeft(a, 12);
            int ff = j < 16 ? a ^ b ^ c : (a & b) | (a & c) | (b & c);
            int gg = j < 16 ? e ^ f ^ g : (e & f) | (~e & g);
            int tt1 = ff + d + ss2 + w1[j];
            int tt2 = gg + h + ss1 + w[j];
            d = c;
            c = Integer.rotateLeft(b, 9);
            b = a;
            a = tt1;
            h = g;
            g = Integer.rotateLeft(f, 19);
            f = e;
            e = tt2 ^ Integer.rotateLeft(tt2, 9) ^ Integer.rotateLeft(tt2, 17);
        }
        // The new state is the old state XORed with the working variables, not added to them.
        v[0] ^= a;
        v[1] ^= b;
        v[2] ^= c;
        v[3] ^= d;
        v[4] ^= e;
        v[5] ^= f;
        v[6] ^= g;
        v[7] ^= h;
    }

    private static int p1(int x)
    {
        return x ^ Integer.rotateLeft(x, 15) ^ Integer.rotateLeft(x, 23);
    }
}
