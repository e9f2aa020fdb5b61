/*
 * Builds every server endpoint URL from one base address, read from the cpad.server system
 * property when the class loads. Most endpoints are fixed strings of the form BASE_URL + "/api/" +
 * name. The four pack*Url methods also add a UID query, taken from the logged-in account each time
 * they are called. BASE_URL is a static final evaluated once, so the property must be set before
 * this class is first touched, or the default is used for the life of the process.
 */
package com.drarorel.cpad.variable;

import android.content.Context;

import com.drarorel.cpad.utils.account.AccountUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <p>Title:CommonWebService</p>
 * <p>Description:服务端接口地址。全部基于BASE_URL，由系统属性cpad.server设置，默认指向本机</p>
 */
public class CommonWebService {

	/** 服务端根地址 */
	public static final String BASE_URL = System.getProperty("cpad.server", "http://127.0.0.1:18088");

	/**
	 * Shared prefix ending in a slash. Each endpoint name is appended directly, e.g. Login becomes
	 * BASE_URL + "/api/Login".
	 */
	private static final String API = BASE_URL + "/api/";

	public static final String BindDevice = API + "BindDevice";
	public static final String CancelSubscription = API + "CancelSubscription";
	public static final String CheckBalances = API + "CheckBalances";
	/** 前缀，后接版本名 */
	public static final String CheckSoftUpdate = API + "CheckSoftUpdate/";
	public static final String CheckUserStatusHandler = API + "CheckUserStatusHandler";
	public static final String CheckUserStatusURL = API + "CheckUserStatusURL";
	public static final String CnkiCard_Order_Url = API + "CnkiCard_Order_Url";
	public static final String Feedback = API + "Feedback";
	public static final String FileDown = API + "FileDown";
	public static final String GetAbstract_Url = API + "GetAbstract_Url";
	public static final String GetAcademicPeriodical = API + "GetAcademicPeriodical";
	/** 前缀，后接"/手机号/设备号" */
	public static final String GetActivationCode = API + "GetActivationCode";
	public static final String GetBaseInfo = API + "GetBaseInfo";
	public static final String GetCataLog = API + "GetCataLog";
	public static final String GetMallMagazinePeriodical = API + "GetMallMagazinePeriodical";
	public static final String GetPayHandler_Url = API + "GetPayHandler_Url";
	public static final String GetPeriodList = API + "GetPeriodList";
	public static final String GetRelateLite_Url = API + "GetRelateLite_Url";
	public static final String GetSearchHandler = API + "GetSearchHandler";
	public static final String GetYearList = API + "GetYearList";
	public static final String Literature_Search_Url = API + "Literature_Search_Url";
	public static final String Login = API + "Login";
	public static final String OAuthorLoginURL_QQ = API + "OAuthorLoginURL_QQ";
	public static final String OAuthorLoginURL_Sina = API + "OAuthorLoginURL_Sina";
	public static final String PurchaseHandler = API + "PurchaseHandler";
	public static final String Register = API + "Register";
	public static final String Subscription = API + "Subscription";
	public static final String SynSubscribeInfo = API + "SynSubscribeInfo";
	public static final String VerifyDevice = API + "VerifyDevice";
	public static final String loginSuccessCheckIn = API + "loginSuccessCheckIn";
	/** 文章文件下载（GET，参数FileName、DbCode），返回PDF或404 */
	public static final String ArticleFile_Url = BASE_URL + "/api/ArticleFile";

	/** 文献馆订阅同步 */
	public static String packCourseSyncUrl(Context context) {
		// The UID is looked up at call time, so the URL follows logins and logouts. Call the
		// method again after the account changes rather than keeping an old result.
		return API + "packCourseSyncUrl" + uidQuery(context);
	}

	/** 添加文献馆订阅 */
	public static String packCourseAddUrl(Context context) {
		return API + "packCourseAddUrl" + uidQuery(context);
	}

	/** 取消文献馆订阅 */
	public static String packCourseDelUrl(Context context) {
		return API + "packCourseDelUrl" + uidQuery(context);
	}

	/** 用户类型（能否充值） */
	public static String packUserTypeUrl(Context context) {
		return API + "packUserTypeUrl" + uidQuery(context);
	}

	/** 当前登录用户的UID参数，未登录时为空 */
	private static String uidQuery(Context context) {
		// A missing UID becomes an empty value, giving "?UID=" rather than dropping the parameter.
		String uid = AccountUtil.getLoginUID(context);
		if (uid == null) {
			uid = "";
		}
		try {
			// URL-encoded so a UID with reserved characters such as & or = cannot break the query.
			// For example, a UID "a b" gives ?UID=a+b.
			return "?UID=" + URLEncoder.encode(uid, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The JVM always supports UTF-8, so this branch is not expected to run. The exception
			// is rethrown unchecked to keep the method signature free of checked exceptions.
			throw new IllegalStateException(e);
		}
	}
}
