/*
 * Generates random strings of a given length from one shared SecureRandom through commons-lang
 * RandomStringUtils, in four character sets. Each entry point first rejects lengths of zero or
 * less.
 */
package ccit.security.bssp.util;

import ccit.security.bssp.ex.CCITSecurityException;

import java.security.SecureRandom;

import org.apache.commons.lang.RandomStringUtils;

public class RandomTool {
	// cryptographically strong source for the generated strings
	private static final SecureRandom RANDOM=new SecureRandom();

	public static String generateRandomAscii(int randLen) throws CCITSecurityException{
		  RandomTool.checkLength(randLen);
	      // Start 32 and exclusive end 127 give printable ASCII codes 32 to 126, space included.
	      String ret=RandomStringUtils.random(randLen, 32, 127, false, false, null, RANDOM);
	      return ret;
	}
	public static String generateRandomNumeric(int randLen) throws CCITSecurityException{
        RandomTool.checkLength(randLen);
        // Start and end of 0 let the library choose its default range. The letters and numbers
        // flags then filter it, here to digits only.
        String ret=RandomStringUtils.random(randLen, 0, 0, false, true, null, RANDOM);
        return ret;
	}
	public static String generateRandomAlphabetic(int randLen) throws CCITSecurityException{
        RandomTool.checkLength(randLen);
        String ret=RandomStringUtils.random(randLen, 0, 0, true, false, null, RANDOM);
        return ret;
	}
	public static String generateRandomAlphanumeric(int randLen) throws CCITSecurityException{
        RandomTool.checkLength(randLen);
        String ret=RandomStringUtils.random(randLen, 0, 0, true, true, null, RANDOM);
        return ret;
	}
	
	private static void checkLength(int randLen)throws CCITSecurityException{
		if(randLen<=0){
			throw new CCITSecurityException("Random Length must be bigger than 0!");
		}
	}
}
