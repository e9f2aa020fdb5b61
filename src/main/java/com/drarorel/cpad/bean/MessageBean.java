package com.drarorel.cpad.bean;

import java.io.Serializable;

/**
 * A stored push message, one row of the pushmesage table (columns map 1:1). isread holds the text
 * "true" or "false"; modifytime is a millisecond timestamp. Passed in Intents as a Serializable
 * "MessageBean" extra, so it must not also be Parcelable.
 */
public class MessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username;
	private String type;
	private String code;
	private String title;
	private String subtype;
	private String year;
	private String period;
	private String day;
	private String isread;
	private long modifytime;

	public MessageBean() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public long getModifytime() {
		return modifytime;
	}

	public void setModifytime(long modifytime) {
		this.modifytime = modifytime;
	}
}
