/*
 * Stand-in for the CNKI recharge client (com.drarorel.cnkipayservice.AccountEntity): the account a
 * recharge is for.
 */
package com.drarorel.cnkipayservice;

public class AccountEntity {

	private final String mLoginUid;
	private final String mUserName;
	private final String mPassword;

	public AccountEntity(String loginUid, String userName, String password) {
		mLoginUid = loginUid;
		mUserName = userName;
		mPassword = password;
	}

	public String getUserName() {
		return mUserName;
	}
}
