/*
 * Holds the same nine user status fields as a Parcelable, plus getJson to build a JSON string from
 * them and toString for a readable dump. writeToParcel puts the fields into a Parcel, and the
 * private constructor reads them back in the same order when CREATOR rebuilds the object.
 */
package com.drarorel.cpad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserStatusInfo implements Parcelable{
	private String userName;  
	private String userPassword;  
	private String userType;
	private String longitude;
	private String latitude;
	private String deviceSn;
	private String platform;
	private int autoLogin;//值为0——错误1——正确
	private String uid;
	
	public CheckUserStatusInfo(){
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
	 * Keys are capitalised, such as UserName and UID. A null String field is sent as the text
	 * "null"; autoLogin 0 is sent as the string "0", and any other value, such as 1, as a JSON
	 * number.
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
				// On failure only the stack trace is printed; the method still returns whatever
				// keys were added before the exception.
				e.printStackTrace();
			}
		return json.toString();		 
       
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(userName);
		out.writeString(userPassword);
		out.writeString(userType);
		out.writeString(longitude);
		out.writeString(latitude);
		out.writeString(deviceSn);
		out.writeString(platform);
		// The int goes eighth, between platform and uid, and the constructor reads it with readInt
		// at the same point; reading it any other way would misalign uid.
		out.writeInt(autoLogin);
		out.writeString(uid);
	}	
	
	//创建类的一个java.lang.Parcelable.Creator类型的实例，为静态变量CREATOR
    public static final Parcelable.Creator<CheckUserStatusInfo> CREATOR = new Parcelable.Creator<CheckUserStatusInfo>(){
		@Override
		public CheckUserStatusInfo createFromParcel(Parcel source) {
			return new CheckUserStatusInfo(source);
		}
		@Override
		public CheckUserStatusInfo[] newArray(int size) {
			return new CheckUserStatusInfo[size];
		}
    };
    
    /**
     * CREATOR calls this; it reads the values in exactly the order writeToParcel wrote them.
     */
    private CheckUserStatusInfo(Parcel in){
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

	/**
	 * Lists all nine fields in declaration order, userPassword included; a null field prints as
	 * null.
	 */
	@Override
	public String toString() {
		return "CheckUserStatusInfo [userName=" + userName + ", userPassword="
				+ userPassword + ", userType=" + userType + ", longitude="
				+ longitude + ", latitude=" + latitude + ", deviceSn="
				+ deviceSn + ", platform=" + platform + ", autoLogin="
				+ autoLogin + ", uid=" + uid + "]";
	}
}
