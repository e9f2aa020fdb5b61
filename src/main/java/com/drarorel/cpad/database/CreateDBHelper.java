/*
 * Creates and upgrades the app's SQLite database. getInstance hands out one shared helper and
 * remembers the latest context; the first open runs onCreate, which creates the Literature,
 * Collection, liteDownLoad, bookshelf and booklist tables, and opening an older file runs
 * onUpgrade, which moves Literature rows through the Literature table class. Every create
 * statement uses if not exists, so running it over existing tables does not fail.
 */
package com.drarorel.cpad.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.database.table.Literature;

import java.util.ArrayList;

/**
 * <p>Title:CreateDBHelper</p>
 * <p>Description:初始化数据库</p>
 * 
 */
public class CreateDBHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "cpad.db" ;
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for databases created with a lower
	 * number; onUpgrade reacts only to the step equal to this value.
	 */
	public static final int DB_VERSION = 2;
	
	public static final String CREATE_TABLE_LITERATURE = "create table if not exists Literature (id integer primary key  autoincrement , "
			+ "code text not null , name text, starttime text, endtime text, subsubjects text, permission text, isoutdate integer,uname text,ispay integer )";
	public static final String CREATE_TABLE_COLLECTION=
            "CREATE TABLE IF NOT EXISTS Collection (" +
            "CODE TEXT PRIMARY KEY NOT NULL," +
            "TITLE TEXT," +
            "ANTHOR TEXT," +
            "SOURCES TEXT," +
            "ABSTRAXTS TEXT," +
            "PDFSIZE TEXT," +
            "DOWNLOADCOUNT TEXT," +
            "PUBLISHDATE TEXT," +
            "FULLTEXT TEXT,"+
            "INSERTYEAR TEXT,"+
            "INSERTMONTH TEXT,"+
            "INSERTDAY TEXT,"+
            "SOURCESDATABASE TEXT,"+
            "SOURCECODE TEXT,"+
            "YEAR TEXT ," +
            "PERIOD TEXT, "+
            "CATEGORY TEXT,"+
            "SUBJECTCODE TEXT,"+
            "REFCOUNT TEXT)";
	public static final String CREATE_TABLE_LITEDOWNLOAD ="create table if not exists liteDownLoad (code text PRIMARY KEY  NOT NULL , title text," +
			" insertyear text,insertmonth text,insertday text,source text, type text, savepath text,publishdate text,journalname text," +
			"year text,period text,isfromrela text)";
	
	//bookshelf表
	private static final String CREATE_TABLE_BOOK_SHELF = "create table if not exists bookshelf (id integer primary key autoincrement, uname text not null, " +
			"pykm text not null, year text, period text, cnname text, thname text, coverurl text, bookurl text, islatest text, publisher text, region text, organizer text, " +
			"language text, cycle text, issn text)";

	//booklist表
	private static final String CREATE_TABLE_BOOK_LIST = "create table if not exists booklist (id integer primary key autoincrement, uname text not null, " +
			"pykm text not null, year text, period text, cnname text, thname text, coverurl text, bookurl text, islatest text, publisher text, region text, organizer text, " +
			"language text, cycle text, issn text, bookpath text, paystatus text, downloadstate text, integer readprogress)";
	
	
	/**
	 * Set on every getInstance call and used by onUpgrade, so the upgrade path relies on
	 * getInstance having been called before the database is first opened.
	 */
	private static Context mContext;
	/**
	 * 创建数据库实例
	 * @param context
	 * @return
	 */
	public static SQLiteOpenHelper getInstance(Context context){
		mContext = context;
		// Only the first caller's context builds the helper; later contexts only replace mContext.
		if(mInstance == null){
			mInstance = new CreateDBHelper(context , DB_NAME ,null , DB_VERSION) ;
		}
		return mInstance;
	}
	
	private static SQLiteOpenHelper mInstance = null;
	
	public CreateDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_LITERATURE);
		db.execSQL(CREATE_TABLE_COLLECTION);
		db.execSQL(CREATE_TABLE_LITEDOWNLOAD) ;
		db.execSQL(CREATE_TABLE_BOOK_SHELF) ;
		db.execSQL(CREATE_TABLE_BOOK_LIST) ;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Walks each version from the stored one to the target, inclusive; e.g. 1 to 2 visits 1,
		// which does nothing, then 2, which copies the Literature rows.
		for(int i=oldVersion; i<=newVersion; i++){
			switch (i) {
			case DB_VERSION://读出Literature表的记录，再交给Literature重新写入
				ArrayList<LiteratureBean> literatureBeans = new ArrayList<LiteratureBean>();
				// Reads only uname, code and name; other columns of the old rows are not carried
				// over to insertLiterature.
				Cursor cursor = db.rawQuery("select uname, code, name from Literature", null);
				while(cursor.moveToNext()){
					LiteratureBean item = new LiteratureBean();
					item.setUsername(cursor.getString(cursor.getColumnIndex("uname")));
					item.setCode(cursor.getString(cursor.getColumnIndex("code")));
					item.setName(cursor.getString(cursor.getColumnIndex("name")));
					literatureBeans.add(item);
				}
				cursor.close();
				// Writes through the Literature singleton built from mContext rather than through
				// the db handed to this method.
				Literature.getInstance(mContext).insertLiterature(literatureBeans);
				break;

			default:
				break;
			}
		}
	}

}
