/*
 * Host and port pair, fixed by the constructor; no method changes either value afterwards.
 */
package ccit.security;

/**
 * 加密服务器的地址，ServerProc 按此连接
 */
public class ConfigFile
{
	private String host;
	private int port;

	public ConfigFile(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}
}
