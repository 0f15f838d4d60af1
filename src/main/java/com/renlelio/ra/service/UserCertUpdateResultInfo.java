/*
 * Holds the outcome of a user certificate update: a numeric result code with an error message, the
 * signing and encryption certificates, the encryption private key, a transaction code and a
 * single-or-dual certificate flag, all as strings or ints kept in plain fields behind getters and
 * setters, and is Serializable.
 */
package com.renlelio.ra.service;

import java.io.Serializable;

public class UserCertUpdateResultInfo implements Serializable {

	/**
	 * The codes are not contiguous: 1, 5 and 6 are unused here, and the unknown-error code 4 sits
	 * between the null-input codes.
	 */
	public static final int UPDATE_SUCCESS = 0; //更新成功
	public static final int UPDATE_EXCEPTION = 4; //未知错误
	public static final int UPDATE_CERTSN_NULL = 2; //证书序列号为空
	public static final int UPDATE_PUBKEY_NULL = 3; //公钥信息为空
	
	public static final int UPDATE_TRANSACTIONID_NULL = 10; //交易码为空
	public static final int UPDATE_CERT_NOTEXSIT = 7; //证书不存在
	public static final int UPDATE_CERT_ALREADYREVOKE = 8; //证书已吊销
	public static final int UPDATE_CERT_NULL = 9; //没有证书
	
	
	/**
	 * If setResult is never called this stays 0, which equals UPDATE_SUCCESS.
	 */
	private int result;
	private String errorMsg;
	//签名证书
	private String signCert;
	//加密证书
	private String encCert;
	//加密证书私钥
	private String encPriCert;	
	//交易码
	private String transctioncode;
	//双证书/单证书
	private int singleCert;
	
	public String getEncCert() {
		return encCert;
	}
	
	public void setEncCert(String encCert) {
		this.encCert = encCert;
	}
	
	public String getEncPriCert() {
		return encPriCert;
	}
	
	public void setEncPriCert(String encPriCert) {
		this.encPriCert = encPriCert;
	}
	
	public String getErrorMsg() {
		return errorMsg;
	}
	
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	
	public int getResult() {
		return result;
	}
	
	public void setResult(int result) {
		this.result = result;
	}
	
	public String getSignCert() {
		return signCert;
	}
	
	public void setSignCert(String signCert) {
		this.signCert = signCert;
	}

	public int getSingleCert() {
		return singleCert;
	}

	public void setSingleCert(int singleCert) {
		this.singleCert = singleCert;
	}

	public String getTransctioncode() {
		return transctioncode;
	}

	public void setTransctioncode(String transctioncode) {
		this.transctioncode = transctioncode;
	}
	
	
	
}
