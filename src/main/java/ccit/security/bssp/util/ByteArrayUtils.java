package ccit.security.bssp.util;

/**
 * 字节数组查找与截取
 */
public class ByteArrayUtils {

	/**
	 * @return pattern 在 src 中第一次出现的位置，没有时为-1
	 */
	public static int indexOfBytes(byte[] src, byte[] pattern) {
		// An empty pattern matches at 0. A pattern longer than src returns -1 without comparing
		// anything.
		for (int i = 0; i + pattern.length <= src.length; i++) {
			int j = 0;
			while (j < pattern.length && src[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return src 从 start 开始的 length 个字节
	 */
	public static byte[] copyBytes(byte[] src, int start, int length) {
		byte[] ret = new byte[length];
		System.arraycopy(src, start, ret, 0, length);
		return ret;
	}
}
