/*
 * Stores two boolean submit flags, one for journals and one for courses, in the "config"
 * preferences file through SPUtil. Each flag reads back false until its put method has stored a
 * value.
 */
package com.drarorel.cpad.utils.sputil;

import android.content.Context;

public class General {

	
	public static void putJournalSubmitState(Context mContext,boolean state){
		SPUtil.putBoolean(mContext, SPUtil.CONFIG, SPUtil.CONFIG_KEY_SUBMIT_STATE, state);
	}
	
	public static boolean isJournalSubmit(Context mContext)
	{
		return SPUtil.getBoolean(mContext, SPUtil.CONFIG, SPUtil.CONFIG_KEY_SUBMIT_STATE, false);
	}
	public static void putCourseSubmitState(Context mContext,boolean state){
		SPUtil.putBoolean(mContext, SPUtil.CONFIG, SPUtil.CONFIG_KEY_COUMIT_STATE, state);
	}
	
	public static boolean isCourseSubmit(Context mContext)
	{
		return SPUtil.getBoolean(mContext, SPUtil.CONFIG, SPUtil.CONFIG_KEY_COUMIT_STATE, false);
	}
}
