/*
 * Describes one paper to download: its identity and source fields, where it is saved, the server
 * insert date split into year, month and day, and flags for download progress plus list positions.
 * It implements Serializable, so an instance can be passed whole through Java serialization, with
 * serialVersionUID fixed at 1.
 */
package com.drarorel.cpad.bean;

import java.io.Serializable;

public class DownLoadConditionEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	private String code;// 论文唯一编号
	private String title;// 论文标题
	private String databaseSource;// 论文数据库名称
	private String savePath;// 论文所保存的路径

	private String insertYear;// 论文插入时的服务器时间（年）
	private String insertMonth;// 论文插入时的服务器时间（月）
	private String insertDay;// 论文插入时的服务器时间（日）

	private String publishDate;// 论文发表时间
	private String journalName;// 论文所属期刊名称
	private String year;// 论文所属期刊年份
	private String period;// 论文所属期刊期号

	private int position;//用于适配器position值的存储
	private boolean isDownloadFailure;
	/**
	 * isDownloadFailure has no initializer, so it also starts false; setting any one of these
	 * three flags leaves the other two unchanged.
	 */
	private boolean isDownLoading = false;
	private boolean isLoadSuccess = false;
	private String isFromRela;
	private int exPosition;//用于适配器position值的存储
	/**
	 * exPosition and inPosition are stored and returned as given; nothing here checks them against
	 * a list size or range.
	 */
	private int inPosition;
	
	
	public int getIsDwonFromFrag() {
		return isDwonFromFrag;
	}

	public void setIsDwonFromFrag(int isDwonFromFrag) {
		this.isDwonFromFrag = isDwonFromFrag;
	}

	//下载来源标记，默认为0
	private int isDwonFromFrag = 0;
	/**
	 * Public with no accessor, so it is read and written directly; it starts false.
	 */
	public boolean isChecked = false;
	
	
	public DownLoadConditionEntity() {

	}
	
	/**
	 * Sets code, title, databaseSource, journalName, period and isFromRela; publishDate, year,
	 * savePath and the insert date fields stay null.
	 */
	public DownLoadConditionEntity(String code,String title,String databaseSource, String journalName, String period,String isFromRela) {
		super();
		this.code = code;
		this.title = title;
		this.databaseSource = databaseSource;
		this.journalName = journalName;
		this.period = period;
		this.isFromRela = isFromRela;
	}

	/**
	 * Sets the publication fields, including publishDate and year, but leaves isFromRela null, the
	 * reverse of the six-argument constructor.
	 */
	public DownLoadConditionEntity(String code,String title,String databaseSource, String publishDate, String journalName, String year, String period) {
		super();
		this.code = code;
		this.title = title;
		this.databaseSource = databaseSource;
		this.publishDate = publishDate;
		this.journalName = journalName;
		this.year = year;
		this.period = period;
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

	public String getDatabaseSource() {
		return databaseSource;
	}

	public void setDatabaseSource(String databaseSource) {
		this.databaseSource = databaseSource;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getInsertYear() {
		return insertYear;
	}

	public void setInsertYear(String insertYear) {
		this.insertYear = insertYear;
	}

	public String getInsertMonth() {
		return insertMonth;
	}

	public void setInsertMonth(String insertMonth) {
		this.insertMonth = insertMonth;
	}

	public String getInsertDay() {
		return insertDay;
	}

	public void setInsertDay(String insertDay) {
		this.insertDay = insertDay;
	}

	public boolean isDownloadFailure() {
		return isDownloadFailure;
	}

	public void setDownloadFailure(boolean isDownloadFailure) {
		this.isDownloadFailure = isDownloadFailure;
	}

	public boolean isDownLoading() {
		return isDownLoading;
	}

	public void setDownLoading(boolean isDownLoading) {
		this.isDownLoading = isDownLoading;
	}

	public boolean isLoadSuccess() {
		return isLoadSuccess;
	}

	public void setLoadSuccess(boolean isLoadSuccess) {
		this.isLoadSuccess = isLoadSuccess;
	}

	/**
	 * Static, so it returns 1 without needing an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getJournalName() {
		return journalName;
	}

	public void setJournalName(String journalName) {
		this.journalName = journalName;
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

	public String getIsFromRela() {
		return isFromRela;
	}

	public void setIsFromRela(String isFromRela) {
		this.isFromRela = isFromRela;
	}

	public int getExPosition() {
		return exPosition;
	}

	public void setExPosition(int exPosition) {
		this.exPosition = exPosition;
	}

	public int getInPosition() {
		return inPosition;
	}

	public void setInPosition(int inPosition) {
		this.inPosition = inPosition;
	}

	/**
	 * Prints the fields from code through isLoadSuccess; isFromRela, exPosition, inPosition,
	 * isDwonFromFrag and isChecked do not appear.
	 */
	@Override
	public String toString() {
		return "DownLoadConditionEntity [code=" + code + ", title=" + title
				+ ", databaseSource=" + databaseSource + ", savePath="
				+ savePath + ", insertYear=" + insertYear + ", insertMonth="
				+ insertMonth + ", insertDay=" + insertDay + ", publishDate="
				+ publishDate + ", journalName=" + journalName + ", year="
				+ year + ", period=" + period + ", position=" + position
				+ ", isDownloadFailure=" + isDownloadFailure
				+ ", isDownLoading=" + isDownLoading + ", isLoadSuccess="
				+ isLoadSuccess + "]";
	}

}
