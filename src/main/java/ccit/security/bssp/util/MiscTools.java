/*
 * Small byte helpers: checkPEM validates Base64/PEM text and removes its whitespace, while
 * readfile and writefile move whole files to and from byte arrays and report failure as null or
 * false rather than by exception.
 */
package ccit.security.bssp.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MiscTools 
{
	public static byte[] checkPEM(byte[] src)
	{
		String charset = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/+= \r\n-";
		// Each byte must be a Base64 character, space, CR, LF or '-'. Bytes above 0x7F are
		// negative in Java, so indexOf never finds them and the input is rejected. An empty array
		// passes and gives an empty array.
		for(int i=0;i<src.length;i++)
		{
			if(charset.indexOf(src[i]) == -1)
			{
				return null;
			}
			
		}
		StringBuffer sb = new StringBuffer(src.length);
		// Hyphens in header lines are kept and only whitespace is removed; for example "ab c\r\nd"
		// becomes "abcd".
		String text = new String(src);
		for(int i=0;i<text.length();i++)
		{
			// drop spaces and line breaks
			if(text.charAt(i)==' ' || text.charAt(i)=='\r' || text.charAt(i)=='\n')
			{
				
			}
			else
			{
				sb.append(text.charAt(i));
			}
		}
		return sb.toString().getBytes();
	}
	/**
	 * 从文件中读出内容,文件中的内容是密钥或者是其他什么固定的信你与信息。
	 * @param filename
	 * @return 文件内容，读取失败时为null
	 */
	public static byte[] readfile(String filename)
	{
		File keyfile = new File(filename);
		// File.length is 0 for a missing file; opening the stream then throws, and the method
		// returns null.
		byte[] keybuff = new byte[(int)keyfile.length()];
		FileInputStream keyindata=null;
		try
		{
			keyindata = new FileInputStream(keyfile);
			keyindata.read(keybuff);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			keybuff = null;
		}
		finally
		{
			try
			{
				if(keyindata != null)
				{
					keyindata.close();
				}
			}
			catch(IOException e1)
			{
				e1.printStackTrace();
			}
		}
		return keybuff;
	}
	/**
	 * 根据传入的一个filename，来创建这么一个文件，并将data中信息写入这个文件中
	 * @param filename 文件名
	 * @param data 需要记录的内容 
	 * @return 写入成功为true，失败为false
	 */
	public static boolean writefile(String filename,byte[] data)
	{
		File keyfile = new File(filename);
		FileOutputStream keyindata=null;
		try
		{
			keyindata = new FileOutputStream(keyfile);
			keyindata.write(data);
			keyindata.close();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			return false;
		}
		finally
		{
			// This close runs even after the close above succeeded, and any exception from it is
			// ignored, so the result depends only on the try block.
			try {
				keyindata.close();
			} catch (Exception e) {
			}
			
		}
		return true;
	}
}
