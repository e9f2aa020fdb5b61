/*
 * Streams a file through an MD5 digest in 8 KB chunks, then turns the 16 digest bytes into a
 * 32-character string. A missing or unreadable file gives null, and the stream is closed in the
 * finally block on every path.
 */
package com.drarorel.cpad.database;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>Title:MD5Helper</p>
 * <p>Description:数据库文件MD5校验</p>
 */
public class MD5Helper {

	/**
	 * 计算文件的MD5（小写十六进制）并写入日志；文件读不到时返回null
	 */
	public static String CheckMD5(String filePath) {
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				md.update(buffer, 0, count);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// Masking to 0..255 makes every byte exactly two hex digits; for example, byte -1
				// becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			Log.i("MD5Helper", filePath + " md5=" + sb);
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this path is not expected to run.
			throw new IllegalStateException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
