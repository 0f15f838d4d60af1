/*
 * Checked exception that holds an integer error code next to an optional message; getErrorcode
 * returns the code.
 */
package ccit.security;

/*
 * PKCS12 error
 */
public class PKCS12Exception extends Exception{

	private int errorcode;

	public PKCS12Exception(int errorcode) {
		this.errorcode = errorcode;
	}

	public PKCS12Exception(int errorcode, String msg) {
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
