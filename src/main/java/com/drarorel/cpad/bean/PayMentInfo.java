/*
 * Carries payment details for a submission as ten String fields and implements Android's
 * Parcelable. Instances can therefore be placed in an Intent or Bundle and rebuilt on the other
 * side. writeToParcel writes the fields in a fixed order, and CREATOR rebuilds instances through
 * the private Parcel constructor, which reads them back in that same order. Adding, removing or
 * moving a field therefore needs the same change in both places. toString leaves out FileName.
 */
package com.drarorel.cpad.bean;

import android.os.Parcel;
import android.os.Parcelable;

/*
 *  投稿支付请求信息
 */
public class PayMentInfo implements Parcelable{
	
	/**
	 * 稿件标题
	 */
	private String FileName;
	/**
	 * 稿件年鉴名称（期刊名）
	 */
	private String DTableName;
	/**
	 * 稿件年份
	 */
	private String TableName;
	/**
	 * 稿件号(单独一文才有)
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
	 *余额
	 */
	private String Balance;
	/**
	 * 发票
	 */
	private String Ticket;
	/**
	 *页数
	 */
	private String PageCount;
	/**
	 * Public no-arg constructor for building an instance through setters. Leaves all fields null.
	 */
	public PayMentInfo(){
		
	}
	
	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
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
	public String getPageCount() {
		return PageCount;
	}
	public void setPageCount(String pageCount) {
		PageCount = pageCount;
	}
	@Override
	public String toString() {
		return "PayMentInfo [DTableName=" + DTableName + ", TableName="
				+ TableName + ", Articlename=" + Articlename + ", HasRight="
				+ HasRight + ", PagePrice=" + PagePrice + ", TotalPrice="
				+ TotalPrice + ", Balance=" + Balance + ", Ticket=" + Ticket
				+ ", PageCount=" + PageCount + "]";
	}
	/**
	 * Android finds this public static field by the exact name CREATOR when unparcelling. Renaming
	 * it or making it non-static breaks reading this type from a Parcel.
	 */
	public static final Parcelable.Creator<PayMentInfo> CREATOR = new Parcelable.Creator<PayMentInfo>() {  
        @Override
        public PayMentInfo createFromParcel(Parcel in) {  
            return new PayMentInfo(in);  
        }  
  
        @Override
        public PayMentInfo[] newArray(int size) {  
            // Returns an array of nulls; Parcel fills it when reading typed arrays.
            return new PayMentInfo[size];  
        }  
    };
	@Override
	public int describeContents() {
		// 0 because no contents are file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// writeString accepts null, and readString then returns null, so unset fields survive the
		// round trip.
		out.writeString(FileName);
		out.writeString(DTableName);
		out.writeString(TableName);
		out.writeString(Articlename);
		out.writeString(HasRight);
		out.writeString(PagePrice); 
		out.writeString(TotalPrice); 
		out.writeString(Balance);
		out.writeString(Ticket); 
		out.writeString(PageCount);
	}
	 /** 
     * 按writeToParcel写入的顺序从Parcel中读取字段 */  
	private PayMentInfo(Parcel in) {
		// Each readString must mirror writeToParcel's order. Since all ten fields are Strings, a
		// swapped pair, such as PagePrice and TotalPrice, would exchange values without any error.
		FileName 		= in.readString();
		DTableName 		= in.readString();  
		TableName 		= in.readString(); 
		Articlename = in.readString();  
		HasRight 	= in.readString(); 
		PagePrice 	= in.readString();  
		TotalPrice 	= in.readString(); 
		Balance 	= in.readString();  
		Ticket 		= in.readString(); 
		PageCount 	= in.readString();
	}
}
