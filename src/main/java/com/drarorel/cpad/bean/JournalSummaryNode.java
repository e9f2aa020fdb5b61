/*
 * Plain holder for one group entry's six text fields, with a getter and setter for each. Nothing
 * is checked or converted, so a key the answer lacks leaves its field null.
 */
package com.drarorel.cpad.bean;

/**
 * One entry of a journal-summary group (keys Type, Code, Title, Name, Period, Subject of the
 * answer's Content[i].List[j]).
 */
public class JournalSummaryNode {
	private String type;
	private String code;
	private String title;
	private String name;
	private String period;
	private String subject;

	public JournalSummaryNode() {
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

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
