package com.drarorel.cpad.bean;

/**
 * A subscription sent to the server as fastjson (form field "issue"). fastjson writes the public
 * getters, so the keys are "username", "subjectcode" and "subjectname", the same keys
 * CourseSubSynchoService reads back from the sync answer.
 */
public class LiteraIssueBean {
	private String username;
	private String subjectcode;
	private String subjectname;

	public LiteraIssueBean() {
	}

	public LiteraIssueBean(String username, String subjectcode, String subjectname) {
		this.username = username;
		this.subjectcode = subjectcode;
		this.subjectname = subjectname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSubjectcode() {
		return subjectcode;
	}

	public void setSubjectcode(String subjectcode) {
		this.subjectcode = subjectcode;
	}

	public String getSubjectname() {
		return subjectname;
	}

	public void setSubjectname(String subjectname) {
		this.subjectname = subjectname;
	}
}
