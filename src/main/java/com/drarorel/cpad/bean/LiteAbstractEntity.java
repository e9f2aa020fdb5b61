/*
 * Holds an article abstract record and builds one from a JSON response. parseAbstract reads the
 * object under the Content key and copies nineteen named values into local strings, leaving any
 * key that is absent or JSON null as Java null. It then fills a new instance through its setters.
 * Parsing never sets the insert date fields or the error code, which change only through their
 * setters, and isChecked is a public flag that starts false. Any parse failure is caught and
 * reported as a null result.
 */
package com.drarorel.cpad.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class LiteAbstractEntity implements Serializable {
    /**
     * Because this value is fixed, adding or removing fields does not change the serialized
     * identifier, so incompatible changes are not detected through it.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 文章ID，8位
     */
    private String filename;

    /**
     * 标题
     */
    private String title;

    /**
     * 起至页码
     */
    private String page;

    /**
     * 作者，一个以上，用/分隔
     */
    private String author;

    /**
     * 摘要
     */
    private String abstracts;

    /**
     * 作者单位
     */
    private String organization;

    /**
     * 正文
     */
    private String fulltext;

    /**
     * 关键字
     */
    private String keywords;

    /**
     * 期刊名称
     */
    private String journalname;

    /**
     * 期刊检索号，4位扩展号，8位统一论文库文章号
     */
    private String journalcode;

    /**
     * 年卷
     */
    private String year;

    /**
     * 期数
     */
    private String period;

    /**
     * 主题，Lu/Ll/Yz/Other分别为立项、领导讲话、要闻、其他主题
     */
    private String subject;

    /**
     * 出版时间
     */
    private String publishdata;

    /**
     * 数据源数据库，如果是第三方，请填写第三方代码，CJFD等
     */
    private String sourcedatabase;

    /**
     * 论文来源
     */
    private String source;

    /**
     * 下载统计
     */
    private String downloadcount;

    /**
     * 引用统计
     */
    private String refcount;

    /**
     * 文件大小
     */
    private String filesize;

    /**
     * The three insert date parts are plain strings with no format check, and parseAbstract does
     * not fill them.
     */
    private String insertyear;

    private String insertmonth;

    private String insertday;

    /**
     * 错误码
     */
    private String errorcode;

    /**
     * 是否选中
     */
    public boolean isChecked = false;

    /**
     * 获取错误码
     *
     * @return String
     */
    public String getErrorcode() {
        return errorcode;
    }

    /**
     * 设置错误码,0为正确,其它表示返回错误
     */
    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    /**
     * 获取文件名称
     */
    public String getFilename() {
        return filename;
    }

    /**
     * 设置文件名称
     *
     * @param filename
     */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * 获取标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取二次文献页码
     */
    public String getPage() {
        return page;
    }

    /**
     * 设置二次文献页码
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * 多个作者/分隔
     */
    public String getAuthor() {
        return author;
    }

    /**
     * 多个作者/分隔
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * 获取文摘内容
     */
    public String getAbstracts() {
        return abstracts;
    }

    /**
     * 设置文摘内容
     */
    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    /**
     * 获取作者单位
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * 设置作者单位
     */
    public void setOrganization(String organization) {
        this.organization = organization;
    }

    /**
     * 获取全文
     */
    public String getFulltext() {
        return fulltext;
    }

    /**
     * 设置全文(或大部分全文)
     */
    public void setFulltext(String fulltext) {
        this.fulltext = fulltext;
    }

    /**
     * 获取关键词
     */
    public String getKeywords() {
        return keywords;
    }

    /**
     * 设置关键词
     */
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * 获取期刊名称
     */
    public String getJournalname() {
        return journalname;
    }

    /**
     * 设置期刊名称
     */
    public void setJournalname(String journalname) {
        this.journalname = journalname;
    }

    /**
     * 获取期刊代码
     */
    public String getJournalcode() {
        return journalcode;
    }

    /**
     * 设置期刊代码
     */
    public void setJournalcode(String journalcode) {
        this.journalcode = journalcode;
    }

    /**
     * 获取年卷
     */
    public String getYear() {
        return year;
    }

    /**
     * 设置年卷
     */
    public void setYear(String year) {
        this.year = year;
    }

    /**
     * 获取期号 1:上半月,2,:下半月
     */
    public String getPeriod() {
        return period;
    }

    /**
     * 设置期号,1:上半月,2:下半月
     */
    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * 获取主题
     *
     * @return String
     */
    public String getSubject() {
        return subject;
    }

    /**
     * 设置主题
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * 获取来源
     */
    public String getSource() {
        return source;
    }

    /**
     * 设置来源
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 获取发布日期
     */
    public String getPublishdata() {
        return publishdata;
    }

    /**
     * 设置发布日期
     */
    public void setPublishdata(String publishdata) {
        this.publishdata = publishdata;
    }

    /**
     * 获取第三方库
     */
    public String getSourcedatabase() {
        return sourcedatabase;
    }

    /**
     * 设置第三方库
     */
    public void setSourcedatabase(String sourcedatabase) {
        this.sourcedatabase = sourcedatabase;
    }

    /**
     * 获取文件大小
     */
    public String getFilesize() {
        return filesize;
    }

    /**
     * 设置文件大小
     */
    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    /**
     * 获取下载统计
     */
    public String getDownloadcount() {
        return downloadcount;
    }

    /**
     * 设置下载统计
     */
    public void setDownloadcount(String downloadcount) {
        this.downloadcount = downloadcount;
    }

    /**
     * 获取引用统计
     */
    public String getRefcount() {
        return refcount;
    }

    /**
     * 设置引用统计
     */
    public void setRefcount(String refcount) {
        this.refcount = refcount;
    }

    /**
     * Each of these returns whatever the matching setter stored, or null if it was never called.
     * Null is always the result for objects built by parseAbstract.
     */
    public String getInsertyear() {
        return insertyear;
    }

    public void setInsertyear(String insertyear) {
        this.insertyear = insertyear;
    }

    public String getInsertmonth() {
        return insertmonth;
    }

    public void setInsertmonth(String insertmonth) {
        this.insertmonth = insertmonth;
    }

    public String getInsertday() {
        return insertday;
    }

    public void setInsertday(String insertday) {
        this.insertday = insertday;
    }

    /**
     * 解析LiteAbstract里面的内容
     *
     * @param Jsonstr
     * @return LiteAbstractEntity，解析失败时为null
     */
    public static LiteAbstractEntity parseAbstract(String Jsonstr) {
        // This stays null unless the Content branch runs to the end, so a null return covers both
        // failure and nothing built.
        LiteAbstractEntity info = null;
        try {
            // Throws for malformed or non-object text, and the catch below turns that into a null
            // return.
            JSONObject jsonObject = new JSONObject(Jsonstr);
            // getJSONObject throws when Content is missing or is not an object, so that case also
            // ends in the catch with a null result.
            JSONObject obj = jsonObject.getJSONObject("Content");
            if (obj != null) {
                String filename = null;
                // Every field follows the same pattern. isNull is true both for a missing key and
                // for an explicit JSON null, so either case leaves the local as Java null instead
                // of throwing or storing the text null.
                if (!obj.isNull("Filename")) {
                    // getString coerces non-string values, so a number in the JSON arrives here as
                    // its text form.
                    filename = obj.getString("Filename");
                }
                String title = null;
                if (!obj.isNull("Title")) {
                    title = obj.getString("Title");
                }
                String page = null;
                if (!obj.isNull("Page")) {
                    page = obj.getString("Page");
                }
                String author = null;
                if (!obj.isNull("Author")) {
                    // The author value stays one slash-separated string and is not split here.
                    author = obj.getString("Author");
                }
                String abstracts = null;
                if (!obj.isNull("Abstract")) {
                    abstracts = obj.getString("Abstract");
                }
                String organization = null;
                if (!obj.isNull("Organization")) {
                    organization = obj.getString("Organization");
                }
                String fulltext = null;
                if (!obj.isNull("FullText")) {
                    fulltext = obj.getString("FullText");
                }
                String keywords = null;
                if (!obj.isNull("Keywords")) {
                    keywords = obj.getString("Keywords");
                }
                String journalsname = null;
                if (!obj.isNull("JournalsName")) {
                    journalsname = obj.getString("JournalsName");
                }
                String journalscode = null;
                if (!obj.isNull("JournalsCode")) {
                    journalscode = obj.getString("JournalsCode");
                }
                String year = null;
                // For example, Content {"Year":2015,"Period":null} yields year "2015" and period
                // null, and every key not present is also null.
                if (!obj.isNull("Year")) {
                    year = obj.getString("Year");
                }
                String period = null;
                if (!obj.isNull("Period")) {
                    period = obj.getString("Period");
                }
                String subject = null;
                if (!obj.isNull("Subject")) {
                    subject = obj.getString("Subject");
                }
                String source = null;
                if (!obj.isNull("Source")) {
                    source = obj.getString("Source");
                }
                // The JSON key is PublishDate, but the value is stored through setPublishdata.
                // Setter names here differ from the keys, so map fields by key when adding new
                // ones.
                String publishadata = null;
                if (!obj.isNull("PublishDate")) {
                    publishadata = obj.getString("PublishDate");
                }
                String sourcedatabase = null;
                if (!obj.isNull("SourceDatabase")) {
                    sourcedatabase = obj.getString("SourceDatabase");
                }
                String fileSize = null;
                if (!obj.isNull("FileSize")) {
                    fileSize = obj.getString("FileSize");
                }
                String downloadcount = null;
                if (!obj.isNull("DownloadCount")) {
                    // Counts and file size are kept as text, so numeric JSON values become strings
                    // here and callers must parse them.
                    downloadcount = obj.getString("DownloadCount");
                }
                String refcount = null;
                if (!obj.isNull("RefCount")) {
                    refcount = obj.getString("RefCount");
                }
                // The instance is built only after every value has been read, so a failure midway
                // leaves info null and no partly filled object escapes.
                info = new LiteAbstractEntity();
                info.setFilename(filename);
                info.setTitle(title);
                info.setPage(page);
                info.setAuthor(author);
                info.setAbstracts(abstracts);
                info.setOrganization(organization);
                info.setFulltext(fulltext);
                info.setKeywords(keywords);
                // JournalsName and JournalsCode from the JSON go to journalname and journalcode.
                // The code is set further down, which does not matter because each setter writes
                // only its own field.
                info.setJournalname(journalsname);
                info.setYear(year);
                info.setPeriod(period);
                info.setSubject(subject);
                info.setSource(source);
                info.setPublishdata(publishadata);
                info.setSourcedatabase(sourcedatabase);
                info.setJournalcode(journalscode);
                info.setFilesize(fileSize);
                info.setDownloadcount(downloadcount);
                info.setRefcount(refcount);
            }
            // Returns the filled instance, in which errorcode, the insert date fields and
            // isChecked keep their defaults.
            return info;
        } catch (Exception e) {
            // Any exception, including JSON errors and a missing Content object, is printed and
            // mapped to null, so callers must check for null before use.
            e.printStackTrace();
            return null;
        }
    }
}
