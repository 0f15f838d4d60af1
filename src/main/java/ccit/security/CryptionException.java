/*
 * Checked exception carrying a numeric error code beside its message, such as 2006 from
 * CryptionFactory for an unknown device name.
 */
package ccit.security;

/*
 * Cryption error
 */
public class CryptionException extends Exception{
	private int errorcode;

	public CryptionException(int errorcode, String msg) {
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
