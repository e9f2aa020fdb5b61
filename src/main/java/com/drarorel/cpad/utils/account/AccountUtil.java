/*
 * Keeps the login user name, password, UID and auto-login flag in the "acount" preferences file
 * through SPUtil, and derives Base64 header values from them. getSecretKey joins the stored user
 * name and device id with a colon, and getTokenSecret joins user name and password with "$$$";
 * both encode without line wraps. A user counts as logged in only when the trimmed user name is
 * non-empty and a UID is stored. exitAccount clears the UID alone, so the name and password
 * remain.
 */
package com.drarorel.cpad.utils.account;

import android.content.Context;
import android.util.Base64;

import com.drarorel.cpad.utils.sputil.SPUtil;
import com.drarorel.cpad.utils.system.XSystem;

public class AccountUtil
{

	
	public static String getSecretKey(Context context)
	{
		String userName = SPUtil.getString(context, SPUtil.ACOUNT, "LoginUserName", "");
		String deviceSn = XSystem.getDeviceId(context);
		String SecretKey = userName + ":" + deviceSn;
		// For example, user "ab" on device "x1" gives "ab:x1", which encodes to "YWI6eDE=".
		return android.util.Base64.encodeToString(SecretKey.getBytes(), Base64.NO_WRAP);
	}
	public static String getTokenSecret(Context context)
	{
		String userName = SPUtil.getString(context, SPUtil.ACOUNT, "LoginUserName", "");
		String passwd = SPUtil.getString(context, SPUtil.ACOUNT, "LoginPassWord", "");
		String TokenSecret = userName + "$$$" + passwd;
		return android.util.Base64.encodeToString(TokenSecret.getBytes(), Base64.NO_WRAP);
	}
	
	
	
	
	public static String getLoginUID(Context context)
	{
		// Returns null when no UID is stored, and isUserLogin treats that as not logged in.
		return SPUtil.getString(context, SPUtil.ACOUNT, "LoginUID", null);
	}
	
	public static void putLoginUID(Context context,String loginUID)
	{
		// trim() throws on a null argument, so callers must pass a non-null UID, name or password
		// to these put methods.
		SPUtil.putString(context, SPUtil.ACOUNT, "LoginUID", loginUID.trim());
	}
	
	public static String getUserName(Context context)
	{
		return SPUtil.getString(context, SPUtil.ACOUNT, "LoginUserName", "");
	}
	
	public static void putUserName(Context context,String username)
	{
		SPUtil.putString(context, SPUtil.ACOUNT, "LoginUserName", username.trim());
	}
	
	public static String getPassWord(Context context)
	{
		return SPUtil.getString(context, SPUtil.ACOUNT, "LoginPassWord", "");
	}
	
	public static void putPassWord(Context context,String password)
	{
		SPUtil.putString(context, SPUtil.ACOUNT, "LoginPassWord", password.trim());
	}
	
	
	
	public static boolean getAutLogin(Context context)
	{
		// Defaults to true when the flag has never been written.
		return SPUtil.getBoolean(context, SPUtil.ACOUNT, "isAutoLogin", true);
	}
	
	public static void putAutLogin(Context context,boolean islogin)
	{
		SPUtil.putBoolean(context, SPUtil.ACOUNT, "isAutoLogin", islogin);
	}
	
	/**
	 * 退出帐户，清除UID
	 */
	public static void exitAccount(Context cxt) {
		//清除UID
		SPUtil.putString(cxt, SPUtil.ACOUNT, "LoginUID", null);
	}
	
	/**
	 * 判断用户或游客，-according to username and uid
	 */
	public static boolean isUserLogin(Context con){
		
		if(isUserNameNull(con) || AccountUtil.getLoginUID(con)==null){	
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 判断用户名是否为空
	 */
	public static boolean isUserNameNull(Context con){
		if(AccountUtil.getUserName(con).trim().length()==0){	
			return true;
		}else{
			return false;
		}
	}
	
}
