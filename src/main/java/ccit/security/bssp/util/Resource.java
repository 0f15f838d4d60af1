/*
 * Holds key names for the "config" resource bundle and reads a value by key. Each call looks the
 * bundle up again, and a missing key throws MissingResourceException.
 */
package ccit.security.bssp.util;

import java.util.ResourceBundle;

public class Resource {
	public static String WARMTIME="warntime";
	public static String CAERT="cacert";
	public static String CHECKCRL="checkcrl";
	public static String CRLPATH="CRLPATH";
	public static String CERTCHAIN="certchain";
	public static String getValue(String name) {
		ResourceBundle bundle =ResourceBundle.getBundle("config");
		return bundle.getString(name);
	}
}
