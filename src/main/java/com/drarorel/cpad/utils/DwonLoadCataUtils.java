/*
 * Picks the download format from the database source: a master's or doctoral thesis source gives
 * CAJ, and anything else, including null, gives PDF.
 */
package com.drarorel.cpad.utils;

import com.drarorel.cpad.bean.DownLoadConditionEntity;

public class DwonLoadCataUtils {

	/**
	 * The Cata methods return the extension with a leading dot, such as ".caj"; the Type methods
	 * return the bare name, such as "caj".
	 */
	public static String getDownLoadCata(DownLoadConditionEntity info) {

		String catalog=null;
		if ("硕士".equals(info.getDatabaseSource())|| "博士".equals(info.getDatabaseSource())) {
			catalog=".caj";
		}else {
			catalog=".pdf";
		}
		return catalog;
	}
	public static String getDownLoadCata(String sourceDatabase) {

		String catalog=null;
		if ("硕士".equals(sourceDatabase)|| "博士".equals(sourceDatabase)) {
			catalog=".caj";
		}else {
			catalog=".pdf";
		}
		return catalog;
	}
	
	public static String getDownLoadType(DownLoadConditionEntity info) {

		String catalog=null;
		if ("硕士".equals(info.getDatabaseSource())|| "博士".equals(info.getDatabaseSource())) {
			catalog="caj";
		}else {
			catalog="pdf";
		}
		return catalog;
	}
	
	public static String getDownLoadType(String sourceDatabase) {

		String catalog=null;
		if ("硕士".equals(sourceDatabase)|| "博士".equals(sourceDatabase)) {
			catalog="caj";
		}else {
			catalog="pdf";
		}
		return catalog;
	}
}
