/*
 * Holds one row of a journal search result in twelve String fields: code, name, pinyin, latest
 * year and issue, issue naming, catalogue code, organizers, the CBD_403 and YZ_502 values, ISSN
 * and subscription state. Fields start null and are changed only by setters that store values
 * unchanged. It implements neither Serializable nor Parcelable, so it cannot be passed through
 * those mechanisms as it stands.
 */
package com.drarorel.cpad.bean;

/**
 * 期刊搜索结果实体类
 */
public class JournalSearchResultEntity {
    /**
     * 期刊检索码
     */
    private String Code;

    /**
     * 期刊名
     */
    private String Name;

    /**
     * 期刊名拼音
     */
    private String Pinyin;

    /**
     * 期刊最新年卷
     */
    private String LastesYear;

    /**
     * 期刊最新一期
     */
    private String LastesPeriod;

    /**
     * 期刊期数
     */
    private String PeriodName;

    /**
     * 期刊类目码
     */
    private String CateLogCode;

    /**
     * 期刊主办单位
     */
    private String Organizers;

    /**
     * 期刊出版信息（频率，周期）
     */
    private String CBD_403;

    /**
     * 邮发代号
     */
    private String YZ_502;

    /**
     * 国际刊号
     */
    private String Issn;

    /**
     * 是否订阅
     */
    private String SubState;

    public String getCode() {
        return Code;
    }

    /**
     * Fields here start with capitals, so each setter's lower-cased parameter differs from its
     * field and the assignment needs no this. prefix.
     */
    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPinyin() {
        return Pinyin;
    }

    public void setPinyin(String pinyin) {
        Pinyin = pinyin;
    }

    public String getLastesYear() {
        return LastesYear;
    }

    public void setLastesYear(String lastesYear) {
        LastesYear = lastesYear;
    }

    public String getLastesPeriod() {
        return LastesPeriod;
    }

    public void setLastesPeriod(String lastesPeriod) {
        LastesPeriod = lastesPeriod;
    }

    public String getPeriodName() {
        return PeriodName;
    }

    public void setPeriodName(String periodName) {
        PeriodName = periodName;
    }

    public String getCateLogCode() {
        return CateLogCode;
    }

    public void setCateLogCode(String cateLogCode) {
        CateLogCode = cateLogCode;
    }

    public String getOrganizers() {
        return Organizers;
    }

    public void setOrganizers(String organizers) {
        Organizers = organizers;
    }

    public String getCBD_403() {
        return CBD_403;
    }

    /**
     * The parameter cBD_403 is the field name with only its first letter lowered. Keep the two
     * distinct, or the assignment would write the parameter to itself.
     */
    public void setCBD_403(String cBD_403) {
        CBD_403 = cBD_403;
    }

    public String getYZ_502() {
        return YZ_502;
    }

    public void setYZ_502(String yZ_502) {
        YZ_502 = yZ_502;
    }

    public String getIssn() {
        return Issn;
    }

    public void setIssn(String issn) {
        Issn = issn;
    }

    public String getSubState() {
        return SubState;
    }

    public void setSubState(String subState) {
        SubState = subState;
    }

    @Override
    public String toString() {
        // Lists all twelve fields in declaration order, and null values appear as the text null.
        return "JournalSearchResultEntity [Code=" + Code + ", Name=" + Name
                + ", Pinyin=" + Pinyin + ", LastesYear=" + LastesYear
                + ", LastesPeriod=" + LastesPeriod + ", PeriodName="
                + PeriodName + ", CateLogCode=" + CateLogCode
                + ", Organizers=" + Organizers + ", CBD_403=" + CBD_403
                + ", YZ_502=" + YZ_502 + ", Issn=" + Issn + ", SubState="
                + SubState + "]";
    }

}
