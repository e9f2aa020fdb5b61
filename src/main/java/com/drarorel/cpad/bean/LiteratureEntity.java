/*
 * Serializable record of one literature item: its title, its code, and permission data for the
 * current user. That data covers a validity window, an out-of-date flag and a paid flag. It only
 * stores values, built through a no-arg, name-only or full constructor, and toString prints every
 * field. isOutDate and ispay are Integer objects rather than int, so they can hold null.
 */
package com.drarorel.cpad.bean;

import java.io.Serializable;

/************************************************************************
 * 说明 ：文献实体类。
 ************************************************************************/
public class LiteratureEntity implements Serializable{

	/**
	 * 1l is the long literal 1. Like any serialVersionUID, it must match between the writer and
	 * the reader of a serialized instance.
	 */
	private static final long serialVersionUID = 1l;
	
	/**
	 * 文献题目
	 */
	private String name;
	/**
	 * 标识
	 */
	private String code;
	/**
	 * 所属机构
	 */
	private String subSubjects;
	/**
	 * 权限
	 */
	private String permissionInfo;
	/**
	 * 开始有效使用时间
	 */
	private String startTime;
	/**
	 * 结束有效使用时间
	 */
	private String endTime;
	/**
	 * 是否在有效期内
	 */
	private Integer isOutDate;
	/**
	 * 当前用户名
	 */
	private String uname;
	/**
	 * 是否独立付费 （付费为1，非付费为0，若等于null出错）
	 */
	private Integer ispay = 0;
	
	/**
	 * Leaves every field null except ispay, which starts at 0 from its initializer.
	 */
	public LiteratureEntity(){
	}
	
	/**
	 * Sets only name; ispay still starts at 0 and everything else is null.
	 */
	public LiteratureEntity(String name) {
		super();
		this.name = name;
	}

	/**
	 * ispay is taken exactly as passed, so a null argument replaces the 0 default with null.
	 */
	public LiteratureEntity(String name, String code, String subSubjects,
			String permissionInfo, String startTime, String endTime,
			Integer isOutDate, String uname, Integer ispay) {
		super();
		this.name = name;
		this.code = code;
		this.subSubjects = subSubjects;
		this.permissionInfo = permissionInfo;
		this.startTime = startTime;
		this.endTime = endTime;
		this.isOutDate = isOutDate;
		this.uname = uname;
		this.ispay = ispay;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getSubSubjects() {
		return subSubjects;
	}
	public void setSubSubjects(String subSubjects) {
		this.subSubjects = subSubjects;
	}
	public String getPermissionInfo() {
		return permissionInfo;
	}
	public void setPermissionInfo(String permissionInfo) {
		this.permissionInfo = permissionInfo;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	/**
	 * May return null, because isOutDate has no default. Unboxing it into an int then throws
	 * NullPointerException.
	 */
	public Integer getIsOutDate() {
		return isOutDate;
	}
	public void setIsOutDate(Integer isOutDate) {
		this.isOutDate = isOutDate;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	/**
	 * Returns 0 unless a setter or the full constructor supplied another value, including null.
	 */
	public Integer getIspay() {
		return ispay;
	}
	public void setIspay(Integer ispay) {
		this.ispay = ispay;
	}
	
	@Override
	public String toString() {
		return "LiteratureEntity [name=" + name + ", code=" + code
				+ ", subSubjects=" + subSubjects + ", permissionInfo="
				+ permissionInfo + ", startTime=" + startTime + ", endTime="
				+ endTime + ", isOutDate=" + isOutDate + ", uname=" + uname
				+ ", ispay=" + ispay + "]";
	}
	
}
