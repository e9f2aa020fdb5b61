/*
 * Plain data holder for one journal issue as kept for a user, with nineteen String fields. They
 * cover the issue's identity (retrieval code, year, issue number, names), its cover and issue
 * URLs, publishing details, and local state such as the stored path and the payment, download and
 * encryption markers. Every field starts as null and changes only through its setter, and nothing
 * is validated or converted. It implements Serializable without declaring serialVersionUID, so the
 * serialized identifier is derived from the class shape and changes whenever members are added,
 * removed or renamed.
 */
package com.drarorel.cpad.bean;

import java.io.Serializable;

/**
 * 期刊信息实体类
 */
public class JournalEntity implements Serializable {
    /**
     * 用户名
     */
    private String uname;

    /**
     * 期刊检索码
     */
    private String pykm;

    /**
     * 年卷
     */
    private String year;

    /**
     * 期数
     */
    private String period;

    /**
     * 期刊名
     */
    private String cnname;

    /**
     * 期刊英文名
     */
    private String thname;

    /**
     * 封面URL
     */
    private String coverurl;

    /**
     * 期刊URL
     */
    private String bookurl;

    /**
     * 是否最新
     */
    private String islatest;

    /**
     * 出版单位
     */
    private String publisher;

    /**
     * 出版地
     */
    private String region;

    /**
     * 主办单位
     */
    private String organizer;

    /**
     * 语种
     */
    private String language;

    /**
     * 周期
     */
    private String cycle;

    /**
     * 国际刊号
     */
    private String issn;

    /**
     * 期刊本地路径
     */
    private String bookpath;

    /**
     * 付款状态
     */
    private String paystatus;

    /**
     * 下载状态
     */
    private String downloadstate;

    /**
     * 加密状态
     */
    private String Encryption;

    /**
     * The getters and setters below store and return each value exactly as given, so null, empty
     * or untrimmed strings pass through unchanged.
     */
    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPykm() {
        return pykm;
    }

    public void setPykm(String pykm) {
        this.pykm = pykm;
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

    public String getCnname() {
        return cnname;
    }

    public void setCnname(String cnname) {
        this.cnname = cnname;
    }

    public String getThname() {
        return thname;
    }

    public void setThname(String thname) {
        this.thname = thname;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public String getBookurl() {
        return bookurl;
    }

    public void setBookurl(String bookurl) {
        this.bookurl = bookurl;
    }

    public String getIslatest() {
        return islatest;
    }

    public void setIslatest(String islatest) {
        this.islatest = islatest;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getIssn() {
        return issn;
    }

    public void setIssn(String issn) {
        this.issn = issn;
    }

    public String getBookpath() {
        return bookpath;
    }

    public void setBookpath(String bookpath) {
        this.bookpath = bookpath;
    }

    /**
     * Status fields such as this one are free-form strings, and the class defines no allowed
     * values for them.
     */
    public String getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public String getDownloadstate() {
        return downloadstate;
    }

    public void setDownloadstate(String downloadstate) {
        this.downloadstate = downloadstate;
    }

    public String getEncryption() {
        return Encryption;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the plain
     * assignment needs no this. prefix. Renaming one to match the other would make the line assign
     * the parameter to itself.
     */
    public void setEncryption(String encryption) {
        Encryption = encryption;
    }

    @Override
    public String toString() {
        // Concatenates all nineteen fields in declaration order as name=value pairs. A null field
        // prints as the text null, so unset values never make this fail.
        return "JournalEntity [uname=" + uname + ", pykm=" + pykm + ", year="
                + year + ", period=" + period + ", cnname=" + cnname
                + ", thname=" + thname + ", coverurl=" + coverurl
                + ", bookurl=" + bookurl + ", islatest=" + islatest
                + ", publisher=" + publisher + ", region=" + region
                + ", organizer=" + organizer + ", language=" + language
                + ", cycle=" + cycle + ", issn=" + issn + ", bookpath="
                + bookpath + ", paystatus=" + paystatus + ", downloadstate="
                + downloadstate + ", Encryption=" + Encryption + "]";
    }
}
