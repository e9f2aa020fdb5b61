package com.drarorel.cpad.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Catalog record of eighteen string fields, passed between components as a Parcelable. Any field
 * may be null, and null survives the parcel round trip.
 */
public class CataLog implements Parcelable {
	// 文件名
	private String Filename;
	// 题目
	private String Title;
	// 页码
	private String Page;
	// 作者
	private String Author;
	// 摘要
	private String Abstract;
	// 作者单位
	private String Organization;
	// 期刊名称
	private String JournalsName;
	// 期刊简码
	private String JournalsCode;
	// 年
	private String Year;
	// 期
	private String Period;
	// 专辑
	private String Album;
	// 专题
	private String Subject;
	// 专题简码
	private String SubCode;
	// 单位
	private String Unit;
	// 单位简码
	private String UnitCode;
	// 是否收录
	private String Source;
	// 来源库
	private String DatabaseSource;
	// 发表时间
	private String PublishDate;

	/**
	 * Leaves every field null. Fill it through the setters.
	 */
	public CataLog() {
	}

	/**
	 * @return the filename
	 */
	public String getFilename() {
		return Filename;
	}

	/**
	 * @param filename
	 *            the filename to set
	 */
	public void setFilename(String filename) {
		Filename = filename;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return Title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		Title = title;
	}

	/**
	 * @return the page
	 */
	public String getPage() {
		return Page;
	}

	/**
	 * @param page
	 *            the page to set
	 */
	public void setPage(String page) {
		Page = page;
	}

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return Author;
	}

	/**
	 * @param author
	 *            the author to set
	 */
	public void setAuthor(String author) {
		Author = author;
	}

	/**
	 * @return the abstract
	 */
	public String getAbstract() {
		return Abstract;
	}

	/**
	 * @param abstract1
	 *            the abstract to set
	 */
	public void setAbstract(String abstract1) {
		Abstract = abstract1;
	}

	/**
	 * @return the organization
	 */
	public String getOrganization() {
		return Organization;
	}

	/**
	 * @param organization
	 *            the organization to set
	 */
	public void setOrganization(String organization) {
		Organization = organization;
	}

	/**
	 * @return the journalsName
	 */
	public String getJournalsName() {
		return JournalsName;
	}

	/**
	 * @param journalsName
	 *            the journalsName to set
	 */
	public void setJournalsName(String journalsName) {
		JournalsName = journalsName;
	}

	/**
	 * @return the journalsCode
	 */
	public String getJournalsCode() {
		return JournalsCode;
	}

	/**
	 * @param journalsCode
	 *            the journalsCode to set
	 */
	public void setJournalsCode(String journalsCode) {
		JournalsCode = journalsCode;
	}

	/**
	 * @return the year
	 */
	public String getYear() {
		return Year;
	}

	/**
	 * @param year
	 *            the year to set
	 */
	public void setYear(String year) {
		Year = year;
	}

	/**
	 * @return the period
	 */
	public String getPeriod() {
		return Period;
	}

	/**
	 * @param period
	 *            the period to set
	 */
	public void setPeriod(String period) {
		Period = period;
	}

	/**
	 * @return the album
	 */
	public String getAlbum() {
		return Album;
	}

	/**
	 * @param album
	 *            the album to set
	 */
	public void setAlbum(String album) {
		Album = album;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return Subject;
	}

	/**
	 * @param subject
	 *            the subject to set
	 */
	public void setSubject(String subject) {
		Subject = subject;
	}

	/**
	 * @return the subCode
	 */
	public String getSubCode() {
		return SubCode;
	}

	/**
	 * @param subCode
	 *            the subCode to set
	 */
	public void setSubCode(String subCode) {
		SubCode = subCode;
	}

	/**
	 * @return the unit
	 */
	public String getUnit() {
		return Unit;
	}

	/**
	 * @param unit
	 *            the unit to set
	 */
	public void setUnit(String unit) {
		Unit = unit;
	}

	/**
	 * @return the unitCode
	 */
	public String getUnitCode() {
		return UnitCode;
	}

	/**
	 * @param unitCode
	 *            the unitCode to set
	 */
	public void setUnitCode(String unitCode) {
		UnitCode = unitCode;
	}

	/**
	 * @return the source
	 */
	public String getSource() {
		return Source;
	}

	/**
	 * @param source
	 *            the source to set
	 */
	public void setSource(String source) {
		Source = source;
	}

	/**
	 * @return the databaseSource
	 */
	public String getDatabaseSource() {
		return DatabaseSource;
	}

	/**
	 * @param databaseSource
	 *            the databaseSource to set
	 */
	public void setDatabaseSource(String databaseSource) {
		DatabaseSource = databaseSource;
	}

	/**
	 * @return the publishDate
	 */
	public String getPublishDate() {
		return PublishDate;
	}

	/**
	 * @param publishDate
	 *            the publishDate to set
	 */
	public void setPublishDate(String publishDate) {
		PublishDate = publishDate;
	}

	/**
	 * Returns 0 because the parcel holds only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This write order is the parcel layout. The private Parcel constructor reads the same
	 * eighteen strings in the same order. Adding, removing or reordering a field means changing
	 * both places together. Otherwise every later field is read into the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(Filename);
		out.writeString(Title);
		out.writeString(Page);
		out.writeString(Author);
		out.writeString(Abstract);
		out.writeString(Organization);
		out.writeString(JournalsName);
		out.writeString(JournalsCode);
		out.writeString(Year);
		out.writeString(Period);
		out.writeString(Album);
		out.writeString(Subject);
		out.writeString(SubCode);
		out.writeString(Unit);
		out.writeString(UnitCode);
		out.writeString(Source);
		out.writeString(DatabaseSource);
		out.writeString(PublishDate);
	}

	/**
	 * The Parcelable machinery finds CREATOR by name to rebuild instances, so it must stay public
	 * static final.
	 */
	public static final Parcelable.Creator<CataLog> CREATOR = new Parcelable.Creator<CataLog>() {
		public CataLog createFromParcel(Parcel in) {
			return new CataLog(in);
		}

		// Only allocates the array. Every slot stays null until filled.
		public CataLog[] newArray(int size) {
			return new CataLog[size];
		}
	};

	/**
	 * Reads back in exactly the order writeToParcel wrote. A null string written there comes back
	 * as null.
	 */
	private CataLog(Parcel in) {
		Filename = in.readString();
		Title = in.readString();
		Page = in.readString();
		Author = in.readString();
		Abstract = in.readString();
		Organization = in.readString();
		JournalsName = in.readString();
		JournalsCode = in.readString();
		Year = in.readString();
		Period = in.readString();
		Album = in.readString();
		Subject = in.readString();
		SubCode = in.readString();
		Unit = in.readString();
		UnitCode = in.readString();
		Source = in.readString();
		DatabaseSource = in.readString();
		PublishDate = in.readString();
	}

	/**
	 * Includes the full abstract, so the output can be long.
	 */
	@Override
	public String toString() {
		return "CataLog [Filename=" + Filename + ", Title=" + Title + ", Page="
				+ Page + ", Author=" + Author + ", Abstract=" + Abstract
				+ ", Organization=" + Organization + ", JournalsName="
				+ JournalsName + ", JournalsCode=" + JournalsCode + ", Year="
				+ Year + ", Period=" + Period + ", Album=" + Album
				+ ", Subject=" + Subject + ", SubCode=" + SubCode + ", Unit="
				+ Unit + ", UnitCode=" + UnitCode + ", Source=" + Source
				+ ", DatabaseSource=" + DatabaseSource + ", PublishDate="
				+ PublishDate + "]";
	}

}
