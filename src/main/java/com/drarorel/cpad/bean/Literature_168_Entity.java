package com.drarorel.cpad.bean;

/**
 * One row of cnki.sqlite cjfd_cls (the 168 subject categories). Grade 1 rows are the top subjects;
 * children have parent = the parent's code.
 */
public class Literature_168_Entity {
	private int id;
	private String code;
	private String name;
	private String parent;
	private int grade;
	private int subcount;
	private int cjfdcount;

	public Literature_168_Entity() {
	}

	public void setId(int id) {
		this.id = id;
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

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setSubcount(int subcount) {
		this.subcount = subcount;
	}

	public void setCjfdcount(int cjfdcount) {
		this.cjfdcount = cjfdcount;
	}
}
