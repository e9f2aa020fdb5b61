/*
 * Carries the four login fields and turns them into one JSON string with getJson. Only name and
 * password can be read back; type and platform are write-only and reach the server only through
 * getJson.
 */
package com.drarorel.cpad.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login form, posted as "UserInfo". getJson uses the keys of CheckUserStatusEntity.getJson.
 */
public class LoginEntity {
	private String userName;
	private String userPassword;
	private String userType;
	private String platform;

	public LoginEntity() {
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/** A null value goes out as the text "null", as in CheckUserStatusEntity. */
	public String getJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("UserName", userName == null ? "null" : userName);
			json.put("UserPassword", userPassword == null ? "null" : userPassword);
			json.put("UserType", userType == null ? "null" : userType);
			json.put("Platform", platform == null ? "null" : platform);
		} catch (JSONException e) {
			// On a JSONException the trace is printed and the keys put so far are still returned.
			e.printStackTrace();
		}
		return json.toString();
	}
}
