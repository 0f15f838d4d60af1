/*
 * Checked exception with a message and, optionally, the underlying cause.
 */
package ccit.security.bssp.ex;

/**
 * 安全工具类异常
 */
public class CCITSecurityException extends Exception {

	public CCITSecurityException(String message) {
		super(message);
	}

	public CCITSecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
