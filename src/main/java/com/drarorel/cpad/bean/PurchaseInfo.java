/*
 * Collects the fields of a purchase request as Strings and serializes them with getJsonStr. There
 * is no constructor, so every field starts null. Unlike PostSearchInfoEntity, unset fields are
 * sent as the four-letter text "null", not as an empty string and not as JSON null.
 */
package com.drarorel.cpad.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送的JSONObject对象
 *
 */
public class PurchaseInfo {
	
	/**
	 * 物刊代码
	 */
	private String PYKM;
	
	/**
	 * 年份
	 */
	private String Year;

	/**
	 * 期数
	 */
	private String Period;
	
	/**
	 * 期刊名
	 */
	private String CNName;
	
	/**
	 * 购买的方式  
	 */
	private String PurchaseWay;
	
	/**
	 * 该期是否付费
	 */
	private String IsPurchase;

	public String getPYKM() {
		return PYKM;
	}

	public void setPYKM(String pYKM) {
		PYKM = pYKM;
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

	public String getCNName() {
		return CNName;
	}

	public void setCNName(String cNName) {
		CNName = cNName;
	}

	public String getPurchaseWay() {
		return PurchaseWay;
	}

	public void setPurchaseWay(String purchaseWay) {
		PurchaseWay = purchaseWay;
	}

	public String getIsPurchase() {
		return IsPurchase;
	}

	public void setIsPurchase(String isPurchase) {
		IsPurchase = isPurchase;
	}
	
	/**
	 * 方法说明：返回 json字符串，空字段写为"null"
	 * @return
	 */
	public String getJsonStr(){
		// All six keys are always present. For example, with only PYKM and Year set, Period,
		// CNName, PurchaseWay and IsPurchase each carry the quoted string "null".
		JSONObject object =null;
		try {
			object =new JSONObject();
			object.put("PYKM", PYKM== null?"null":PYKM);
			object.put("Year", Year== null?"null":Year);
			object.put("Period", Period== null?"null":Period);
			object.put("CNName", CNName== null?"null":CNName);
			object.put("PurchaseWay", PurchaseWay== null?"null":PurchaseWay);
			object.put("IsPurchase", IsPurchase== null?"null":IsPurchase);
		} catch (JSONException e) {
			// Printed and swallowed; since object was created first, the return still yields the
			// keys added so far.
			e.printStackTrace();
		}
		return object.toString();
	}
	
}
