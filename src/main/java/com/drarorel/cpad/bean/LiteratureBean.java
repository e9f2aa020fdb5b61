package com.drarorel.cpad.bean;

import java.io.Serializable;

/**
 * One subject-library subscription (username, code, name). Passed in Intents as a Serializable
 * "literature" extra, so it must not also be Parcelable. The name "AddSubscription" marks the
 * grid's add cell and "none" a blank cell.
 */
public class LiteratureBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username;
	private String code;
	private String name;

	public LiteratureBean() {
	}

	/** The only 3-argument constructor: callers pass null literals. */
	public LiteratureBean(String username, String code, String name) {
		this.username = username;
		this.code = code;
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
