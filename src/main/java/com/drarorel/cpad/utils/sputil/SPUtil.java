/*
 * Static wrappers over SharedPreferences that open the named file in private mode on every call,
 * then read or write one string, int or boolean value. The class also holds the file names and
 * keys used by other helpers. Writes use commit(), which saves synchronously, so it blocks the
 * calling thread until the value is written.
 */
package com.drarorel.cpad.utils.sputil;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil
{
	public static String getString(Context context, String sp_name, String key, String def_value)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		// Returns def_value when the key is absent; a key stored with another type makes the
		// getter throw ClassCastException.
		return sharedPreferences.getString(key, def_value);
	}

	public static void putString(Context context, String sp_name, String key, String value)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		// A null value removes the key, which is how AccountUtil.exitAccount clears the UID.
		sharedPreferences.edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String sp_name, String key, int def_value)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, def_value);
	}

	public static void putInt(Context context, String sp_name, String key, int value)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String sp_name, String key, boolean def_value)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, def_value);
	}

	public static void putBoolean(Context context, String sp_name, String key, boolean value)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(sp_name, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(key, value).commit();
	}
	
	
	
	// 以下是配置文件中的key
	
	
	// 用户登录信息数据
	public final static String ACOUNT                   = "acount";
	
	/**
	 * These are preferences file names: "acount" holds login data and "config" holds the submit
	 * flags.
	 */
	public final static String CONFIG                   = "config";
	
	public final static String DEVICE                   = "device";
	
	
	public final static String CONFIG_KEY_ADVEPIC_URLS  = "advepicurls";
	
	/**
	 * General reads and writes these two keys inside the CONFIG file. The names differ by only a
	 * few letters, so mixing them up would swap journal and course state.
	 */
	public final static String CONFIG_KEY_SUBMIT_STATE  = "submit_state";
	
	public final static String CONFIG_KEY_COUMIT_STATE  = "coumit_state";
	
	public final static String DEVICE_KEY_REGIST_STATE  = "registstate";
	
	public final static String DEVICE_KEY_RSSTIMESTAMP = "rsstimestamp";
	
	
	
	
	
	
}
