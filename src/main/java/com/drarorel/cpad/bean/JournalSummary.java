/*
 * Carries the attributes of one journal article in twenty-four String fields. They cover
 * identifiers, title, page range, authors, abstract, organization, full text, source database,
 * publishing date, the owning journal's name, code, year and issue, topic and column codes,
 * keywords, owning unit, counts, file size, save path and download status. Values are stored
 * untouched by setters, so numeric values such as counts, sizes and status codes must be parsed by
 * the caller. It is Serializable without a declared serialVersionUID, so the serialized identifier
 * follows the class shape and shifts whenever members change.
 */
package com.drarorel.cpad.bean;

import java.io.Serializable;

/**
 * 期刊文章属性
 */
public class JournalSummary implements Serializable {
    /**
     * 文章ID，8位
     */
    private String Filename;

    /**
     * 标题
     */
    private String Title;

    /**
     * 起至页码
     */
    private String Page;

    /**
     * 作者，一个以上，用/分隔
     */
    private String Author;

    /**
     * 摘要
     */
    private String Abstract;

    /**
     * 作者单位
     */
    private String Organization;

    /**
     * 正文
     */
    private String FullText;

    /**
     * 数据源数据库，如果是第三方，请填写第三方代码，CJFD等
     */
    private String SourceDatabase;

    /**
     * 文章出版时间
     */
    private String PublishDate;

    /**
     * 期刊名称
     */
    private String JournalsName;

    /**
     * 期刊检索号，4位扩展号，8位统一论文库文章号
     */
    private String JournalsCode;

    /**
     * 年卷
     */
    private String Year;

    /**
     * 期数
     */
    private String Period;

    /**
     * 专题
     */
    private String Album;

    /**
     * 主题，Lu/Ll/Yz/Other分别为立项、领导讲话、要闻、其他主题
     */
    private String Subject;

    /**
     * 栏目代码
     */
    private String SubCode;

    /**
     * 关键字
     */
    private String Keywords;

    /**
     * 所属机构，这是论文库系统的机构
     */
    private String Unit;

    /**
     * 机构代码
     */
    private String UnitCode;

    /**
     * 下载统计
     */
    private String DownloadCount;

    /**
     * 引用统计
     */
    private String RefCount;

    /**
     * 文件大小
     */
    private String FileSize;

    /**
     * 存储路径
     */
    private String SavePath;

    /**
     * 下载状态 0:未下载 1:下载失败 2:下载中 3:暂停 4:其他原因暂停 5:已经下载完成 6:文件已损坏
     */
    private String DownStatus;

    /**
     * The accessors below pass values straight through with no trimming, splitting or checking, so
     * a slash-separated author list stays one string.
     */
    public String getFilename() {
        return Filename;
    }

    public void setFilename(String filename) {
        Filename = filename;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPage() {
        return Page;
    }

    public void setPage(String page) {
        Page = page;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public String getAbstract() {
        return Abstract;
    }

    /**
     * The parameter is named abstractText because abstract is a Java keyword and cannot be an
     * identifier. The capitalised field name Abstract is legal.
     */
    public void setAbstract(String abstractText) {
        Abstract = abstractText;
    }

    public String getOrganization() {
        return Organization;
    }

    public void setOrganization(String organization) {
        Organization = organization;
    }

    public String getFullText() {
        return FullText;
    }

    public void setFullText(String fullText) {
        FullText = fullText;
    }

    public String getSourceDatabase() {
        return SourceDatabase;
    }

    public void setSourceDatabase(String sourceDatabase) {
        SourceDatabase = sourceDatabase;
    }

    public String getPublishDate() {
        return PublishDate;
    }

    public void setPublishDate(String publishDate) {
        PublishDate = publishDate;
    }

    public String getJournalsName() {
        return JournalsName;
    }

    public void setJournalsName(String journalsName) {
        JournalsName = journalsName;
    }

    /**
     * The journal code is held as one string, and this class does not split it into its extension
     * and article parts.
     */
    public String getJournalsCode() {
        return JournalsCode;
    }

    public void setJournalsCode(String journalsCode) {
        JournalsCode = journalsCode;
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

    public String getAlbum() {
        return Album;
    }

    public void setAlbum(String album) {
        Album = album;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getSubCode() {
        return SubCode;
    }

    public void setSubCode(String subCode) {
        SubCode = subCode;
    }

    public String getKeywords() {
        return Keywords;
    }

    public void setKeywords(String keywords) {
        Keywords = keywords;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public String getUnitCode() {
        return UnitCode;
    }

    public void setUnitCode(String unitCode) {
        UnitCode = unitCode;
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

    /**
     * File size is kept as text, so any unit or formatting in it is whatever the setter received.
     */
    public String getFileSize() {
        return FileSize;
    }

    public void setFileSize(String fileSize) {
        FileSize = fileSize;
    }

    public String getSavePath() {
        return SavePath;
    }

    public void setSavePath(String savePath) {
        SavePath = savePath;
    }

    /**
     * Returns the status code as a string, for example "5", so callers must compare it with equals
     * rather than numerically. A null value means no status has been set.
     */
    public String getDownStatus() {
        return DownStatus;
    }

    public void setDownStatus(String downStatus) {
        DownStatus = downStatus;
    }

    @Override
    public String toString() {
        // Includes every field, FullText among them, so the result can be as long as the article
        // body. A null field prints as null.
        return "JournalSummary [Filename=" + Filename + ", Title=" + Title
                + ", Page=" + Page + ", Author=" + Author + ", Abstract="
                + Abstract + ", Organization=" + Organization + ", FullText="
                + FullText + ", SourceDatabase=" + SourceDatabase
                + ", PublishDate=" + PublishDate + ", JournalsName="
                + JournalsName + ", JournalsCode=" + JournalsCode + ", Year="
                + Year + ", Period=" + Period + ", Album=" + Album
                + ", Subject=" + Subject + ", SubCode=" + SubCode
                + ", Keywords=" + Keywords + ", Unit=" + Unit + ", UnitCode="
                + UnitCode + ", DownloadCount=" + DownloadCount + ", RefCount="
                + RefCount + ", FileSize=" + FileSize + ", SavePath="
                + SavePath + ", DownStatus=" + DownStatus + "]";
    }

}
