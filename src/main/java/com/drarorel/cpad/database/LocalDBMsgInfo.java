/*
 * Fixed file names and the folder path shared by the database setup code.
 */
package com.drarorel.cpad.database;

import android.os.Environment;

/**
 * <p>Title:LocalDBMsgInfo</p>
 * <p>Description:常量数据</p>
 * 
 */
public class LocalDBMsgInfo {

	public static final String PACKAGE_NAME ="com.drarorel.cpad";
	
	public static final String CONFG_DBNAME = "cnki.sqlite";
	
	/**
	 * Archive name that InitDatabase deletes after unpacking.
	 */
	public static final String CONFG_ZIPFILE = "cnki.zip";
	/**
	 * getDataDirectory is normally "/data", giving /data/data/com.drarorel.cpad/databases.
	 */
	public static final String CONFG_DBPATH = "/data"+ Environment.getDataDirectory().getAbsolutePath()+ "/"+PACKAGE_NAME+ "/databases";
	
	 
	
}
