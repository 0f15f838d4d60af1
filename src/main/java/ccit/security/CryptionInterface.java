/*
 * Abstract contract shared by the software and hardware-module implementations that
 * CryptionFactory hands out, so callers can switch devices without changing their calls. Each
 * operation names its algorithm as a string and takes a KeyData for the key. The in-memory methods
 * work on byte arrays and return results. The BigFile methods take file paths instead, and their
 * encrypt, decrypt, envelop and open forms write to an output file rather than returning bytes.
 */
package ccit.security;

import ccit.security.key.KeyData;

/**
 * 密码运算接口：软件实现(SoftCryption)与加密机实现(MachineCryption、P11MachineCryption)的共同基类，
 * 由 CryptionFactory 按设备选择
 */
public abstract class CryptionInterface
{
	public abstract byte[] encrypt(String alg, KeyData key, byte[] input) throws Exception;

	public abstract byte[] decrypt(String alg, KeyData key, byte[] input) throws Exception;

	public abstract byte[] sign(String alg, KeyData key, byte[] signdata, boolean pem) throws Exception;

	public abstract boolean verify(String alg, KeyData key, byte[] signdata, byte[] output) throws Exception;

	public abstract byte[] envelop(String alg, KeyData key, byte[] inputdata, boolean pem) throws Exception;

	public abstract byte[] open(String alg, KeyData key, byte[] output) throws Exception;

	public abstract void generateKey(KeyData key) throws Exception;

	public abstract byte[] BigFileSign(String algorithm, String filename, KeyData key, boolean pem) throws Exception;

	public abstract boolean BigFileVerify(String algorithm, String filename, KeyData key, byte[] signdata) throws Exception;

	public abstract void BigFileEncrypt(String algorithm, String inFile, String outFile, KeyData key) throws Exception;

	public abstract void BigFileDecrypt(String algorithm, String inFile, String outFile, KeyData key) throws Exception;

	public abstract void BigFileEnvelop(String alg, String inFile, String outFile, KeyData key) throws Exception;

	public abstract void BigFileOpen(String alg, String inFile, String outFile, KeyData key) throws Exception;
}
