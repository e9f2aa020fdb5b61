/*
 * Stand-in for the CNKI recharge client (com.drarorel.cnkipayservice.RechargeInfo): what a recharge
 * order asks for. The stand-in service never reads it.
 */
package com.drarorel.cnkipayservice;

public class RechargeInfo {

	private String mCardNumber;
	private String mCardPassword;
	private String mMobilePhoneNumber;
	private String mProductAmount;
	private String mProductCode;
	private String mProductName;
	private CnkiRechargeMethod mRechargeMethod;

	public void setCardNumber(String cardNumber) {
		mCardNumber = cardNumber;
	}

	public void setCardPassword(String cardPassword) {
		mCardPassword = cardPassword;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		mMobilePhoneNumber = mobilePhoneNumber;
	}

	/** Amount in yuan as text, e.g. "50.0"; "-1" when the card decides. */
	public void setProductAmount(String productAmount) {
		mProductAmount = productAmount;
	}

	public void setProductCode(String productCode) {
		mProductCode = productCode;
	}

	public void setProductName(String productName) {
		mProductName = productName;
	}

	public void setRechargeMethod(CnkiRechargeMethod rechargeMethod) {
		mRechargeMethod = rechargeMethod;
	}
}
