/*
 * Plain holder for a purchase reply. It covers the issue and journal identifiers, the purchase
 * mode, flags for paid and single-issue, and several price figures: single-issue, multi-issue,
 * full-year, per-issue, yearly and savings. There is no constructor or parser here, so fields
 * start null and are filled only through setters. Flags such as IsPurchase and IsSinglePeriod are
 * Strings, so callers compare text, not booleans.
 */
package com.drarorel.cpad.bean;

/**
 * 返回的JSONObject对象类
 *
 */
public class PurchaseResponseInfo {

	/**
	 * 物刊代码唯一标示
	 */
	private String PYKM;
	
	/**
	 * 期数
	 */
	private String Period;
	
	/**
	 * 是单期的时候 期号 
	 */
	private String PeriodNumber;

	
	/**
	 * 购买的方式  
	 */
	private String PurchaseWay;
	
	/**
	 * 该期是否付费
	 */
	private String IsPurchase;
	/**
	 * 是否是单期
	 */
	private String IsSinglePeriod;
	/***
	 * 节省的钱
	 */
	private String EconomizeMoney;
	
	/**
	 * 单期的价格
	 */
	private String AccountMMoney;
	
	/**
	 * 多期的价格
	 */
	
	private String AccountTMoney;
	
	/**
	 * 全年的价格
	 */
	private String AccountQMoney;
	
	/***
	 * 单期购买  该期价格  
	 */
	private String Price;
	
	/**
	 * 年购买  全年价格
	 */
	private String YearPrice;

	/**
	 * @return 是否单期
	 */
	public String getIsSinglePeriod() {
		// Null until setIsSinglePeriod is called; no other code here sets it.
		return IsSinglePeriod;
	}

	/**
	 * @param isSinglePeriod  是否单期
	 */
	public void setIsSinglePeriod(String isSinglePeriod) {
		IsSinglePeriod = isSinglePeriod;
	}

	public String getAccountMMoney() {
		return AccountMMoney;
	}

	public void setAccountMMoney(String accountMMoney) {
		AccountMMoney = accountMMoney;
	}

	public String getAccountTMoney() {
		return AccountTMoney;
	}

	public void setAccountTMoney(String accountTMoney) {
		AccountTMoney = accountTMoney;
	}

	public String getAccountQMoney() {
		return AccountQMoney;
	}

	public void setAccountQMoney(String accountQMoney) {
		AccountQMoney = accountQMoney;
	}

	/**
	 * Price and the Account*Money fields are stored separately and never checked against each
	 * other.
	 */
	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getYearPrice() {
		return YearPrice;
	}

	public void setYearPrice(String yearPrice) {
		YearPrice = yearPrice;
	}

	/**
	 * Stored as given; nothing here derives it from the price fields, so it is only as consistent
	 * as the values set.
	 */
	public String getEconomizeMoney() {
		return EconomizeMoney;
	}

	public void setEconomizeMoney(String economizeMoney) {
		EconomizeMoney = economizeMoney;
	}

	public String getIsPurchase() {
		return IsPurchase;
	}

	public void setIsPurchase(String isPurchase) {
		IsPurchase = isPurchase;
	}

	public String getPYKM() {
		return PYKM;
	}

	public void setPYKM(String pYKM) {
		PYKM = pYKM;
	}

	public String getPurchaseWay() {
		return PurchaseWay;
	}

	public void setPurchaseWay(String purchaseWay) {
		PurchaseWay = purchaseWay;
	}

	public String getPeriod() {
		return Period;
	}

	public void setPeriod(String period) {
		Period = period;
	}

	/**
	 * PeriodNumber is independent of Period; setting one does not change the other.
	 */
	public String getPeriodNumber() {
		return PeriodNumber;
	}

	public void setPeriodNumber(String periodNumber) {
		PeriodNumber = periodNumber;
	}
	
}
