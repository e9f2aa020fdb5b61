/*
 * Holds the parameters of one literature search and turns them into the JSON body sent with a POST
 * through getPostStr. Values come from the six-argument constructor or the setters. Every key is
 * always written, so the receiver never sees a missing field. Null strings become "" in the JSON.
 */
package com.drarorel.cpad.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PostSearchInfoEntity{
	
	/**
	 * 搜索关键字
	 */
	private String keyWord;
	/**
	 * 搜索排序
	 */
	private String order;
	/**
	 * 搜索条件
	 */
	private String condition;
	/**
	 * 数据范围
	 */
	private String sourceDataBase;
	/**
	 * 学科分类
	 */
    private String subject;
    /**
	 * 页数
	 */
	private int page;
    
    /**
     * All strings start null and page starts at 0; getPostStr sends these as "" and 0.
     */
    public PostSearchInfoEntity() {
		super();
	}

	public PostSearchInfoEntity(String keyWord, String order,
			String condition, String sourceDataBase, String subject, int page) {
		super();
		this.keyWord = keyWord;
		this.order = order;
		this.condition = condition;
		this.sourceDataBase = sourceDataBase;
		this.subject = subject;
		this.page = page;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getSourceDataBase() {
		return sourceDataBase;
	}

	public void setSourceDataBase(String sourceDataBase) {
		this.sourceDataBase = sourceDataBase;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public String toString() {
		return "PostSearchInfoEntity [keyWord=" + keyWord + ", order=" + order
				+ ", condition=" + condition + ", sourceDataBase="
				+ sourceDataBase + ", subject=" + subject + ", page=" + page
				+ "]";
	}
	
	/**
	 * 返回json格式的post内容
	 */
	public String getPostStr(PostSearchInfoEntity searchInfoEntity){
		// Builds the body from this instance's own fields. Note the key names: sourceDataBase is
		// written under "DataBase", while the others match their field names.
		JSONObject object= null;
		try {
			object = new JSONObject();
			object.put("keyWord", keyWord == null ?  "" : keyWord);
			object.put("order", order == null ?  "" : order);
			object.put("condition", condition == null ?  "" : condition);
			object.put("DataBase", sourceDataBase == null ?  "" : sourceDataBase);
			object.put("subject", subject == null ?  "" : subject);
			// The conditional yields page unchanged in both branches, so the number is written as
			// is, 0 included.
			object.put("page", page == 0 ?  0 : page);
		} catch (JSONException e) {
			// If put throws, object already exists, so the string holds only the keys added before
			// the failure.
			e.printStackTrace();
		}
		return object.toString();
	}
}
