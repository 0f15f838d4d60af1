/*
 * Checked exception that carries an integer error code, with an optional message, readable through
 * getErrorcode.
 */
package ccit.security;

/*
 * PKCS10 error
 */
public class PKCS10Exception extends Exception{
	private int errorcode;

	public PKCS10Exception(int errorcode) {
		this.errorcode = errorcode;
	}

	public PKCS10Exception(int errorcode, String msg) {
		super(msg);
		this.errorcode = errorcode;
	}

	/**
	 * @return the errorcode
	 */
	public int getErrorcode() {
		return errorcode;
	}

}
