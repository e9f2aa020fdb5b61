package com.drarorel.cpad.bean;

import java.io.Serializable;

/**
 * One related paper from the Content[i].List[j] items of a relation answer (keys Type, Code,
 * Title, Name, Period; Subject is kept as liteSourceCode, a ";"-separated list of subject codes).
 * Passed in a Bundle as the Serializable "searchinfo".
 */
public class RelateSubLiteture implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type;
	private String code;
	private String title;
	private String name;
	private String period;
	private String liteSourceCode;

	public RelateSubLiteture() {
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getLiteSourceCode() {
		return liteSourceCode;
	}

	public void setLiteSourceCode(String liteSourceCode) {
		this.liteSourceCode = liteSourceCode;
	}
}
