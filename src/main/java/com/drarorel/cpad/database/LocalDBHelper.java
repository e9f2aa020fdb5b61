/*
 * Installs the app's bundled database: InitDatabase copies an asset into the app's databases
 * folder, removes any existing database file first, unpacks the archive in place, deletes the
 * archive and then hands the unpacked file to MD5Helper.CheckMD5. UZipFile does the unpacking and
 * is called only from InitDatabase. getInstance keeps one shared object built from the first
 * context it receives.
 */
package com.drarorel.cpad.database;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <p>Title:LocalDBHelper</p>
 * <p>Description:APP本地数据库操作类</p>
 * 
 */
public class LocalDBHelper {
	private Context context;
	
	public LocalDBHelper(Context mContext){
		this.context = mContext;
	}
	
	/**
	 * @param context 上下文环境
	 * 获取数据库实例
	 */
	public static LocalDBHelper getInstance(Context context){
		if(mInstance == null){
			mInstance = new LocalDBHelper(context);
		}
		return mInstance ;
	}
	
	private static LocalDBHelper mInstance = null ;
	
	private final int BUFFER_SIZE = 400000; 
	/**
	 * @param context 上下文环境
	 * @param DBName 数据库文件名称
	 * 将数据库文件导入到APP本地数据库文件夹
	 * 并判断MD5值保持同步
	 */
	public static void InitDatabase(Context context, String DBName) {
		InputStream is = null;
		FileOutputStream fos = null;
		int count = 0;
		int total = 0;

		AssetManager am = context.getAssets();
		try {
			is = am.open(DBName);
			File mfile = new File(LocalDBMsgInfo.CONFG_DBPATH+"/"+LocalDBMsgInfo.CONFG_DBNAME);
			long filesize = mfile.length();
			// The existing database file is deleted in both branches, so every call replaces it;
			// when the file is missing the folder is created with mkdir, which makes only the last
			// directory level.
			if (mfile.exists()) {
				if (is.available() > filesize) {
					// 删除旧的数据库
					mfile.delete();
				} else {
					// 同样删除旧的数据库
					mfile.delete();
				}
			} else {
				File mfile1 = new File(LocalDBMsgInfo.CONFG_DBPATH);
				if (!mfile1.exists()) {
					mfile1.mkdir();
				}
			}
			fos = new FileOutputStream(LocalDBMsgInfo.CONFG_DBPATH+"/"+DBName);
			byte[] buffer = new byte[1024];
			// Copies the asset in 1 KB chunks until read returns 0 or -1 at end of stream.
			while ((count = is.read(buffer)) > 0) {
				total += count;
				fos.write(buffer, 0, count);
			}
			UZipFile(LocalDBMsgInfo.CONFG_DBPATH+"/"+DBName,
					LocalDBMsgInfo.CONFG_DBPATH+"/");
			
			// The copy is removed here only if it was written under the name CONFG_ZIPFILE, that
			// is when DBName equals it.
			File zipfile = new File(LocalDBMsgInfo.CONFG_DBPATH+"/"+LocalDBMsgInfo.CONFG_ZIPFILE);
			if(zipfile.exists()){
				zipfile.delete();
			}
			
			// 判断md5是否一致。
			MD5Helper.CheckMD5(LocalDBMsgInfo.CONFG_DBPATH+"/"+LocalDBMsgInfo.CONFG_DBNAME);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Extracts every entry of zipFile under UnZipPath, which must end with a separator because
	 * entry names are appended to it directly. An error on one entry is printed and the loop moves
	 * on, while an error opening the archive ends the method; nothing is reported to the caller.
	 */
	private static void UZipFile(String zipFile, String UnZipPath) {
		try {
			int BUFFER = 4096; 
			FileInputStream fis = new FileInputStream(zipFile);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			ZipEntry entry;
			// 读取zip中每一个entry，并写入到输出流中。
			while ((entry = zis.getNextEntry()) != null) {
				try {
					// 创建输入流相对应的输出流
					byte data[] = new byte[BUFFER];
					String strEntry = entry.getName();
					File desFile = new File(UnZipPath + strEntry);
					// 跳过解压后会落在目标目录之外的entry
					if (!desFile.getCanonicalPath().startsWith(
							new File(UnZipPath).getCanonicalPath() + File.separator)) {
						continue;
					}
					File dir = new File(desFile.getParent());
					if (!dir.exists()) {
						dir.mkdirs();
					}	
					FileOutputStream fos = new FileOutputStream(desFile);
					BufferedOutputStream dest = new BufferedOutputStream(fos,
							BUFFER);
					int count;
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();	
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
