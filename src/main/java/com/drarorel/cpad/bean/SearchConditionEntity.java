/*
 * Holds the state of one paged literature search so it can be passed between components through
 * Java serialization: the keyword, condition, sort order and data sources that define the query,
 * the current and total page numbers, and the result entries gathered so far. It has no logic of
 * its own; callers read and write every field through plain accessors.
 */
package com.drarorel.cpad.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title:SearchConditionEntity
 * </p>
 * <p>
 * Description:异步加载检索条件实体
 * </p>
 * 
 */
public class SearchConditionEntity implements Serializable{
	/**
	 * Fixed version id; Java serialization rejects a stream whose id differs from that of the
	 * loaded class.
	 */
	private static final long serialVersionUID = 1L;
	
	private String KeyWord;									//关键字
	private String Condition;								//检索条件	
	private String Order;									//排序
	private String DataBaseSource;	//数据来源
	private int Page;										//页码
	private int TotalPage;									//总页码
	private String LibaraySource;									//数据库来源
	/**
	 * Starts as an empty list so a default-constructed object never returns null here; the full
	 * constructor and the setter replace it with whatever list is passed, null included, and keep
	 * that same list object.
	 */
	private List<LiteSearchBaseInfoEntity> baseInfoEntities = new ArrayList<LiteSearchBaseInfoEntity>();	
	
	public SearchConditionEntity(){}
	public SearchConditionEntity(String keyWord, String condition,
			String order, String dataBaseSource, int page, int totalPage,
			String libaraySource, List<LiteSearchBaseInfoEntity> baseInfoEntities) {
		super();
		KeyWord = keyWord;
		Condition = condition;
		Order = order;
		DataBaseSource = dataBaseSource;
		Page = page;
		TotalPage = totalPage;
		LibaraySource = libaraySource;
		this.baseInfoEntities = baseInfoEntities;
	}
	public String getKeyWord() {
		return KeyWord;
	}
	public void setKeyWord(String keyWord) {
		KeyWord = keyWord;
	}
	public String getCondition() {
		return Condition;
	}
	public void setCondition(String condition) {
		Condition = condition;
	}
	public String getOrder() {
		return Order;
	}
	public void setOrder(String order) {
		Order = order;
	}
	public String getDataBaseSource() {
		return DataBaseSource;
	}
	public void setDataBaseSource(String dataBaseSource) {
		DataBaseSource = dataBaseSource;
	}
	public int getPage() {
		return Page;
	}
	public void setPage(int page) {
		Page = page;
	}
	public String getLibaraySource() {
		return LibaraySource;
	}
	public void setLibaraySource(String libaraySource) {
		LibaraySource = libaraySource;
	}
	public List<LiteSearchBaseInfoEntity> getBaseInfoEntities() {
		return baseInfoEntities;
	}
	public void setBaseInfoEntities(
			List<LiteSearchBaseInfoEntity> baseInfoEntities) {
		this.baseInfoEntities = baseInfoEntities;
	}
	public int getTotalPage() {
		return TotalPage;
	}
	public void setTotalPage(int totalPage) {
		TotalPage = totalPage;
	}
	
}
