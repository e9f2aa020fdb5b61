/*
 * Parses the JSON reply to a payment request into eleven String fields: an error code and message
 * plus the manuscript, price, page, balance and invoice values. paserPaymentInfo reads every key
 * with getString and copies the values in through setters. Any missing key makes the whole parse
 * return null. Unlike PayMentInfo, this type has no FileName and is not Parcelable. Values are
 * kept as text, so prices and counts need parsing before any arithmetic.
 */
package com.drarorel.cpad.bean;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  投稿支付请求信息
 */
public class PaymentInfoEntity {
	
	/**
	 * 错误码
	 */
	private String ErrorCode;
	/**
	 * 错误信息
	 */
	private String ErrorMessage;
	
	/**
	 * 稿件年鉴
	 */
	private String DTableName;
	/**
	 * 稿件号(单独一文才有)
	 */
	private String TableName;
	/**
	 * 稿件年份
	 */
	private String Articlename;
	/**
	 * 是否有权限
	 */
	private String HasRight;
	/**
	 *单页价格
	 */
	private String PagePrice;
	/**
	 *文献总价格
	 */
	private String TotalPrice;
	/**
	 *页数
	 */
	private String PageCount;
	/**
	 *余额
	 */
	private String Balance;
	/**
	 * 发票
	 */
	private String Ticket;
	/**
	 * Leaves every field null.
	 */
	public PaymentInfoEntity(){
		
	}
	
	
	public String getErrorCode() {
		return ErrorCode;
	}
	public void setErrorCode(String errorCode) {
		ErrorCode = errorCode;
	}
	public String getErrorMessage() {
		return ErrorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}
	public String getDTableName() {
		return DTableName;
	}
	public void setDTableName(String dTableName) {
		DTableName = dTableName;
	}
	public String getTableName() {
		return TableName;
	}
	public void setTableName(String tableName) {
		TableName = tableName;
	}
	public String getArticlename() {
		return Articlename;
	}
	public void setArticlename(String articlename) {
		Articlename = articlename;
	}
	public String getHasRight() {
		return HasRight;
	}
	public void setHasRight(String hasRight) {
		HasRight = hasRight;
	}
	public String getPagePrice() {
		return PagePrice;
	}
	public void setPagePrice(String pagePrice) {
		PagePrice = pagePrice;
	}
	public String getTotalPrice() {
		return TotalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		TotalPrice = totalPrice;
	}
	public String getPageCount() {
		return PageCount;
	}
	public void setPageCount(String pageCount) {
		PageCount = pageCount;
	}
	public String getBalance() {
		return Balance;
	}
	public void setBalance(String balance) {
		Balance = balance;
	}
	public String getTicket() {
		return Ticket;
	}
	public void setTicket(String ticket) {
		Ticket = ticket;
	}
	@Override
	public String toString() {
		// The printed label is "PaymentInfo", not the class name, and ErrorMessage is not
		// included.
		return "PaymentInfo [ErrorCode=" + ErrorCode + ", DTableName="
				+ DTableName + ", TableName=" + TableName + ", Articlename="
				+ Articlename + ", HasRight=" + HasRight + ", PagePrice="
				+ PagePrice + ", TotalPrice=" + TotalPrice + ", PageCount="
				+ PageCount + ", Balance=" + Balance + ", Ticket=" + Ticket
				+ "]";
	}
	
	/**
	 * 方法说明：解析支付信息json串
	 * @param jsonStr
	 * @return		
	 * 解析结果，解析失败时为null
	 */
		public static PaymentInfoEntity paserPaymentInfo(String jsonStr) {
			// Only JSONException is caught: a malformed string or any absent key yields null.
			// Other runtime exceptions propagate to the caller.
			try {
			PaymentInfoEntity paymentInfo;
			JSONObject object = new JSONObject(jsonStr);	
			paymentInfo = new PaymentInfoEntity();
			// A non-empty ErrorCode does not end the parse early. A reply that carries only
			// ErrorCode and ErrorMessage, without the price keys, therefore returns null, and the
			// error text is lost.
			String ErrorCode= object.getString("ErrorCode");	
			String ErrorMsg= object.getString("ErrorMessage");	
			String DTableName= object.getString("DTableName");	
			String TableName= object.getString("TableName");	
			String Articlename= object.getString("Articlename");	
			String HasRight= object.getString("HasRight");	
			// getString also accepts a JSON number and returns its text form, so a numeric
			// PagePrice of 2 comes back as "2".
			String PagePrice= object.getString("PagePrice");	
			String TotalPrice= object.getString("TotalPrice");	
			String PageCount= object.getString("PageCount");	
			String Balance= object.getString("Balance");	
			String Ticket= object.getString("Ticket");	
			paymentInfo.setDTableName(DTableName);
			paymentInfo.setErrorCode(ErrorCode);
			paymentInfo.setErrorMessage(ErrorMsg);
			paymentInfo.setTableName(TableName);
			paymentInfo.setArticlename(Articlename);
			paymentInfo.setHasRight(HasRight);
			paymentInfo.setPagePrice(PagePrice);
			paymentInfo.setTotalPrice(TotalPrice);
			paymentInfo.setPageCount(PageCount);
			paymentInfo.setBalance(Balance);
			paymentInfo.setTicket(Ticket);
			return paymentInfo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
