package com.drarorel.cpad.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form, posted as "Register". getJson uses the keys of CheckUserStatusEntity.getJson;
 * captcha and telephone are set by phone sign-up only.
 */
public class RegisterInfoentity {
	private String userName;
	private String userPassword;
	private String userType;
	private String platform;
	private String captcha;
	private String deviceSn;
	private String telephone;

	public RegisterInfoentity() {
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

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	/** A null value goes out as the text "null", as in CheckUserStatusEntity. */
	public String getJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("UserName", userName == null ? "null" : userName);
			json.put("UserPassword", userPassword == null ? "null" : userPassword);
			json.put("UserType", userType == null ? "null" : userType);
			json.put("Platform", platform == null ? "null" : platform);
			json.put("DeviceSn", deviceSn == null ? "null" : deviceSn);
			// Left out when unset: the server tells a phone sign-up by its Captcha key.
			if (captcha != null) {
				json.put("Captcha", captcha);
				json.put("Telephone", telephone == null ? "null" : telephone);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
