package com.drarorel.cpad.bean;

/**
 * A push message as parsed from the XG custom content by MsgType.parseMsg2Sub. The code means a
 * journal pykm (type P), a subject code (G), a paper file code (J) or a URL (S).
 */
public class PushMessgeBean {
	private String username;
	private String type;
	private String code;
	private String title;
	private String subtype;
	private String year;
	private String period;
	private String day;

	public PushMessgeBean() {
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
}
