/*
 * Holds the outcome of a certificate revocation as a numeric result code and an optional error
 * message, set and read through plain accessors, and is Serializable.
 */
package com.renlelio.ra.service;

import java.io.Serializable;

/**
 * 证书吊销结果类
 */
public class CertRevokeResultInfo implements Serializable {
	
	public static final int RESULT_SUCCESS = 0; 			//吊销成功
	public static final int RESULT_FAILURE_CERT_NOT_EXIST = 1;		//证书不存在
	public static final int RESULT_FAILURE_APPLY_DUPLICATE = 2;		//申请重复
	public static final int RESULT_FAILURE_REVOKE_REASON_NOT_EXIST = 3;	//吊销原因不存在
	public static final int RESULT_FAILURE_REASON_UNKOWN = 4;		//未知原因
	public static final int RESULT_FAILURE_CERT_CANCEL = 5;		//已注销证书
	
	/**
	 * Nothing checks this value against the RESULT_ constants; if setResult is never called it
	 * stays 0, which equals RESULT_SUCCESS.
	 */
	private int result;
	private String errorMsg;
	
	public void setResult(int result)
	{
		this.result = result;
	}
	
	public void setErrorMsg(String errorMsg)
	{
		this.errorMsg = errorMsg;
	}
	
	public int getResult()
	{
		return result;
	}
	
	public String getErrorMsg()
	{
		return errorMsg;
	}
	
}
