/*
 * Carries client and resource details for a request to a server and turns them into a JSON string:
 * the fields are filled through setters, then getJsonStr writes all eight under keys that match
 * the field names.
 */
package com.drarorel.cpad.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:SourceInfoEntity</p>
 * <p>Description:发送给服务器的来源信息</p>
 * 
 */
public class SourceInfoEntity {
	private String PushID;				//消息推送ID
	private String PushAlias;			//消息推送别名
	private String SourceTypeCode;		//资源类型代码
	private String SourceTypeName;		//资源类型名称
	private String SourceCode;			//资源code
	private String SourceName;			//资源名称
	private String PlatformType;		//平台类型
	private String ClientType;			//客户端类型
	public SourceInfoEntity(){}
	public String getPushID() {
		return PushID;
	}
	public void setPushID(String pushID) {
		PushID = pushID;
	}
	public String getPushAlias() {
		return PushAlias;
	}
	public void setPushAlias(String pushAlias) {
		PushAlias = pushAlias;
	}
	public String getSourceTypeCode() {
		return SourceTypeCode;
	}
	public void setSourceTypeCode(String sourceTypeCode) {
		SourceTypeCode = sourceTypeCode;
	}
	public String getSourceTypeName() {
		return SourceTypeName;
	}
	public void setSourceTypeName(String sourceTypeName) {
		SourceTypeName = sourceTypeName;
	}
	public String getSourceCode() {
		return SourceCode;
	}
	public void setSourceCode(String sourceCode) {
		SourceCode = sourceCode;
	}
	public String getSourceName() {
		return SourceName;
	}
	public void setSourceName(String sourceName) {
		SourceName = sourceName;
	}
	public String getPlatformType() {
		return PlatformType;
	}
	public void setPlatformType(String platformType) {
		PlatformType = platformType;
	}
	public String getClientType() {
		return ClientType;
	}
	public void setClientType(String clientType) {
		ClientType = clientType;
	}
	/**
	 * Builds a fresh JSONObject on each call, so earlier setter calls are always reflected. A null
	 * field is written as the four-letter string "null", not JSON null, so every key is present
	 * with a string value; for example an unset PushAlias gives "PushAlias":"null".
	 */
	public String getJsonStr(){
		JSONObject obj = null ;
		try {
			obj = new JSONObject();
			obj.put("PushID", (PushID == null ? "null" : PushID));
			obj.put("PushAlias", (PushAlias == null ? "null" : PushAlias));
			obj.put("SourceTypeCode", (SourceTypeCode == null ? "null" : SourceTypeCode));
			obj.put("SourceTypeName", (SourceTypeName == null ? "null" : SourceTypeName));
			obj.put("SourceCode", (SourceCode == null ? "null" : SourceCode));
			obj.put("SourceName", (SourceName == null ? "null" : SourceName));
			obj.put("PlatformType", (PlatformType == null ? "null" : PlatformType));
			obj.put("ClientType", (ClientType == null ? "null" : ClientType));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
