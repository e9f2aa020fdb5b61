/*
 * Holds one literature search hit as plain String fields plus two download flags. It is filled
 * either through the 14-argument constructor or through setters, which is how
 * LiteSearchEntity.parseLiteSearch builds it. Year, period, download count and reference count are
 * all kept as text, so any arithmetic or sorting on them needs parsing first. isDownloaded is a
 * public field written directly, while isDownLoading goes through accessors. The class is
 * Serializable, so every field travels with the object when it is serialized.
 */
package com.drarorel.cpad.bean;

import java.io.Serializable;

/*
 * JCP_AD  文献基础信息实体类 
 */
@SuppressWarnings("serial")
public class LiteSearchBaseInfoEntity implements Serializable{

	/**
	 * Version number checked when a serialized instance is read back. Keeping it at 1 lets streams
	 * with a compatible field layout still load after edits to this class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 文献标识
	 */
	private String Code;
	/**
	 * 文献名称
	 */
	private String Name;
	/**
	 * 文献源数据库
	 */
	private String LiteratueSource;
	/**
	 * 文献源数据库中文名称
	 */
	private String DataBaseSource;
	/**
	 * 文献作者
	 */
	private String Author;
	/**
	 * 期刊名称
	 */
	private String Periodical;
	/**
	 * 期刊数据库唯一标识
	 */
	private String PeriodicalCode;
	/**
	 * 文献起始年
	 */
	private String Year;
	/**
	 * 期刊起始期
	 */
	private String Period;
	/**
	 * 文献发表时间
	 */
	private String Publishdata;
	/**
	 * 摘要
	 */
	private String Abstracts;
	/**
	 * 下载次数
	 */
	private String DownloadCount;
	/**
	 * 参考文献个数
	 */
	private String RefCount;
	/**
	 * 下载保存路径
	 */
	private String savePath;
	
	/**
	 * Starts false and is changed only through setDownLoading. Unlike isDownloaded, it is part of
	 * toString output.
	 */
	private boolean isDownLoading = false;
	
	/**
	 * 文献下载之后入库时间
	 */
	private String insertDate;
	
	/**
	 * Public and without accessors; parseLiteSearch assigns it from a database lookup on Code.
	 * toString does not print it.
	 */
	public boolean isDownloaded = false;
	
	
	
	/**
	 * Leaves every String null and both flags false.
	 */
	public LiteSearchBaseInfoEntity() {
		super();
	}
	/**
	 * Sets 14 fields, leaving insertDate null and both flags false. literatueSource and
	 * dataBaseSource are adjacent String parameters, so swapping them at a call site compiles
	 * silently.
	 */
	public LiteSearchBaseInfoEntity(String code, String name,
			String literatueSource, String dataBaseSource, String author,
			String periodical, String periodicalCode, String year,
			String period, String publishdata, String abstracts,
			String downloadCount, String refCount, String savePath) {
		super();
		Code = code;
		Name = name;
		LiteratueSource = literatueSource;
		DataBaseSource = dataBaseSource;
		Author = author;
		Periodical = periodical;
		PeriodicalCode = periodicalCode;
		Year = year;
		Period = period;
		Publishdata = publishdata;
		Abstracts = abstracts;
		DownloadCount = downloadCount;
		RefCount = refCount;
		this.savePath = savePath;
	}
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getLiteratueSource() {
		return LiteratueSource;
	}
	public void setLiteratueSource(String literatueSource) {
		LiteratueSource = literatueSource;
	}
	public String getDataBaseSource() {
		return DataBaseSource;
	}
	public void setDataBaseSource(String dataBaseSource) {
		DataBaseSource = dataBaseSource;
	}
	public String getAuthor() {
		return Author;
	}
	public void setAuthor(String author) {
		Author = author;
	}
	public String getPeriodical() {
		return Periodical;
	}
	public void setPeriodical(String periodical) {
		Periodical = periodical;
	}
	public String getPeriodicalCode() {
		return PeriodicalCode;
	}
	public void setPeriodicalCode(String periodicalCode) {
		PeriodicalCode = periodicalCode;
	}
	public String getYear() {
		return Year;
	}
	public void setYear(String year) {
		Year = year;
	}
	public String getPeriod() {
		return Period;
	}
	public void setPeriod(String period) {
		Period = period;
	}
	public String getPublishdata() {
		return Publishdata;
	}
	public void setPublishdata(String publishdata) {
		Publishdata = publishdata;
	}
	public String getAbstracts() {
		return Abstracts;
	}
	public void setAbstracts(String abstracts) {
		Abstracts = abstracts;
	}
	public String getDownloadCount() {
		return DownloadCount;
	}
	public void setDownloadCount(String downloadCount) {
		DownloadCount = downloadCount;
	}
	public String getRefCount() {
		return RefCount;
	}
	public void setRefCount(String refCount) {
		RefCount = refCount;
	}
	public String getSavePath() {
		return savePath;
	}
	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
	/**
	 * Static, so it needs no instance; it always returns the constant 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getInsertDate() {
		return insertDate;
	}
	public void setInsertDate(String insertDate) {
		this.insertDate = insertDate;
	}
	/**
	 * The getter and setDownLoading together form a bean property named downLoading, not
	 * isDownLoading.
	 */
	public boolean isDownLoading() {
		return isDownLoading;
	}

	public void setDownLoading(boolean isDownLoading) {
		this.isDownLoading = isDownLoading;
	}
	/**
	 * Lists every field except isDownloaded. Null fields print as the text "null".
	 */
	@Override
	public String toString() {
		return "LiteSearchBaseInfoEntity [Code=" + Code + ", Name=" + Name
				+ ", LiteratueSource=" + LiteratueSource + ", DataBaseSource="
				+ DataBaseSource + ", Author=" + Author + ", Periodical="
				+ Periodical + ", PeriodicalCode=" + PeriodicalCode + ", Year="
				+ Year + ", Period=" + Period + ", Publishdata=" + Publishdata
				+ ", Abstracts=" + Abstracts + ", DownloadCount="
				+ DownloadCount + ", RefCount=" + RefCount + ", savePath="
				+ savePath + ", insertDate=" + insertDate + ", isDownLoading="
				+ isDownLoading + "]";
	}
	
	
}
