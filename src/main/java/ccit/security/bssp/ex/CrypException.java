/*
 * Checked exception with an error code; the cause-taking constructor leaves the code at 0.
 */
package ccit.security.bssp.ex;

/**
 * 密码运算异常，带错误码
 */
public class CrypException extends Exception {

	private int errorCode;

	public CrypException(int code, String message) {
		super(message);
		this.errorCode = code;
	}

	public CrypException(String message, Throwable cause) {
		super(message, cause);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
