/*
 * Checked exception that wraps a cause and keeps its own message, read with getErrorMsg; the
 * inherited message comes from the cause.
 */
package com.elririo.common.news.exception;

public class InfarmedServiceException extends Exception {

	private static final long serialVersionUID = -4011048472333356290L;
	
	private String errorMsg;

	public InfarmedServiceException(String errorMsg, Throwable cause) {
		super(cause);
		this.setErrorMsg(errorMsg);		
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
