/*
 * Each constant is one arc below 1.2.840.113549.3.7, numbered 1 to 3, built once when the class
 * loads so every caller shares the same instances.
 */
package ccit.security.bssp.common;

import org.bouncycastle.asn1.DERObjectIdentifier;

/**
 * PKCS#7信封中对称算法的标识。des-EDE3-CBC 使用 PKCS#1 定义的标准OID(1.2.840.113549.3.7)，
 * 其余三种模式没有标准OID，这里在其下各取一个子标识，只在本库的信封编解码之间使用。
 */
public class TypeConstant {

	public static final DERObjectIdentifier des_EDE3_CBC_NoPadding = new DERObjectIdentifier("1.2.840.113549.3.7.1");

	public static final DERObjectIdentifier des_EDE3_ECB_PKCS5Padding = new DERObjectIdentifier("1.2.840.113549.3.7.2");

	public static final DERObjectIdentifier des_EDE3_ECB_NoPadding = new DERObjectIdentifier("1.2.840.113549.3.7.3");
}
