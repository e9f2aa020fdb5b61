/*
 * Carries a user's login and device status fields and gives two outward forms: a JSON string from
 * getJson and an Android Parcel form through writeToParcel and CREATOR. The Parcel write and read
 * follow one fixed order, so a Parcel written by one instance rebuilds the same nine values in the
 * copy.
 */
package com.drarorel.cpad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserStatusEntity implements Parcelable{
	private String userName;  
	private String userPassword;  
	private String userType;
	private String longitude;
	private String latitude;
	private String deviceSn;
	private String platform;
	/**
	 * autoLogin is the only int field; it is written with writeInt and read with readInt, and
	 * getJson emits it as a string or a number depending on its value.
	 */
	private int autoLogin;
	private String uid;
	
	public CheckUserStatusEntity(){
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

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public int getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(int autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * A null String field becomes the four-character text "null", not a JSON null, so the receiver
	 * sees "UserName":"null". autoLogin 0 goes in as the string "0", while any other value goes in
	 * as a number, so 1 gives "AutoLogin":1.
	 */
	public String getJson(){
		JSONObject json = null;
			try {
				json = new JSONObject();
				json.put("UserName", userName == null ? "null" : userName);
				json.put("UserPassword", userPassword == null ? "null" : userPassword);
				json.put("UserType", userType == null ? "null" : userType);
				json.put("Longitude", longitude == null ? "null" : longitude);
				json.put("Latitude", latitude == null ? "null" : latitude);
				json.put("DeviceSn", deviceSn == null ? "null" : deviceSn);
				json.put("Platform", platform == null ? "null" : platform);
				json.put("AutoLogin", autoLogin == 0 ? "0" : Integer.valueOf(autoLogin));
				json.put("UID", uid == null ? "null" : uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// json is assigned before any put, so if a put throws JSONException the partly filled
		// object is still returned as text.
		return json.toString();		 
        
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Seven strings, one int, then uid: this order must match the reads in the private Parcel
	 * constructor, since adding or moving a field in one place but not the other shifts every
	 * later value.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(userName);
		out.writeString(userPassword);
		out.writeString(userType);
		out.writeString(longitude);
		out.writeString(latitude);
		out.writeString(deviceSn);
		out.writeString(platform);
		out.writeInt(autoLogin);
		out.writeString(uid);
	}	
	
	//创建类的一个java.lang.Parcelable.Creator类型的实例，为静态变量CREATOR，所有实现了Parcelable接口的类都需要,用来实现从序列化后的形态中创建原始对象。
    public static final Parcelable.Creator<CheckUserStatusEntity> CREATOR = new Parcelable.Creator<CheckUserStatusEntity>(){
		@Override
		public CheckUserStatusEntity createFromParcel(Parcel source) {
			return new CheckUserStatusEntity(source);
		}

		@Override
		public CheckUserStatusEntity[] newArray(int size) {
			return new CheckUserStatusEntity[size];
		}
    };
    
    private CheckUserStatusEntity(Parcel in){
    	userName = in.readString();
    	userPassword = in.readString();
    	userType = in.readString();
    	longitude = in.readString();
    	latitude = in.readString();
    	deviceSn = in.readString();
    	platform = in.readString();
    	autoLogin = in.readInt();
    	uid = in.readString();
    }
}
