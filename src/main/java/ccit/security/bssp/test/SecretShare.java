/*
 * Splits a secret string into overlapping, index-tagged pieces and packs them into 3 Base64
 * shares, any 2 of which rebuild it, or 5 shares, any 3 of which rebuild it, and joins shares back
 * into the secret. fenge cuts the string, tags each piece with "$" and its index, groups the
 * pieces per share and encodes each share. huifu decodes the shares, drops duplicate pieces and
 * puts them back in index order, so the two methods must agree on the "$" tag format.
 */
package ccit.security.bssp.test;

import java.util.HashSet;

import org.bouncycastle.util.encoders.Base64;

/**
 * 密钥字符串分拆成3份(任意2份可恢复)或5份(任意3份可恢复)
 */
public class SecretShare
{
	/**
	 * Splits the embedded sample string into five shares and prints each one.
	 */
	public static void main(String[] args)
	{
		String str = "MIILbZRSLTRHSKDXnrzUPWiiVP6BLCCydNu4iKR0UoPAIQtg+MelIjqG3O1UZ/xKhDrhoE"
			+ "/2nU+7ep0IWlPX6mK/CTrC0YqEG9HRdkdWVE8T0hjQ+lJr1nQebNJNYzcpnHZeDl2Y0yiH"
			+ "QiUtWMz8CQX8cT8s6r7JL18l8DOsEWWBLd8bCMV4fKTzirmQNEmOT81TJZj+c4FZlr1J6w"
			+ "sX+jzs9s+eb/NgW/999D8HID4n6DN8deiF4V5eaHbmJ0M9TpFDHMEuJ9zJNcjPa3CAzhPe"
			+ "0P7zlov7l0dOOf1WPP58rIgvp1S6dfnJp0ZNFgXhIrll4LR1rKafmcIhmcvK48Lwk08gT/"
			+ "sFzDXvilDPIISFGjNXYNQXUojWOGs6TkOjv+ctCbQQbtewL9ohjtCryOMqQ4EGTmjhgGFh"
			+ "NtDFouGEK7DuaxRLL/n1kIk/z5FbKZVAVQNcSlEhITI5MOHKQ8DNqZeAzN7vct9+xGiY9Y"
			+ "oc3jswTJN/McPshkUykimSKIS69orcQDbdes1fxc1OV4BAf0wqlJ/OxK0kVsJ0gTI+eI5z"
			+ "+WAnfxC1otTAJ9Uu4nNV6vBYyNp+e1wGfg/VEZ+AhHljYMVfpE43WabMm0Xo6JLi4pi/u+"
			+ "sYNY5wN/izSAa2R/yP2YVy/nO4PWMPd/y9Khf6BqiprOGiPrBuJ7mCVLJIjZsFFEZwrlwy"
			+ "YQ1TrR0xWjWETxICZMD8nId9TJWQPuhewdRjny8sB3NjOni4D5hm8DQBC66iIpfaoUMZ3R"
			+ "bjBpLuQDknRmqnkJqBiSNuhm6rljsAQTlcCRLyquN1YBNX5D0MqWEyHHEcZ0PVwAra2149"
			+ "pxl+XJIUEx+bV/luaD7lbMmI3lWcoE1QWpyjQ6cBrgVUwo6SJbVGKUwsWOEqcdxHAv+lfW"
			+ "dYZ9dCTj0hLkP2piLwI91TOk5IFfpZHMt7nIgGD2SXc39ce0LfnTR6Iuta3v/41kXNqNIZ"
			+ "KiM6tbTY5Nyw+nuZt3LmyMVKAIGOyT72dmGqvyKUtubVml3HRvWZIeFLtR5Y7QNkZPPHS9"
			+ "qYLFgspR2xzpBZRzDDKXoLj9EqdnvPTFIx/BJ8ZaYRrl/idUvJkHKiFNA/xpOHHNEXIdXnBM"
			+ "8jYw52sJ66JTUWjqA7c8gktSpolSPOhuprMGJDd3rBFSgMPmNASbHFJNINE6/SAYL2l+"
			+ "1m6vheSDGsAC8cU5N3XG7Qm7BIzneIE+sj3YJkwV6nYikEHnbNuSXEiwrhXKcZuExERk"
			+ "URA0HzSBeQmqQ8LodWjTVfjCbjYZaXkiIIbIRc9CUB+fX3iau9k0SSfT5Ng2VPEdIAG7"
			+ "Mwd8MM/PlaSWUpNXeMzdqv7EWGGUjdo/mNbuWiOSvrvfOVodxUNVVDlGsYPS+A3uCpWhVw"
			+ "kk7ytXsvUEecxJB8DdMJnHV6833eoJvWFanurw5GYC7o9AkpRXVBAoHFjqcr69a+3xLh4m"
			+ "dx9HuKKefiktu6W9+dNkrHTtwDob/XOwb3ePMgsxCScySXUhNROoUPC6AIMUythQm72gVV"
			+ "D0810e7Mo/jTGQyLk/7+Li6YmvImJUWtUOTS4fI/3RgM1p9nadQwxW==";
		String[] sss = fenge(5, str);
		for (String ss : sss)
		{
			System.out.println("fenge-" + ss);
		}
	}

	public static String[] fenge(int s, String baseKey)
	{
		if (!(s == 3 || s == 5))
		{
			return null;
		}
		String[] ss = null;
		int lenth = baseKey.length();
		// c is the number of pieces: 3 for three shares and 10 for five, one piece for each group
		// of shares that must hold it.
		int c = 0;
		if (s == 3)
		{
			c = 3;
		}
		if (s == 5)
		{
			c = 10;
		}
		if (lenth < c)
		{
			return null;
		}
		// Each piece gets l characters and the last one also takes the remainder; e.g. 105
		// characters with c = 10 give l = 10, so pieces 0-8 have 10 characters and piece 9 has 15.
		int l = lenth / c;
		ss = new String[c];

		for (int i = 0; i < ss.length; i++)
		{
			if (i != ss.length - 1)
			{
				// The "$" plus a one-digit index lets huifu find and order the pieces, so the
				// secret must not contain "$".
				ss[i] = "$" + (i) + baseKey.substring(i * l, (i + 1) * l);
			}
			else
			{
				ss[i] = "$" + (i) + baseKey.substring(i * l);
			}

		}
		String[] keyss = new String[s];
		if (s == 5)
		{
			// Each piece sits in exactly three of the five shares, and any two shares miss only
			// the piece held by the other three, e.g. shares 0 and 1 lack piece 9. Three shares
			// therefore always cover all ten pieces, while two never do.
			keyss[0] = ss[0] + ss[1] + ss[2] + ss[3] + ss[4] + ss[5];
			keyss[1] = ss[0] + ss[1] + ss[2] + ss[6] + ss[7] + ss[8];
			keyss[2] = ss[0] + ss[3] + ss[4] + ss[6] + ss[7] + ss[9];
			keyss[3] = ss[1] + ss[3] + ss[5] + ss[6] + ss[8] + ss[9];
			keyss[4] = ss[2] + ss[4] + ss[5] + ss[7] + ss[8] + ss[9];
		}
		if (s == 3)
		{
			// Each piece is in two of the three shares, so any pair holds all three pieces.
			keyss[0] = ss[0] + ss[1];
			keyss[1] = ss[1] + ss[2];
			keyss[2] = ss[0] + ss[2];
		}
		for (int i = 0; i < keyss.length; i++)
		{
			// getBytes here and new String in huifu both use the platform default charset, so both
			// sides must run with the same one.
			keyss[i] = new String(Base64.encode(keyss[i].getBytes()));
		}
		return keyss;
	}

	public static String huifu(int s, String[] baseKeys)
	{
		String[] ss = null;
		if (s == 5)
		{
			ss = new String[10];
		}
		if (s == 3)
		{
			ss = new String[3];
		}
		// The set removes pieces repeated across shares. Splitting on "$" also yields an empty
		// first element, which the loop below skips.
		HashSet<String> hs = new HashSet<String>();
		for (String str : baseKeys)
		{
			String data = new String(Base64.decode(str.getBytes()));
			for (String ds : data.split("\\$"))
			{
				hs.add(ds);
			}
		}
		for (String str : hs)
		{
			if (str == null || "".equals(str.trim()))
			{
				continue;
			}
			// The first character is the piece index (0-9) and the rest is the piece text, so each
			// piece lands in its slot whatever order the set iterates in.
			ss[Integer.parseInt(str.substring(0, 1))] = str.substring(1);
		}
		String ssss = "";
		// Joining the slots in index order rebuilds the original string.
		for (String ds : ss)
		{
			ssss += ds;
		}
		return ssss;
	}
}
