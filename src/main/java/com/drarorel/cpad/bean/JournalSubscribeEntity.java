package com.drarorel.cpad.bean;

import java.io.Serializable;

/**
 * One subscribable subject or magazine category (cjfd_cls or magazine row). The counts and grade
 * are kept as text; magazine rows carry only code, name, grade and parent. Passed in Intents as a
 * Serializable "JournalSubscribeEntity" extra.
 */
public class JournalSubscribeEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String name;
	private String grade;
	private String parent;
	private String subcount;
	private String cjfdcount;

	public JournalSubscribeEntity() {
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

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setSubcount(String subcount) {
		this.subcount = subcount;
	}

	public void setCjfdcount(String cjfdcount) {
		this.cjfdcount = cjfdcount;
	}
}
