/*
 * Describes one journal issue with fifteen String fields and makes it Parcelable so Android can
 * pass it between components. The fields cover user, retrieval code, year, issue, names, cover and
 * issue URLs, latest flag, publishing details, language, cycle and ISSN. writeToParcel writes the
 * fields in a fixed order, and the private Parcel constructor, reached through CREATOR, reads them
 * back in that same order, so the two lists must always change together. Besides the empty
 * constructor there is a three-value form and a full form that sets every field.
 */
package com.drarorel.cpad.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 期刊信息实体类
 */
public class JournalsEntity implements Parcelable {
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
     * Leaves every field null, so callers fill it through the setters.
     */
    public JournalsEntity() {
    }

    /**
     * Sets only the retrieval code, cover URL and latest flag, leaving the other twelve fields
     * null.
     */
    public JournalsEntity(String pykm, String coverurl, String islatest) {
        this.pykm = pykm;
        this.coverurl = coverurl;
        this.islatest = islatest;
    }

    /**
     * Arguments map one-to-one onto the fields in declaration order. All of them are Strings, so
     * swapping two positions still compiles and silently stores values in the wrong fields.
     */
    public JournalsEntity(String uname, String pykm, String year,
                          String period, String cnname, String thname, String coverurl,
                          String bookurl, String islatest, String publisher, String region,
                          String organizer, String language, String cycle, String issn) {
        this.uname = uname;
        this.pykm = pykm;
        this.year = year;
        this.period = period;
        this.cnname = cnname;
        this.thname = thname;
        this.coverurl = coverurl;
        this.bookurl = bookurl;
        this.islatest = islatest;
        this.publisher = publisher;
        this.region = region;
        this.organizer = organizer;
        this.language = language;
        this.cycle = cycle;
        this.issn = issn;
    }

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

    @Override
    public String toString() {
        // Prints the fifteen fields in declaration order, with nulls shown as the text null.
        return "JournalsEntity [uname=" + uname + ", pykm=" + pykm + ", year="
                + year + ", period=" + period + ", cnname=" + cnname
                + ", thname=" + thname + ", coverurl=" + coverurl
                + ", bookurl=" + bookurl + ", islatest=" + islatest
                + ", publisher=" + publisher + ", region=" + region
                + ", organizer=" + organizer + ", language=" + language
                + ", cycle=" + cycle + ", issn=" + issn + "]";
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors, which stays
        // correct while only strings are written.
        return 0;
    }

    /**
     * The flags argument is not used, since only strings are written. writeString accepts null, so
     * unset fields survive the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // 写入基本数据属性
        out.writeString(uname);
        // The order from here on must match the reads in the Parcel constructor exactly. A parcel
        // carries no field names, so inserting a field in only one place shifts every later value
        // into the wrong field.
        out.writeString(pykm);
        out.writeString(year);
        out.writeString(period);
        out.writeString(cnname);
        out.writeString(thname);
        out.writeString(coverurl);
        out.writeString(bookurl);
        out.writeString(islatest);
        out.writeString(publisher);
        out.writeString(region);
        out.writeString(organizer);
        out.writeString(language);
        out.writeString(cycle);
        out.writeString(issn);
    }

    /**
     * Android looks up this public static field by the name CREATOR when unparcelling, so it must
     * keep that name and stay static.
     */
    public static final Parcelable.Creator<JournalsEntity> CREATOR = new Parcelable.Creator<JournalsEntity>() {
        @Override
        public JournalsEntity createFromParcel(Parcel in) {
            return new JournalsEntity(in);
        }

        @Override
        public JournalsEntity[] newArray(int size) {
            // Allocates an array of the requested size whose slots are all null.
            return new JournalsEntity[size];
        }
    };

    /**
     * This constructor is private, so it is reached only through CREATOR. It reads fifteen strings
     * in the order writeToParcel wrote them; for example, the second string read becomes pykm.
     */
    private JournalsEntity(Parcel in) {
        // 读取基本数据属性
        uname = in.readString();
        pykm = in.readString();
        year = in.readString();
        period = in.readString();
        cnname = in.readString();
        thname = in.readString();
        coverurl = in.readString();
        bookurl = in.readString();
        islatest = in.readString();
        publisher = in.readString();
        region = in.readString();
        organizer = in.readString();
        language = in.readString();
        cycle = in.readString();
        issn = in.readString();
    }
}
