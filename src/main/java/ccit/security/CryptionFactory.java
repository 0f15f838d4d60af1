/*
 * Keeps the chosen device in one static field shared by every caller in the JVM, so the order is
 * invoke once, then any number of getInstance calls, then release and restfactory. invoke records
 * the name only after that implementation's init returns; if init throws or the name is unknown,
 * the earlier choice stays.
 */
package ccit.security;

/**
 * 按设备名选择密码运算实现："SOFT" 为软件实现 SoftCryption，"MACHINE" 为加密机 MachineCryption，
 * "P11MACHINE" 为 P11 加密机 P11MachineCryption；未选择设备时 getInstance() 给出 SoftCryption。
 * invoke 时调用所选实现的 init()，release() 时调用其 release()。
 */
public class CryptionFactory
{
	private static String device = null;

	public static void invoke(String device) throws Exception
	{
		if ("SOFT".equals(device))
			SoftCryption.init();
		else if ("MACHINE".equals(device))
			MachineCryption.init();
		else if ("P11MACHINE".equals(device))
			P11MachineCryption.init();
		else
			throw new CryptionException(2006, "unknown device " + device);
		CryptionFactory.device = device;
	}

	public static CryptionInterface getInstance() throws Exception
	{
		if ("MACHINE".equals(device))
			return new MachineCryption();
		if ("P11MACHINE".equals(device))
			return new P11MachineCryption();
		// Any other value, including null, falls back to SoftCryption; every call builds a new
		// object.
		return new SoftCryption();
	}

	/**
	 * release leaves the device set, so getInstance keeps returning that kind until restfactory
	 * clears it.
	 */
	public static void release() throws Exception
	{
		if ("SOFT".equals(device))
			SoftCryption.release();
		else if ("MACHINE".equals(device))
			MachineCryption.release();
		else if ("P11MACHINE".equals(device))
			P11MachineCryption.release();
	}

	/**
	 * 清除设备选择
	 */
	public static void restfactory()
	{
		device = null;
	}
}
