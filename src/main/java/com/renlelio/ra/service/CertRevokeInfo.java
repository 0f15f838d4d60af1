package com.renlelio.ra.service;

import java.io.Serializable;

/**
 * 
 * 证书吊销信息（吊销）
 * 
 *
 */
public class CertRevokeInfo implements Serializable {
	
	/**
	 * Reason codes are distinct powers of two, 256 through 32768, so each sets one bit and they
	 * could be OR-ed together; revokeReason below is a String, so callers convert.
	 */
	public static final int REVOKE_REASON_REMOVE_FROM_CRL = 256;	// 从 CRL 中移除
	public static final int REVOKE_REASON_SUSPEND = 512;		// 证书暂停
	public static final int REVOKE_REASON_OPER_CANCEL = 1024;	// 操作员取消
	public static final int REVOKE_REASON_DELAY = 2048;		// 延期处理
	public static final int REVOKE_REASON_RELATION_CHANGE = 4096;	// 隶属关系改变
	public static final int REVOKE_REASON_CA_LEAK = 8192;		// CA 泄密
	public static final int REVOKE_REASON_PK_LEAK = 16384;	// 私钥泄密
	public static final int REVOKE_REASON_UNKOWN = 32768;		//未知

	/**
	 * Serial number of the certificate to revoke, kept as a String.
	 */
	private String certSN;
	
	/**
	 * Held as text, not int; nothing here checks it against the REVOKE_REASON_* values.
	 */
	private String revokeReason;

	/**
	 * @return the certSN
	 */
	public String getCertSN() {
		return certSN;
	}

	/**
	 * @return the revokeReason
	 */
	public String getRevokeReason() {
		return revokeReason;
	}

	/**
	 * @param certSN the certSN to set
	 */
	public void setCertSN(String certSN) {
		this.certSN = certSN;
	}

	/**
	 * @param revokeReason the revokeReason to set
	 */
	public void setRevokeReason(String revokeReason) {
		this.revokeReason = revokeReason;
	}
	

}
