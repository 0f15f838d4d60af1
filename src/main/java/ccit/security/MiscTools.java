/*
 * Gives byte-level helpers: checkPEM says whether input is Base64 text and strips its whitespace,
 * and readfile and writefile move a whole file into or out of a byte array, signalling failure
 * with null or false.
 */
package ccit.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MiscTools {

	public static byte[] checkPEM(byte[] src) {
		                // Any other byte makes the input count as raw and returns null; bytes with
		                // the high bit set are negative, match no character and also return null.
		                String charset="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/+= \r\n";
                        for(int i=0;i<src.length;i++){
                            	if(charset.indexOf(src[i])==-1)
                            		           return null;
                        }
                        // For example "QUJD\r\nRA==" becomes "QUJDRA=="; an empty array passes the
                        // check and comes back empty, not null.
                        StringBuffer sb=new StringBuffer(src.length);
                        String text=new String(src);
                        for(int i=0;i<text.length();i++){
                              if(text.charAt(i)==' '||text.charAt(i)=='\r'||text.charAt(i)=='\n')
                                      	                 continue;
                              sb.append(text.charAt(i));
                        }
                       return sb.toString().getBytes();  
 }


public static byte[] readfile(String filename){

		File keyfile = new File(filename);
		long len = keyfile.length();
		// The buffer is sized from the file's length before the file is opened.
		byte[] keybuff = new byte[(int) len];

		 FileInputStream keyindata=null;
		
		try {
			 keyindata = new FileInputStream(keyfile);
			 keyindata.read(keybuff);
			 keyindata.close();
        } catch (Exception e2) {
			e2.printStackTrace();
			 keybuff=null;
		} finally{
		try {
			// Runs after success too; any failure here is ignored, including a stream that never
			// opened.
			keyindata.close();
		} catch (Exception e) {
	       
	      }
		}
		return keybuff;
	}
  
	// returns false when the file cannot be written
	public static boolean writefile(String filename,byte[] data){
		File keyfile = new File(filename);
			FileOutputStream keyindata=null;
		try {
			keyindata = new FileOutputStream(keyfile);
			keyindata.write(data);
			keyindata.close();
		} catch (Exception e2) {
				 e2.printStackTrace();
				 return false;
		}  finally{
			try {
				keyindata.close();
			} catch (Exception e) {
		       
		      }
			}
		return true;
	}  

}
