/*
 * Stand-in for the CNKI recharge client (com.drarorel.cnkipayservice.ErrorMessageEntity): the
 * answer carried in Message.obj. Every getter answers non-null text.
 */
package com.drarorel.cnkipayservice;

public class ErrorMessageEntity {

	private final String mErrorCode;
	private final String mErrorMessage;
	private final String mTradeNumber;

	ErrorMessageEntity(String errorCode, String errorMessage, String tradeNumber) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
		mTradeNumber = tradeNumber == null ? "" : tradeNumber;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public String getTradeNumber() {
		return mTradeNumber;
	}

	/** WeChat order fields: never set, as no order is ever created. */
	public String getPrepayid() {
		return "";
	}

	public String getNoncestr() {
		return "";
	}

	public String getTimestamp() {
		return "";
	}

	public String getSign() {
		return "";
	}

	@Override
	public String toString() {
		return "ErrorMessageEntity [errorCode=" + mErrorCode + ", errorMessage=" + mErrorMessage
				+ ", tradeNumber=" + mTradeNumber + "]";
	}
}
