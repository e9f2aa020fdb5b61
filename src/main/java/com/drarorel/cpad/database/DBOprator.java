/*
 * Gives the app one place for all its SQLite access, spread over two stores. One is a
 * classification database, cnki.sqlite, opened straight from a file path into localdb. The other
 * comes from CreateDBHelper and holds subscribed literature, collected abstracts, download
 * records, the bookshelf of subscribed journals and the per-issue booklist. Methods on the helper
 * store each get a readable or writable handle, bind their arguments, map cursor rows onto bean
 * objects and close the handle when done. The classification readers need OpenDataBase to have set
 * localdb; the pack builders open and close it themselves through the shared
 * CommonVariables.localDBIsOpratored flag. The sync and payment writes report back by broadcasting
 * intents whose actions come from BookShelfActivity and BookListActivity.
 */
package com.drarorel.cpad.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drarorel.cpad.act.BookListActivity;
import com.drarorel.cpad.act.BookShelfActivity;
import com.drarorel.cpad.adapter.JournalSearchAdapter;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.JournalEntity;
import com.drarorel.cpad.bean.JournalSubscribeEntity;
import com.drarorel.cpad.bean.JournalSubscribePackEntity;
import com.drarorel.cpad.bean.JournalSummary;
import com.drarorel.cpad.bean.JournalsEntity;
import com.drarorel.cpad.bean.LiteAbstractEntity;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.bean.LiteratureEntity;
import com.drarorel.cpad.bean.Literature_168_Entity;
import com.drarorel.cpad.bean.PushMessgeBean;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class DBOprator {
    /**
     * Used to send the broadcasts after sync and payment updates, and to ask AccountUtil for the
     * current user name.
     */
    private Context context;
    /**
     * This cursor is kept on the instance instead of per call. queryAllJournals, the list form of
     * SynSubscribeToLocalDB, queryJournalsByYear, queryJournalsAlbuy, getJournalYearList,
     * updatePeriodList, getSubedLiteratureCodes and getCollectionCodes all assign it, so these
     * methods must not run at the same time on one instance.
     */
    private Cursor cursor;

    private LocalDBHelper localDBHelper;
    /**
     * Source of every readable and writable handle for the Literature, Collection, liteDownLoad,
     * bookshelf and booklist tables. Each method here closes its handle before returning.
     */
    private CreateDBHelper createDBHelper;
    /**
     * Handle to the classification file. Only OpenDataBase sets it, and every method that reads
     * cjfd_cls or magazine through it needs OpenDataBase to have succeeded on this instance first.
     */
    private SQLiteDatabase localdb;

    /**
     * Only stores the context and gets both helpers through getInstance. No query runs here; each
     * method opens what it needs when it is called.
     */
    public DBOprator(Context context) {
        this.context = context;
	    localDBHelper = LocalDBHelper.getInstance(context);
	    createDBHelper = (CreateDBHelper) CreateDBHelper.getInstance(context);
    }

	/**
	 * The flag lives in CommonVariables, not on this object, so all instances share it. The first
	 * caller opens cnki.sqlite under LocalDBMsgInfo.CONFG_DBPATH, creating the file if it is
	 * absent, and gets true. Any later call before CloseDataBase returns false and leaves localdb
	 * unassigned.
	 */
	public boolean OpenDataBase() {
		if (!CommonVariables.localDBIsOpratored) {
			// The path is the configured directory plus a slash plus the fixed file name. The flag
			// is set only after the open returns, so a throwing open leaves it clear.
			localdb = SQLiteDatabase.openOrCreateDatabase(LocalDBMsgInfo.CONFG_DBPATH + "/" + "cnki.sqlite", null);
			CommonVariables.localDBIsOpratored = true;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Precondition: this instance must have set localdb through OpenDataBase. Clearing the shared
	 * flag lets the next OpenDataBase call open the file again.
	 */
	public void CloseDataBase() {
		localdb.close();
		CommonVariables.localDBIsOpratored = false;
	}

	/**
	 * Builds its query by appending sql directly after "select * from cjfd_cls ", so sql must be a
	 * clause that fits there. For example, "where parent='A'" gives "select * from cjfd_cls where
	 * parent='A'". Each row is read column by column into a Literature_168_Entity. Needs localdb
	 * open.
	 */
	public List< Literature_168_Entity > query168Literatures( String sql ) {

        List< Literature_168_Entity > list = null;

		// The trailing space keeps the table name apart from the appended clause. Without it,
		// "cjfd_cls" and "where" would run together into one word.
		String tableName = "cjfd_cls ";

		// The clause is concatenated rather than bound, so any literal values in it must already
		// be quoted by the caller.
		Cursor cursor = localdb.rawQuery( "select * from " + tableName + sql, null );

		// When no row matches, the list is never created, so callers get null rather than an empty
		// list and must check for it.
		if ( cursor != null && cursor.getCount() > 0) {

			list = new ArrayList< Literature_168_Entity >();

			// moveToNext starts before the first row, so the first call lands on row one and the
			// loop ends after the last row.
			while ( cursor.moveToNext() ) {

				Literature_168_Entity info = new Literature_168_Entity();
				info.setId( cursor.getInt( cursor.getColumnIndex( "id" ) ) );
				info.setCjfdcount( cursor.getInt( cursor.getColumnIndex( "cjfdcount" ) ) );
				info.setGrade( cursor.getInt( cursor.getColumnIndex( "grade" ) ) );
				info.setSubcount( cursor.getInt( cursor.getColumnIndex( "subcount" ) ) );
				info.setCode( cursor.getString( cursor.getColumnIndex( "code" ) ) );
				info.setName( cursor.getString( cursor.getColumnIndex( "name" ) ) );
				info.setParent( cursor.getString( cursor.getColumnIndex( "parent" ) ) );
				list.add(info);
			}
		}
		cursor.close();
        return list;
	}

    /**
     * Same query shape and null-on-empty rule as query168Literatures. It keeps only code and name
     * and tags each bean with the user name AccountUtil reports for context.
     */
    public List<LiteratureBean> query168Literatures2(String sql) {
        List<LiteratureBean> list = null;
        String tableName = "cjfd_cls ";
        Cursor cursor = localdb.rawQuery("select * from " + tableName + sql, null);
        if ( cursor != null && cursor.getCount() > 0) {
            list = new ArrayList<LiteratureBean>();
            while ( cursor.moveToNext() ) {
                LiteratureBean info = new LiteratureBean();
                info.setCode(cursor.getString(cursor.getColumnIndex("code")));
                info.setName(cursor.getString(cursor.getColumnIndex("name")));
                // The user name is fetched again for every row. It is the same for the whole
                // result, so each bean in the list carries an identical value.
                info.setUsername(AccountUtil.getUserName(context));
                list.add(info);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Looks up cjfd_cls rows by bound code and maps only the first one into a LiteratureBean,
     * adding the current user name. Null comes back when no row matches. Read errors are
     * swallowed.
     */
    public LiteratureBean queryLiteratureBeanByCode(String code){
        LiteratureBean info = null;
        // The code is bound as an argument here rather than concatenated, so it needs no quoting.
        Cursor cursor = localdb.rawQuery( "select * from cjfd_cls where code= ?", new String[]{code});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                info = new LiteratureBean();
                info.setCode(cursor.getString(cursor.getColumnIndex("code")));
                info.setName(cursor.getString(cursor.getColumnIndex("name")));
                info.setUsername(AccountUtil.getUserName(context));
            }
        }catch (Exception e) {}finally {
            // The finally block releases the cursor whether mapping succeeded or threw.
            cursor.close();
        }
        return info;
    }

	/**
	 * Full-column counterpart of queryLiteratureBeanByCode. It uses the same bound lookup by code
	 * and the same first-row rule, but also fills id, cjfdcount, grade, subcount and parent. Needs
	 * localdb open.
	 */
	public Literature_168_Entity query168LiteratureByCode( String code ){

		Literature_168_Entity info = null;
		Cursor cursor = localdb.rawQuery( "select * from cjfd_cls where code= ?", new String[]{code});

		try {
			// Only the first matching row is read. Duplicate codes past the first are ignored.
			if ( cursor != null && cursor.moveToFirst() ) {
				info = new Literature_168_Entity();
				info.setId( cursor.getInt( cursor.getColumnIndex( "id" ) ) );
				info.setCjfdcount( cursor.getInt( cursor.getColumnIndex( "cjfdcount" ) ) );
				info.setGrade( cursor.getInt( cursor.getColumnIndex( "grade" ) ) );
				info.setSubcount( cursor.getInt( cursor.getColumnIndex( "subcount" ) ) );
				info.setCode( cursor.getString( cursor.getColumnIndex( "code" ) ) );
				info.setName( cursor.getString( cursor.getColumnIndex( "name" ) ) );
				info.setParent( cursor.getString( cursor.getColumnIndex( "parent" ) ) );
			}
		}catch (Exception e){

		}finally{
			cursor.close();
		}
		return info;
	}

	/**
	 * Adds one Literature row built from info. Null strings become empty strings and a missing
	 * isoutdate becomes 100, so these columns never get SQL NULL from this method.
	 */
	public void insertLiterature( LiteratureEntity info ) {

		final SQLiteDatabase createdb = createDBHelper.getWritableDatabase();
		// Success is marked right after the transaction begins, before the insert. endTransaction
		// below therefore commits whatever execSQL wrote.
		createdb.beginTransaction(); // 手动设置开始事务
		createdb.setTransactionSuccessful();

		final String sql = "insert into Literature (code , name, starttime, endtime, subsubjects, permission, isoutdate,uname,ispay) values(?,?,?,?,?,?,?,?,?)";

		// Every nullable getter gets the same treatment: null becomes "" so the bound array holds
		// no null strings.
		final String code = (info.getCode() == null) ? "" : info.getCode();			  	// 编号
		final String name = (info.getName() == null) ? "" : info.getName(); 			// 名称
		final String starttime = (info.getStartTime() == null) ? "" : info.getStartTime(); 	// 订阅开始时间
		final String endtime = (info.getEndTime() == null) ? "" : info.getEndTime(); 			// 订阅结束时间
		final String subsubjects = (info.getSubSubjects() == null) ? "" : info.getSubSubjects(); // 子主题
		final String permission = (info.getPermissionInfo() == null) ? "" : info.getPermissionInfo();// 权限
		// getIsOutDate returns an object type, hence the null check. When it is unset, 100 is
		// stored.
		final int isoutdate = (info.getIsOutDate() == null) ? 100 : info.getIsOutDate(); 		// 是否过期
		final String uname = (info.getUname() == null) ? "" : info.getUname();			// 订阅用户名
		final int ispay = (info.getIspay() != 0) ? info.getIspay() : 0;
		// The array order must match the column list in sql: code, name, starttime, endtime,
		// subsubjects, permission, isoutdate, uname, ispay.
		createdb.execSQL( sql, new Object[]{code, name, starttime, endtime, subsubjects, permission, isoutdate, uname, ispay});
		createdb.endTransaction(); // 结束事务
		// The writable handle is closed after each insert, so the next call gets a fresh one from
		// the helper.
		createdb.close();
	}


	/**
	 * Returns each Literature row whose uname equals searchName, mapped into LiteratureEntity. The
	 * result is an empty list, not null, when nothing matches.
	 */
	public ArrayList< LiteratureEntity > getAllLiteratures(String searchName) {

		// A readable handle is enough because this method only selects.
		final SQLiteDatabase createdb = createDBHelper.getReadableDatabase();

		final ArrayList< LiteratureEntity > items = new ArrayList< LiteratureEntity >();

		// uname is bound, so a user name containing quotes is matched literally.
		Cursor cursor = createdb.rawQuery("select * from Literature where uname = ?", new String[]{searchName});
		// moveToFirst guards the do-while, so the body runs only when at least one row exists.
		if ( cursor.moveToFirst() ) {
			do {
				LiteratureEntity litemodel = new LiteratureEntity();
				litemodel.setCode(cursor.getString(cursor.getColumnIndex("code")));
				litemodel.setName(cursor.getString(cursor.getColumnIndex("name")));
				litemodel.setStartTime(cursor.getString(cursor.getColumnIndex("starttime")));
				litemodel.setEndTime(cursor.getString(cursor.getColumnIndex("endtime")));
				litemodel.setSubSubjects(cursor.getString(cursor.getColumnIndex("subsubjects")));
				litemodel.setPermissionInfo(cursor.getString(cursor.getColumnIndex("permission")));
				litemodel.setIsOutDate(cursor.getInt(cursor.getColumnIndex("isoutdate")));
				litemodel.setUname(cursor.getString(cursor.getColumnIndex("uname")));
				litemodel.setIspay(cursor.getInt(cursor.getColumnIndex("ispay")));

				items.add(litemodel);
			} while (cursor.moveToNext());
		}
		// The cursor is closed before the handle because it reads from that handle.
		cursor.close();
		createdb.close();

		return items;
	}

	/**
	 * Fetches the first Literature row with the given code. It returns null when the row is absent
	 * or reading throws; the finally block closes both cursor and handle either way.
	 */
	public LiteratureEntity getLiteratureByCode( String code ) {

		final SQLiteDatabase createdb = createDBHelper.getReadableDatabase();

		Cursor cursor = createdb.rawQuery("select * from Literature where code=?", new String[]{code});
		LiteratureEntity info = null;
		try {
			if ( cursor.moveToFirst() ){
				info = new LiteratureEntity();
				info.setCode(cursor.getString(cursor.getColumnIndex("code")));
				info.setName(cursor.getString(cursor.getColumnIndex("name")));
				info.setStartTime(cursor.getString(cursor.getColumnIndex("starttime")));
				info.setEndTime(cursor.getString(cursor.getColumnIndex("endtime")));
				info.setSubSubjects(cursor.getString(cursor.getColumnIndex("subsubjects")));
				info.setPermissionInfo(cursor.getString(cursor.getColumnIndex("permission")));
				info.setIsOutDate(cursor.getInt(cursor.getColumnIndex("isoutdate")));
				info.setUname(cursor.getString(cursor.getColumnIndex("uname")));
				info.setIspay(cursor.getInt(cursor.getColumnIndex("ispay")));

			}
		}catch (Exception e){
			// Resetting info means a half-filled entity never reaches the caller when a getter
			// throws partway through.
			info = null;
		}finally {
			cursor.close();
			createdb.close();
		}
		return info;
	}

	/**
	 * Overwrites the Literature rows matching info's code. Only code, name, start and end time,
	 * isoutdate, permission and subsubjects are written, so uname and ispay keep their stored
	 * values. Exceptions are swallowed after closing the handle, so callers cannot tell whether
	 * the update happened.
	 */
	public void updateLiteratureInfo( LiteratureEntity info ){

		final SQLiteDatabase createdb = createDBHelper.getWritableDatabase();
		try{
			final ContentValues cv = new ContentValues();
			// ContentValues keys are column names. Every row matched by the where clause below
			// gets all seven values.
			cv.put( "code", info.getCode() );
			cv.put( "name", info.getName() );
			cv.put( "starttime", info.getStartTime() );
			cv.put( "endtime", info.getEndTime() );
			cv.put( "isoutdate", info.getIsOutDate() );

			cv.put( "permission", info.getPermissionInfo() );
			cv.put( "subsubjects", info.getSubSubjects() );

			final String[] code = new String[]{info.getCode()};

			// The where clause matches on the same code that is written back, so this method never
			// changes a row's code.
			createdb.update( "Literature", cv, "code=?", code );
			createdb.close();

		}catch( Exception e ){
			// The close is repeated in the catch block because the try path closes only after a
			// successful update.
			createdb.close();
		}
	}

	/**
	 * Despite its name, this deletes every Literature row with the given code and never looks at
	 * isoutdate. It returns true whenever execSQL does not throw, including when no row matched.
	 */
	public boolean DeleteLiteratureByIsOutDate( String code ) {
		final SQLiteDatabase createdb = createDBHelper.getWritableDatabase();
		final String sSQL = "delete from Literature where code=?";
		try {
			// A delete that matches nothing is not an error for SQLite, so it also reaches the
			// true branch.
			createdb.execSQL( sSQL, new Object[]{code} );
			createdb.close();
			return true;
		} catch ( Exception e ) {
			createdb.close();
			return false;
		}
	}

	/**
	 * Returns true when at least one Literature row has this code. It returns false when none
	 * exists or the query throws.
	 */
	public boolean IsLiteratureExists( String code ){

		final SQLiteDatabase createdb = createDBHelper.getReadableDatabase();
		boolean flag = false;
		try {
			// hasRow closes its own cursor; the handle is closed in the finally block below.
			flag = hasRow( createdb, "select * from Literature where code=?", new String[]{code} );
		}catch ( Exception e ){
		}finally{
			if( createdb != null ){
				createdb.close();
			}
		}
		return flag;
	}

	/**
	 * Saves an abstract into Collection, stamped with today's date as three separate strings.
	 */
	public void insertCollection( LiteAbstractEntity info ) {
		Calendar cal = new GregorianCalendar();

		String insertyear = cal.get(Calendar.YEAR)+ "";
		// Calendar.MONTH counts from zero, hence the +1. Values are not zero-padded: the third
		// month on its fifth day stores INSERTMONTH "3" and INSERTDAY "5", not "03" and "05".
		// getAllCollectionsByDate must be given that same form.
		String insertmonth = (cal.get(Calendar.MONTH)+1)+ "";
		String insertday = cal.get(Calendar.DATE) + "";

		final SQLiteDatabase createdb = createDBHelper.getWritableDatabase();
		// As in insertLiterature, success is marked before the insert, so endTransaction commits
		// it.
		createdb.beginTransaction(); // 手动设置开始事务
		createdb.setTransactionSuccessful();

		// ANTHOR and ABSTRAXTS are spelled this way in every statement here that touches
		// Collection, and the reads use the same names. The statement has 19 placeholders.
		final String sql = "insert into Collection (CODE,TITLE,ANTHOR ,SOURCES ,ABSTRAXTS ,PDFSIZE ,DOWNLOADCOUNT ,PUBLISHDATE ,FULLTEXT ,INSERTYEAR ,INSERTMONTH,INSERTDAY,SOURCESDATABASE ,SOURCECODE ,YEAR,PERIOD , CATEGORY,SUBJECTCODE,REFCOUNT) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		// CODE comes from getFilename, so Collection rows are keyed by file name.
		// DeleteCollectByCode and IsExists expect that value.
		final String code = (info.getFilename() == null) ? "" : info.getFilename();			 	// 编号
		final String title = (info.getTitle() == null) ? "" : info.getTitle(); 			// 标题
		final String pdfsize = (info.getFilesize() == null) ? "" : info.getFilesize(); 		// pdf大小
		final String sources = (info.getJournalname() == null) ? "" : info.getJournalname(); 	// 来源
		final String antho = (info.getAuthor() == null) ? "" : info.getAuthor(); 			// 作者
		final String abstra = (info.getAbstracts() == null) ? "" : info.getAbstracts();		// 摘要
		final String year = (info.getYear() == null) ? "" : info.getYear(); 				// 年份
		final String piriod = (info.getPeriod() == null) ? "" : info.getPeriod(); 			// 周期
		final String publishdata = (info.getPublishdata() == null) ? "" : info.getPublishdata(); 			// 发布时间
		final String fulltext = (info.getFulltext() == null) ? "" : info.getFulltext(); 			// 全文
		final String sourcedatabse = (info.getSourcedatabase() == null) ? "" : info.getSourcedatabase(); // 数据库来源
		// CATEGORY and SUBJECTCODE are both filled from getSubject, so the two columns hold the
		// same value for rows inserted here.
		final String category = (info.getSubject() == null) ? "" : info.getSubject(); 		// 数据库分类
		final String sourcecode = (info.getJournalcode() == null) ? "" : info.getJournalcode(); // 期刊编号
		final String downloadcount = (info.getDownloadcount() == null) ? "" : info.getDownloadcount(); 	// 下载次数
		final String subjectCode = (info.getSubject() == null) ? "" : info.getSubject(); 	// 主题领域标号
		final String refcount = (info.getRefcount() == null) ? "" : info.getRefcount(); 	// 引用次数

		// The array follows the column list, not the order the locals were declared in. The author
		// comes third and pdfsize sixth.
		createdb.execSQL( sql, new Object[]{ code, title, antho, sources, abstra, pdfsize, downloadcount, publishdata, fulltext, insertyear, insertmonth, insertday, sourcedatabse, sourcecode, year, piriod, category, subjectCode, refcount} );
		createdb.endTransaction(); // 结束事务
		createdb.close();
	}

	/**
	 * Reads the whole Collection table, with no filter, into LiteAbstractEntity objects. The list
	 * is empty when the table is empty.
	 */
	public ArrayList< LiteAbstractEntity > getAllCollections() {

		final SQLiteDatabase createdb = createDBHelper.getReadableDatabase();

		final ArrayList< LiteAbstractEntity > items = new ArrayList< LiteAbstractEntity >();

		// Passing null for columns and every clause of query selects all columns of all rows in
		// SQLite's own order.
		Cursor cursor = createdb.query( "Collection", null, null, null, null, null, null);
		if ( cursor.moveToFirst() ) {
			do {
				LiteAbstractEntity info = new LiteAbstractEntity();
				// CODE goes back into filename, reversing the mapping insertCollection uses.
				info.setFilename( cursor.getString( cursor.getColumnIndex( "CODE" ) ) );
				info.setTitle( cursor.getString( cursor.getColumnIndex( "TITLE" ) ) );
				info.setFilesize( cursor.getString( cursor.getColumnIndex( "PDFSIZE" ) ) );
				info.setJournalname( cursor.getString( cursor.getColumnIndex( "SOURCES" ) ) );
				info.setJournalcode( cursor.getString( cursor.getColumnIndex( "SOURCECODE" ) ) );
				info.setAuthor( cursor.getString( cursor.getColumnIndex( "ANTHOR" ) ) );
				info.setAbstracts( cursor.getString( cursor.getColumnIndex( "ABSTRAXTS" ) ) );
				info.setYear( cursor.getString( cursor.getColumnIndex( "YEAR" ) ) );
				info.setPeriod( cursor.getString( cursor.getColumnIndex( "PERIOD" ) ) );
				info.setPublishdata( cursor.getString( cursor.getColumnIndex( "PUBLISHDATE" ) ) );
				info.setFulltext( cursor.getString( cursor.getColumnIndex( "FULLTEXT" ) ) );
				info.setSourcedatabase( cursor.getString( cursor.getColumnIndex( "SOURCESDATABASE" ) ) );
				info.setSubject( cursor.getString( cursor.getColumnIndex( "CATEGORY" ) ) );
				info.setInsertyear( cursor.getString( cursor.getColumnIndex( "INSERTYEAR" ) ) );
				info.setInsertmonth( cursor.getString( cursor.getColumnIndex( "INSERTMONTH" ) ) );
				info.setInsertday( cursor.getString( cursor.getColumnIndex( "INSERTDAY" ) ) );
				info.setDownloadcount( cursor.getString( cursor.getColumnIndex( "DOWNLOADCOUNT" ) ) );
				info.setRefcount( cursor.getString( cursor.getColumnIndex("REFCOUNT")));

				// setSubject is called a second time here, so the SUBJECTCODE value replaces the
				// CATEGORY one read earlier. The difference only matters for rows where the two
				// columns hold different values.
				info.setSubject( cursor.getString( cursor.getColumnIndex( "SUBJECTCODE" ) ) );

				items.add( info );

			} while ( cursor.moveToNext() );
		}
		cursor.close();
		createdb.close();

		return items;
	}

	/**
	 * Filters Collection by the stored date strings. SQLite treats column names without regard to
	 * case, so insertyear matches INSERTYEAR. Values compare as text, so month "7" finds rows
	 * inserted in July while "07" finds none.
	 */
	public ArrayList< LiteAbstractEntity > getAllCollectionsByDate(String year,String month) {

		final SQLiteDatabase createdb = createDBHelper.getReadableDatabase();

		final ArrayList< LiteAbstractEntity > items = new ArrayList< LiteAbstractEntity >();

		// Both arguments are bound, so year and month must be the unpadded strings the inserts
		// wrote.
		Cursor cursor = createdb.rawQuery( "select * from Collection where insertyear=? and insertmonth=?", new String[]{year, month});
		if ( cursor.moveToFirst() ) {
			do {
				LiteAbstractEntity info = new LiteAbstractEntity();
				info.setFilename(cursor.getString(cursor.getColumnIndex("CODE")));
				info.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
				info.setFilesize(cursor.getString(cursor.getColumnIndex("PDFSIZE")));
				info.setJournalname(cursor.getString(cursor.getColumnIndex("SOURCES")));
				info.setJournalcode(cursor.getString(cursor.getColumnIndex("SOURCECODE")));
				info.setAuthor(cursor.getString(cursor.getColumnIndex("ANTHOR")));
				info.setAbstracts(cursor.getString(cursor.getColumnIndex("ABSTRAXTS")));
				info.setYear(cursor.getString(cursor.getColumnIndex("YEAR")));
				info.setPeriod(cursor.getString(cursor.getColumnIndex("PERIOD")));
				info.setPublishdata(cursor.getString(cursor.getColumnIndex("PUBLISHDATE")));
				info.setFulltext(cursor.getString(cursor.getColumnIndex("FULLTEXT")));
				info.setSourcedatabase(cursor.getString(cursor.getColumnIndex("SOURCESDATABASE")));
				info.setSubject(cursor.getString(cursor.getColumnIndex("CATEGORY")));
				info.setInsertyear(cursor.getString(cursor.getColumnIndex("INSERTYEAR")));
				info.setInsertmonth(cursor.getString(cursor.getColumnIndex("INSERTMONTH")));
				info.setInsertday(cursor.getString(cursor.getColumnIndex("INSERTDAY")));
				info.setDownloadcount(cursor.getString(cursor.getColumnIndex("DOWNLOADCOUNT")));
				info.setRefcount(cursor.getString(cursor.getColumnIndex("REFCOUNT")));
				// The SUBJECTCODE value again wins over CATEGORY, as in getAllCollections.
				info.setSubject( cursor.getString( cursor.getColumnIndex( "SUBJECTCODE" ) ) );

				items.add( info );

			} while ( cursor.moveToNext() );
		}
		cursor.close();
		createdb.close();

		return items;
	}

	/**
	 * Removes Collection rows whose CODE matches. It returns true unless execSQL throws, even when
	 * nothing matched.
	 */
	public boolean DeleteCollectByCode( String sCode ) {

		final SQLiteDatabase createdb = createDBHelper.getWritableDatabase();

		final String sSQL = "delete from Collection where CODE=?";
		try {
			// Each row with this CODE is removed, so duplicate collections of the same file all go
			// at once.
			createdb.execSQL( sSQL, new Object[]{sCode} );
			createdb.close();
			return true;
		} catch ( Exception e ) {
			createdb.close();
			return false;
		}
	}

	/**
	 * Returns true when a Collection row has this CODE. The handle is opened inside the try block,
	 * so a failure to open also yields false, and db stays null for the finally check.
	 */
	public boolean IsExists( final String code ){
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = createDBHelper.getReadableDatabase();
			flag = hasRow( db, "select * from Collection where CODE=?", new String[]{code} );
		} catch ( Exception e ) {
		} finally {
			if ( db != null ) {
				db.close();
			}
		}
		return flag;
	}

	/**
	 * Records a download in liteDownLoad, stamped with today's unpadded year, month and day, the
	 * same date scheme as insertCollection.
	 */
	public void insertLiteDownLoad( final DownLoadConditionEntity info ){
		Calendar cal = new GregorianCalendar();

		String insertyear = cal.get(Calendar.YEAR)+ "";
		String insertmonth = (cal.get(Calendar.MONTH)+1)+ "";
		String insertday = cal.get(Calendar.DATE) + "";

		final SQLiteDatabase createdb = createDBHelper.getWritableDatabase();
		createdb.beginTransaction(); // 手动设置开始事务
		createdb.setTransactionSuccessful();

		// The statement has 12 placeholders, and the array at the execSQL call supplies them in
		// column order.
		final String sql = "insert into liteDownLoad (code,title,insertyear,insertmonth,insertday, type,savepath,publishdate,journalname,year,period,isfromrela) values(?,?,?,?,?,?,?,?,?,?,?,?)";

		final String code = (info.getCode() == null) ? "" : info.getCode();			 	// 编号
		final String title = (info.getTitle() == null) ? "" : info.getTitle(); 			// 标题
		// The entity's database source is stored in the type column. The read methods map it back
		// from there.
		final String databaseSource = (info.getDatabaseSource() == null) ? "" : info.getDatabaseSource(); 		// type
		final String savePath = (info.getSavePath() == null) ? "" : info.getSavePath(); 	// savepath

		final String publishDate = (info.getPublishDate() == null) ? "" : info.getPublishDate();
		final String journalName = (info.getJournalName() == null) ? "" : info.getJournalName();
		final String year = (info.getYear() == null) ? "" : info.getYear(); 				// 年份
		final String period = (info.getPeriod() == null) ? "" : info.getPeriod(); 			// 周期
		final String isFromRela = (info.getIsFromRela() == null) ? "" : info.getIsFromRela();

		// All null strings have been turned into "" before binding, so no placeholder receives
		// null.
		createdb.execSQL( sql, new Object[]{ code, title, insertyear, insertmonth, insertday, databaseSource, savePath, publishDate, journalName, year, period, isFromRela } );
		createdb.endTransaction(); // 结束事务
		createdb.close();
	}

	/**
	 * Returns all liteDownLoad rows as DownLoadConditionEntity objects, or an empty list when the
	 * table is empty.
	 */
	public ArrayList< DownLoadConditionEntity > getAllLiteDownLoads() {

		final SQLiteDatabase createdb = createDBHelper.getReadableDatabase();

		final ArrayList< DownLoadConditionEntity > items = new ArrayList< DownLoadConditionEntity >();

		Cursor cursor = createdb.query( "liteDownLoad", null, null, null, null, null, null);
		if ( cursor.moveToFirst() ) {
			do {
				DownLoadConditionEntity model = new DownLoadConditionEntity();
				model.setCode( cursor.getString( cursor.getColumnIndex( "code" ) ) );
				model.setTitle( cursor.getString( cursor.getColumnIndex( "title" ) ) );
				// The type column fills databaseSource, mirroring the insert.
				model.setDatabaseSource( cursor.getString( cursor.getColumnIndex( "type" ) ) );

				model.setInsertYear( cursor.getString( cursor.getColumnIndex( "insertyear" ) ) );
				model.setInsertMonth( cursor.getString( cursor.getColumnIndex( "insertmonth" ) ) );
				model.setInsertDay( cursor.getString( cursor.getColumnIndex( "insertday" ) ) );

				model.setSavePath( cursor.getString( cursor.getColumnIndex( "savepath" ) ) );
				model.setPublishDate( cursor.getString( cursor.getColumnIndex( "publishdate" ) ) );
				model.setJournalName( cursor.getString( cursor.getColumnIndex( "journalname" ) ) );
				model.setYear( cursor.getString( cursor.getColumnIndex( "year" ) ) );
				model.setPeriod( cursor.getString( cursor.getColumnIndex( "period" ) ) );
				model.setIsFromRela( cursor.getString( cursor.getColumnIndex( "isfromrela" ) ) );

				items.add( model );

			} while ( cursor.moveToNext() );
		}

		cursor.close();
		createdb.close();

		return items;
	}

	/**
	 * Same mapping as getAllLiteDownLoads, limited to one year and month. Both must be unpadded
	 * strings, such as "2" for the second month, to match what the inserts store.
	 */
	public ArrayList< DownLoadConditionEntity > getLiteDownLoadsByDate(String year,String month) {

		final SQLiteDatabase createdb = createDBHelper.getReadableDatabase();

		final ArrayList< DownLoadConditionEntity > items = new ArrayList< DownLoadConditionEntity >();

		Cursor cursor = createdb.rawQuery( "select * from liteDownLoad where insertyear=? and insertmonth=?", new String[]{year, month});
		if ( cursor.moveToFirst() ) {
			do {
				DownLoadConditionEntity model = new DownLoadConditionEntity();
				model.setCode( cursor.getString( cursor.getColumnIndex( "code" ) ) );
				model.setTitle( cursor.getString( cursor.getColumnIndex( "title" ) ) );
				model.setDatabaseSource( cursor.getString( cursor.getColumnIndex( "type" ) ) );

				model.setInsertYear( cursor.getString( cursor.getColumnIndex( "insertyear" ) ) );
				model.setInsertMonth( cursor.getString( cursor.getColumnIndex( "insertmonth" ) ) );
				model.setInsertDay( cursor.getString( cursor.getColumnIndex( "insertday" ) ) );

				model.setSavePath( cursor.getString( cursor.getColumnIndex( "savepath" ) ) );
				model.setPublishDate( cursor.getString( cursor.getColumnIndex( "publishdate" ) ) );
				model.setJournalName( cursor.getString( cursor.getColumnIndex( "journalname" ) ) );
				model.setYear( cursor.getString( cursor.getColumnIndex( "year" ) ) );
				model.setPeriod( cursor.getString( cursor.getColumnIndex( "period" ) ) );
				model.setIsFromRela( cursor.getString( cursor.getColumnIndex( "isfromrela" ) ) );

				items.add( model );

			} while ( cursor.moveToNext() );
		}

		cursor.close();
		createdb.close();

		return items;
	}

	public boolean DeleteLiteDownLoadByCode( String sCode ) {

		final SQLiteDatabase createdb = createDBHelper.getWritableDatabase();

		// Deletes every download record with this code. A code recorded twice is removed in one
		// call.
		final String sSQL = "delete from liteDownLoad where code=?";
		try {
			createdb.execSQL( sSQL, new Object[]{sCode} );
			createdb.close();
			return true;
		} catch ( Exception e ) {
			createdb.close();
			return false;
		}
	}

	/**
	 * Returns true when liteDownLoad has a row for this code. An error while opening or querying
	 * yields false.
	 */
	public boolean IsLiteDownLoaded( final String code ){
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = createDBHelper.getReadableDatabase();
			flag = hasRow( db, "select * from liteDownLoad where code=?", new String[]{code} );
		} catch ( Exception e ) {
		} finally {
			if ( db != null ) {
				db.close();
			}
		}
		return flag;
	}

	/**
	 * Returns the first liteDownLoad row for code, or null. The return inside the try block still
	 * runs finally first, so cursor and handle are closed before the caller gets the entity. A
	 * read failure is logged through DebugLog and also ends in null.
	 */
	public DownLoadConditionEntity getLiteDownLoadByCode( final String code ){
		SQLiteDatabase db = createDBHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery( "select * from liteDownLoad where code=?", new String[]{code} );
		DownLoadConditionEntity info = null;
		try {
			if( cursor.moveToFirst() ){

				info = new DownLoadConditionEntity();

				info.setCode( cursor.getString( cursor.getColumnIndex( "code" ) ) );
				info.setTitle( cursor.getString( cursor.getColumnIndex( "title" ) ) );
				info.setDatabaseSource( cursor.getString( cursor.getColumnIndex( "type" ) ) );

				info.setInsertYear( cursor.getString( cursor.getColumnIndex( "insertyear" ) ) );
				info.setInsertMonth( cursor.getString( cursor.getColumnIndex( "insertmonth" ) ) );
				info.setInsertDay( cursor.getString( cursor.getColumnIndex( "insertday" ) ) );

				info.setSavePath( cursor.getString( cursor.getColumnIndex( "savepath" ) ) );
				info.setPublishDate( cursor.getString( cursor.getColumnIndex( "publishdate" ) ) );
				info.setJournalName( cursor.getString( cursor.getColumnIndex( "journalname" ) ) );
				info.setYear( cursor.getString( cursor.getColumnIndex( "year" ) ) );
				info.setPeriod( cursor.getString( cursor.getColumnIndex( "period" ) ) );
				info.setIsFromRela( cursor.getString( cursor.getColumnIndex( "isfromrela" ) ) );
				// Returning here skips the null return below. The entity is complete because every
				// setter has run.
				return info;
			}
		} catch ( Exception e ) {
			DebugLog.d("info", "=====读库异常了====" + e);
		} finally {
			cursor.close();
			db.close();
		}
		return null;
	}

	/**
	 * Applies a single subscription change to bookshelf. order is compared against
	 * JournalSearchAdapter.ORDER_DELETE and ORDER_INSERT without regard to case. Delete removes
	 * the row for uname and pykm, insert adds a row with all nine columns, and any other value
	 * writes nothing.
	 */
	public void SynSubscribeToLocalDB( JournalsEntity journals, String order ){
		String Uname, Pykm, Year, Period, Cnname, Thname, Coverurl, Bookurl, Islatest;

		final SQLiteDatabase database = createDBHelper.getWritableDatabase();

		// When the handle is not open, nothing is written and no broadcast is sent, but close is
		// still called below.
		if ( database.isOpen() ) {
			Uname = journals.getUname(); 
			Pykm = journals.getPykm();
			Year = journals.getYear();
			Period = journals.getPeriod();
			Cnname = journals.getCnname();
			Thname = journals.getThname();
			Coverurl = journals.getCoverurl();
			Bookurl = journals.getBookurl();
			Islatest = journals.getIslatest();
			
			// Two argument sets are needed because delete matches on uname and pykm only, while
			// insert fills every column.
			final String[] DbindArgs = new String[]{ Uname, Pykm };
			final String[] IbindArgs = new String[]{ Uname, Pykm, Year, Period, Cnname, Thname, Coverurl, Bookurl, Islatest };
			
			if ( JournalSearchAdapter.ORDER_DELETE.equalsIgnoreCase( order ) ) {
				database.execSQL( "delete from bookshelf where uname=? and pykm=?", DbindArgs );
			} else if ( JournalSearchAdapter.ORDER_INSERT.equalsIgnoreCase( order ) ) {
				
				database.execSQL( "insert into bookshelf (uname,pykm,year,period,cnname,thname,coverurl,bookurl,islatest) values (?,?,?,?,?,?,?,?,?)", IbindArgs );
				
			}

			// The broadcast goes out whenever the handle was open, including when order matched
			// neither constant, so receivers are told about a change even if nothing was written.
			Intent intent = new Intent(BookShelfActivity.subChangeAction);
			context.sendBroadcast(intent);
		}
		database.close();
	}

    /**
     * Makes one user's bookshelf mirror journalsList within a single transaction. Each journal is
     * inserted when uname and pykm have no row yet, and may otherwise have its row updated.
     * Afterwards, each row of that user whose pykm was not in the list is deleted.
     * synSubSuccessAction is broadcast on every call.
     */
    public void SynSubscribeToLocalDB( final ArrayList< JournalsEntity > journalsList ) {
        String Uname, Pykm, Year, Period, Cnname, Thname, Coverurl, Bookurl, Islatest;
        
        // Collects every incoming pykm so the pruning pass below can tell which stored rows the
        // list no longer contains.
        ArrayList<String> pykmList = new ArrayList<String>();

        final SQLiteDatabase database = createDBHelper.getWritableDatabase();

        // The transaction covers the inserts, updates and deletes together. They become permanent
        // only when setTransactionSuccessful runs before endTransaction.
        if ( database.isOpen() ) {
        	
        	// 开始事务
        	database.beginTransaction();
        	
            for ( int i = 0; i < journalsList.size(); i++ ) {

                final JournalsEntity journals = journalsList.get( i );

                Uname = journals.getUname();
                Pykm = journals.getPykm();
                Year = journals.getYear();
                Period = journals.getPeriod();
                Cnname = journals.getCnname();
                Thname = journals.getThname();
                Coverurl = journals.getCoverurl();
                Bookurl = journals.getBookurl();
                Islatest = journals.getIslatest();
                
                // 记录传入的订阅号
                pykmList.add(Pykm);

                final String[] PbindArgs = new String[]{ Uname, Pykm };
                final String[] TbindArgs = new String[]{ Uname, Pykm, Thname };
                // The seven new values come first and uname and pykm last, matching the set and
                // where order of the update statement.
                final String[] UbindArgs = new String[]{ Year, Period, Cnname, Thname, Coverurl, Bookurl, Islatest, Uname, Pykm };
                final String[] IbindArgs = new String[]{ Uname, Pykm, Year, Period, Cnname, Thname, Coverurl, Bookurl, Islatest };

				// The update branch runs only when booklist has no row for this user, journal and
				// thname. If that issue is already in booklist, the bookshelf row is left as
				// stored.
				if( !hasRow( database, "select * from bookshelf where uname=? and pykm=?", PbindArgs ) ) {
					database.execSQL( "insert into bookshelf (uname,pykm,year,period,cnname,thname,coverurl,bookurl,islatest) values (?,?,?,?,?,?,?,?,?)", IbindArgs );
				}else if( !hasRow( database, "select * from booklist where uname=? and pykm=? and thname=?", TbindArgs ) ){
					database.execSQL( "update bookshelf set year=?,period=?,cnname=?,thname=?,coverurl=?,bookurl=?,islatest=? where uname=? and pykm=?", UbindArgs );
				}
            }
            
            // Bookshelf表删除逻辑处理
            
            // 1.查询该用户本地书架中的订阅号
            String TUname = journalsList.isEmpty() ? AccountUtil.getUserName(context) : journalsList.get(0).getUname();
            // With an empty list there is no journal to take the user from, so the current account
            // name is used, and every bookshelf row of that user is deleted. With stored pykm
            // values X, Y and Z and an incoming list holding X and Y, only Z is deleted.
            String[] QbindArgs = new String[]{ TUname };
            // This uses the shared cursor field, which is closed after the isOpen block rather
            // than inside it.
            cursor = database.rawQuery("select pykm from bookshelf where uname=?", QbindArgs);
	        // 遍历本地数据库
	        while (cursor.moveToNext()) {
	        	String Tpykm = cursor.getString( cursor.getColumnIndex( "pykm" ) );
	        	// A stored pykm survives only if some incoming journal carried it. List.contains
	        	// compares with String.equals, so case and spacing must match exactly.
	        	if(!pykmList.contains(Tpykm)){
					// 删除非法订阅号
					database.execSQL("delete from bookshelf where uname=? and pykm=?", new String[]{TUname, Tpykm});
	        	}
	        }
	        
            // 事务成功
            database.setTransactionSuccessful();
            // 结束事务
            database.endTransaction();
            
        }
        // Closing here depends on the query above having assigned cursor during this call.
        cursor.close();
        database.close();

        // Sent on every call, after the handle is closed, so a receiver that queries again reads
        // the committed rows.
        Intent intent = new Intent(BookShelfActivity.synSubSuccessAction);
        context.sendBroadcast(intent);
    }

	/**
	 * Returns every bookshelf row of uname as JournalsEntity objects, or null when the helper's
	 * handle is not open. Besides the nine columns the sync methods write, it also reads
	 * publisher, region, organizer, language, cycle and issn, which no insert in this class fills.
	 */
	public ArrayList< JournalsEntity > queryAllJournals( String uname ){
		final SQLiteDatabase database = createDBHelper.getReadableDatabase();
		ArrayList< JournalsEntity > JournalsList = null;
		if ( database.isOpen() ) {
			JournalsList = new ArrayList< JournalsEntity >();
			// The result has no ORDER BY, so journals come back in whatever order SQLite yields.
			cursor = database.rawQuery( "select * from bookshelf where uname=?",  new String[]{uname});
			while( cursor.moveToNext() ){
				final JournalsEntity Journals = new JournalsEntity();
				Journals.setUname( cursor.getString( cursor.getColumnIndex( "uname" ) ) );
				Journals.setPykm( cursor.getString( cursor.getColumnIndex( "pykm" ) ) );
				Journals.setYear( cursor.getString( cursor.getColumnIndex( "year" ) ) );
				Journals.setPeriod( cursor.getString( cursor.getColumnIndex( "period" ) ) );
				Journals.setCnname( cursor.getString( cursor.getColumnIndex( "cnname" ) ) );
				Journals.setThname( cursor.getString( cursor.getColumnIndex( "thname" ) ) );
				Journals.setCoverurl( cursor.getString( cursor.getColumnIndex( "coverurl" ) ) );
				Journals.setBookurl( cursor.getString( cursor.getColumnIndex( "bookurl" ) ) );
				Journals.setIslatest( cursor.getString( cursor.getColumnIndex( "islatest" ) ) );
				Journals.setPublisher( cursor.getString( cursor.getColumnIndex( "publisher" ) ) );
				Journals.setRegion( cursor.getString( cursor.getColumnIndex( "region" ) ) );
				Journals.setOrganizer( cursor.getString( cursor.getColumnIndex( "organizer" ) ) );
				Journals.setLanguage( cursor.getString( cursor.getColumnIndex( "language" ) ) );
				Journals.setCycle( cursor.getString( cursor.getColumnIndex( "cycle" ) ) );
				Journals.setIssn( cursor.getString( cursor.getColumnIndex( "issn" ) ) );
				JournalsList.add( Journals );
			}
			cursor.close();
			database.close();
			return JournalsList;
		}
		// Reached only when the handle was not open, so JournalsList is still null here and no
		// close is attempted.
		return JournalsList;
	}

	/**
	 * Removes every bookshelf row of one user in a single statement.
	 */
	public void deleteAllJournalsByUname( final String uname ){
		final SQLiteDatabase database = createDBHelper.getWritableDatabase();
		if ( database.isOpen() ) {
			final String [] bindArgs = new String[]{ uname };
			database.execSQL( "delete from bookshelf where uname=?", bindArgs );
		}
		database.close();
	}

	/**
	 * Changes only islatest on the bookshelf row keyed by the entity's uname and pykm. The other
	 * columns keep their stored values.
	 */
	public void updateIslatestToBookshelf( final JournalsEntity journalsEntity ){
		final SQLiteDatabase database = createDBHelper.getWritableDatabase();
		if ( database.isOpen() ) {
			final String Islatest = journalsEntity.getIslatest();
			final String Uname = journalsEntity.getUname();
			final String Pykm = journalsEntity.getPykm();
			// Bound in the order of the statement: the new islatest value first, then the two
			// where keys.
			final String [] bindArgs = new String[]{ Islatest, Uname, Pykm };
			database.execSQL( "update bookshelf set islatest=? where uname=? and pykm=?", bindArgs );
		}
		database.close();
	}

	/**
	 * Records download state and file path on the booklist issue identified by uname, pykm, year
	 * and period. Null keys become empty strings before binding, and downLoadStatus is stored
	 * exactly as given.
	 */
	public void updateJournalDownLoadStatus2BookList( final JournalEntity journal, final String downLoadStatus ){
		final SQLiteDatabase database = createDBHelper.getWritableDatabase();
		if ( database.isOpen() ) {
			DebugLog.e("trace", "Down " + journal.toString() + " | downLoadStatus : " + downLoadStatus);
			final String Uname = ( journal.getUname() == null ) ? "" : journal.getUname();
			final String Pykm = ( journal.getPykm() == null ) ? "" : journal.getPykm();
			final String Year = ( journal.getYear() == null ) ? "" : journal.getYear();
			final String Period = ( journal.getPeriod() == null ) ? "" : journal.getPeriod();
			final String Bookpath = ( journal.getBookpath() == null ) ? "" : journal.getBookpath();

			final String DownLoadStatus = downLoadStatus;

			// The two set values come first, then the four where keys, matching the update
			// statement below.
			final String [] bindArgs = new String[]{ DownLoadStatus, Bookpath, Uname, Pykm, Year, Period };

			Log.e("trace", "DownLoadStatus : "+ DownLoadStatus );
			Log.e("trace", "Bookpath : "+ Bookpath );

			Log.e("trace", "Uname : "+ Uname );
			Log.e("trace", "Pykm : "+ Pykm );
			Log.e("trace", "Year : "+ Year );
			Log.e("trace", "Period : "+ Period );

			// Only downloadstate and bookpath change. If no issue matches the four keys, nothing
			// is written and no error is raised.
			database.execSQL( "update booklist set downloadstate=?,bookpath=? where uname=? and pykm=? and year=? and period=?", bindArgs );
		}
		database.close();
	}

    
    /**
     * Builds the journal subscription tree from cjfd_cls and always returns ten packs, for codes A
     * to J in that order. A grade 1 or 2 row whose code is one of those letters names its pack;
     * any other such row whose parent is one of them becomes a child of that pack. Rows matching
     * neither are skipped, and a pack with no header row keeps the unset code and name of a new
     * entity.
     */
    public ArrayList<JournalSubscribePackEntity> queryJournalSubscribePackInfo(){
    	ArrayList<JournalSubscribePackEntity> JournalSubscribePacks = new ArrayList< JournalSubscribePackEntity >();
    	
    	ArrayList< JournalSubscribeEntity > A = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > B = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > C = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > D = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > E = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > G = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > H = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > I = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > J = new ArrayList< JournalSubscribeEntity >();

        JournalSubscribePackEntity ApackEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity BpackEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity CpackEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity DpackEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity EpackEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity FpackEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity GpackEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity HpackEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity IpackEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity JpackEntity = new JournalSubscribePackEntity();
        
    	// Needs the shared flag to be clear on entry, because only then does OpenDataBase assign
    	// localdb. The method clears it again through CloseDataBase at the end.
    	OpenDataBase();

		// Only grade 1 and grade 2 rows are fetched, so deeper levels never show up in the packs.
		Cursor cursor = localdb.rawQuery("select * from cjfd_cls where grade = 2 or grade = 1", null);

		while (cursor.moveToNext()) {

			// Code checks run before parent checks, so a row whose code is one of the top letters
			// is always treated as a header, even if its parent column is set.
			if ("A".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				ApackEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				ApackEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("B".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				BpackEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				BpackEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("C".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				CpackEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				CpackEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("D".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				DpackEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				DpackEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("E".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				EpackEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				EpackEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				FpackEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				FpackEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("G".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				GpackEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				GpackEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("H".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				HpackEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				HpackEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("I".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				IpackEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				IpackEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("J".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				JpackEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				JpackEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("A".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				// A row gets here only when its code is none of A to J. Its parent then picks the
				// list, and grade, subcount and cjfdcount are read as strings.
				final JournalSubscribeEntity Aentity = new JournalSubscribeEntity();
				Aentity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				Aentity.setName(cursor.getString(cursor.getColumnIndex("name")));
				Aentity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				Aentity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				Aentity.setSubcount(cursor.getString(cursor.getColumnIndex("subcount")));
				Aentity.setCjfdcount(cursor.getString(cursor.getColumnIndex("cjfdcount")));
				A.add(Aentity);
			
			} else if ("B".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity Bentity = new JournalSubscribeEntity();
				Bentity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				Bentity.setName(cursor.getString(cursor.getColumnIndex("name")));
				Bentity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				Bentity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				Bentity.setSubcount(cursor.getString(cursor.getColumnIndex("subcount")));
				Bentity.setCjfdcount(cursor.getString(cursor.getColumnIndex("cjfdcount")));
				B.add(Bentity);
			
			} else if ("C".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity Centity = new JournalSubscribeEntity();
				Centity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				Centity.setName(cursor.getString(cursor.getColumnIndex("name")));
				Centity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				Centity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				Centity.setSubcount(cursor.getString(cursor.getColumnIndex("subcount")));
				Centity.setCjfdcount(cursor.getString(cursor.getColumnIndex("cjfdcount")));
				C.add(Centity);
			
			} else if ("D".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity Dentity = new JournalSubscribeEntity();
				Dentity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				Dentity.setName(cursor.getString(cursor.getColumnIndex("name")));
				Dentity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				Dentity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				Dentity.setSubcount(cursor.getString(cursor.getColumnIndex("subcount")));
				Dentity.setCjfdcount(cursor.getString(cursor.getColumnIndex("cjfdcount")));
				D.add(Dentity);
			
			} else if ("E".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity Eentity = new JournalSubscribeEntity();
				Eentity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				Eentity.setName(cursor.getString(cursor.getColumnIndex("name")));
				Eentity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				Eentity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				Eentity.setSubcount(cursor.getString(cursor.getColumnIndex("subcount")));
				Eentity.setCjfdcount(cursor.getString(cursor.getColumnIndex("cjfdcount")));
				E.add(Eentity);
			
			} else if ("F".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity Fentity = new JournalSubscribeEntity();
				Fentity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				Fentity.setName(cursor.getString(cursor.getColumnIndex("name")));
				Fentity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				Fentity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				Fentity.setSubcount(cursor.getString(cursor.getColumnIndex("subcount")));
				Fentity.setCjfdcount(cursor.getString(cursor.getColumnIndex("cjfdcount")));
				F.add(Fentity);
			
			} else if ("G".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity Gentity = new JournalSubscribeEntity();
				Gentity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				Gentity.setName(cursor.getString(cursor.getColumnIndex("name")));
				Gentity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				Gentity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				Gentity.setSubcount(cursor.getString(cursor.getColumnIndex("subcount")));
				Gentity.setCjfdcount(cursor.getString(cursor.getColumnIndex("cjfdcount")));
				G.add(Gentity);
			
			} else if ("H".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity Hentity = new JournalSubscribeEntity();
				Hentity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				Hentity.setName(cursor.getString(cursor.getColumnIndex("name")));
				Hentity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				Hentity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				Hentity.setSubcount(cursor.getString(cursor.getColumnIndex("subcount")));
				Hentity.setCjfdcount(cursor.getString(cursor.getColumnIndex("cjfdcount")));
				H.add(Hentity);
			
			} else if ("I".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity Ientity = new JournalSubscribeEntity();
				Ientity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				Ientity.setName(cursor.getString(cursor.getColumnIndex("name")));
				Ientity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				Ientity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				Ientity.setSubcount(cursor.getString(cursor.getColumnIndex("subcount")));
				Ientity.setCjfdcount(cursor.getString(cursor.getColumnIndex("cjfdcount")));
				I.add(Ientity);
			
			} else if ("J".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity Jentity = new JournalSubscribeEntity();
				Jentity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				Jentity.setName(cursor.getString(cursor.getColumnIndex("name")));
				Jentity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				Jentity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				Jentity.setSubcount(cursor.getString(cursor.getColumnIndex("subcount")));
				Jentity.setCjfdcount(cursor.getString(cursor.getColumnIndex("cjfdcount")));
				J.add(Jentity);
			
			}
	
		}
		
		// Each list is attached even when empty, so every pack carries a child list and none is
		// null.
		ApackEntity.setSubscribeEntities(A);
		BpackEntity.setSubscribeEntities(B);
		CpackEntity.setSubscribeEntities(C);
		DpackEntity.setSubscribeEntities(D);
		EpackEntity.setSubscribeEntities(E);
		FpackEntity.setSubscribeEntities(F);
		GpackEntity.setSubscribeEntities(G);
		HpackEntity.setSubscribeEntities(H);
		IpackEntity.setSubscribeEntities(I);
		JpackEntity.setSubscribeEntities(J);
		
		// The order of these adds fixes the order callers see: A first, J last.
		JournalSubscribePacks.add(ApackEntity);
		JournalSubscribePacks.add(BpackEntity);
		JournalSubscribePacks.add(CpackEntity);
		JournalSubscribePacks.add(DpackEntity);
		JournalSubscribePacks.add(EpackEntity);
		JournalSubscribePacks.add(FpackEntity);
		JournalSubscribePacks.add(GpackEntity);
		JournalSubscribePacks.add(HpackEntity);
		JournalSubscribePacks.add(IpackEntity);
		JournalSubscribePacks.add(JpackEntity);

		// The cursor is closed before CloseDataBase closes localdb and clears the shared flag.
		cursor.close();
		CloseDataBase();
		
		return JournalSubscribePacks;
    }
    
    /**
     * Same two-level grouping as queryJournalSubscribePackInfo, but over the magazine table with
     * the seventeen headers F01 to F17, always returned in that order. Children here carry only
     * code, name, grade and parent; subcount and cjfdcount are not read.
     */
    public ArrayList<JournalSubscribePackEntity> queryMagazineSubscribePackInfo(){
    	ArrayList<JournalSubscribePackEntity> MagazineSubscribePacks = new ArrayList< JournalSubscribePackEntity >();
    	ArrayList< JournalSubscribeEntity > F01 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F02 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F03 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F04 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F05 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F06 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F07 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F08 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F09 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F10 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F11 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F12 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F13 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F14 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F15 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F16 = new ArrayList< JournalSubscribeEntity >();
        ArrayList< JournalSubscribeEntity > F17 = new ArrayList< JournalSubscribeEntity >();
    	
    	JournalSubscribePackEntity F01packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F02packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F03packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F04packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F05packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F06packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F07packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F08packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F09packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F10packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F11packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F12packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F13packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F14packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F15packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F16packEntity = new JournalSubscribePackEntity();
        JournalSubscribePackEntity F17packEntity = new JournalSubscribePackEntity();
    	// Same precondition as the journal packs: the shared flag must be clear so OpenDataBase
    	// assigns localdb.
    	OpenDataBase();

		Cursor cursor = localdb.rawQuery("select * from magazine where grade = 1 or grade = 2", null);

		while (cursor.moveToNext()) {

			// Codes are compared with equals, so a header row must hold exactly "F01"; a value
			// such as "F1" would fall through to the parent checks.
			if ("F01".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F01packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F01packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F02".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F02packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F02packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F03".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F03packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F03packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F04".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F04packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F04packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F05".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F05packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F05packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F06".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F06packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F06packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F07".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F07packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F07packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F08".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F08packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F08packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F09".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F09packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F09packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F10".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F10packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F10packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F11".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F11packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F11packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F12".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F12packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F12packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F13".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F13packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F13packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F14".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F14packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F14packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F15".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F15packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F15packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F16".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F16packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F16packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F17".equals(cursor.getString(cursor.getColumnIndex("code")))) {
	
				F17packEntity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F17packEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
			
			} else if ("F01".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				// Only rows whose code is none of F01 to F17 get here. The parent column then
				// picks which of the seventeen lists gets the child.
				final JournalSubscribeEntity F01entity = new JournalSubscribeEntity();
				F01entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F01entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F01entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F01entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F01.add(F01entity);
			
			} else if ("F02".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F02entity = new JournalSubscribeEntity();
				F02entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F02entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F02entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F02entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F02.add(F02entity);
			
			} else if ("F03".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F03entity = new JournalSubscribeEntity();
				F03entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F03entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F03entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F03entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F03.add(F03entity);
			
			} else if ("F04".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F04entity = new JournalSubscribeEntity();
				F04entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F04entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F04entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F04entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F04.add(F04entity);
			
			} else if ("F05".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F05entity = new JournalSubscribeEntity();
				F05entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F05entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F05entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F05entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F05.add(F05entity);
			
			} else if ("F06".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F06entity = new JournalSubscribeEntity();
				F06entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F06entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F06entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F06entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F06.add(F06entity);
			
			} else if ("F07".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F07entity = new JournalSubscribeEntity();
				F07entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F07entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F07entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F07entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F07.add(F07entity);
			
			} else if ("F08".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F08entity = new JournalSubscribeEntity();
				F08entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F08entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F08entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F08entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F08.add(F08entity);
			
			} else if ("F09".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F09entity = new JournalSubscribeEntity();
				F09entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F09entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F09entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F09entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F09.add(F09entity);
			
			} else if ("F10".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F10entity = new JournalSubscribeEntity();
				F10entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F10entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F10entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F10entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F10.add(F10entity);
			
			} else if ("F11".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F11entity = new JournalSubscribeEntity();
				F11entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F11entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F11entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F11entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F11.add(F11entity);
			
			} else if ("F12".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F12entity = new JournalSubscribeEntity();
				F12entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F12entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F12entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F12entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F12.add(F12entity);
			
			} else if ("F13".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F13entity = new JournalSubscribeEntity();
				F13entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F13entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F13entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F13entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F13.add(F13entity);
			
			} else if ("F14".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F14entity = new JournalSubscribeEntity();
				F14entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F14entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F14entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F14entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F14.add(F14entity);
			
			} else if ("F15".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F15entity = new JournalSubscribeEntity();
				F15entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F15entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F15entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F15entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F15.add(F15entity);
			
			} else if ("F16".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F16entity = new JournalSubscribeEntity();
				F16entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F16entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F16entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F16entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F16.add(F16entity);
			
			} else if ("F17".equals(cursor.getString(cursor.getColumnIndex("parent")))) {
	
				final JournalSubscribeEntity F17entity = new JournalSubscribeEntity();
				F17entity.setCode(cursor.getString(cursor.getColumnIndex("code")));
				F17entity.setName(cursor.getString(cursor.getColumnIndex("name")));
				F17entity.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
				F17entity.setParent(cursor.getString(cursor.getColumnIndex("parent")));
				F17.add(F17entity);
			
			}
	
		}
		
		
		// Attaching every list, empty or not, gives each magazine pack a child list.
		F01packEntity.setSubscribeEntities(F01);
		F02packEntity.setSubscribeEntities(F02);
		F03packEntity.setSubscribeEntities(F03);
		F04packEntity.setSubscribeEntities(F04);
		F05packEntity.setSubscribeEntities(F05);
		F06packEntity.setSubscribeEntities(F06);
		F07packEntity.setSubscribeEntities(F07);
		F08packEntity.setSubscribeEntities(F08);
		F09packEntity.setSubscribeEntities(F09);
		F10packEntity.setSubscribeEntities(F10);
		F11packEntity.setSubscribeEntities(F11);
		F12packEntity.setSubscribeEntities(F12);
		F13packEntity.setSubscribeEntities(F13);
		F14packEntity.setSubscribeEntities(F14);
		F15packEntity.setSubscribeEntities(F15);
		F16packEntity.setSubscribeEntities(F16);
		F17packEntity.setSubscribeEntities(F17);
		
		

		// Packs are added from F01 to F17, and callers see them in this order.
		MagazineSubscribePacks.add(F01packEntity);
		MagazineSubscribePacks.add(F02packEntity);
		MagazineSubscribePacks.add(F03packEntity);
		MagazineSubscribePacks.add(F04packEntity);
		MagazineSubscribePacks.add(F05packEntity);
		MagazineSubscribePacks.add(F06packEntity);
		MagazineSubscribePacks.add(F07packEntity);
		MagazineSubscribePacks.add(F08packEntity);
		MagazineSubscribePacks.add(F09packEntity);
		MagazineSubscribePacks.add(F10packEntity);
		MagazineSubscribePacks.add(F11packEntity);
		MagazineSubscribePacks.add(F12packEntity);
		MagazineSubscribePacks.add(F13packEntity);
		MagazineSubscribePacks.add(F14packEntity);
		MagazineSubscribePacks.add(F15packEntity);
		MagazineSubscribePacks.add(F16packEntity);
		MagazineSubscribePacks.add(F17packEntity);

		cursor.close();
		CloseDataBase();
		return MagazineSubscribePacks;
    }
    
    /**
     * Lists every booklist issue one user has for one journal and year, with all eighteen mapped
     * columns. It returns an empty list, never null, even when the handle is not open.
     */
    public ArrayList< JournalEntity > queryJournalsByYear( String uname, String pykm, String year ) {

		final ArrayList< JournalEntity > bookListData = new ArrayList< JournalEntity >();
		final SQLiteDatabase createdb = createDBHelper.getReadableDatabase();
		final String[] selectionArgs = new String[]{ uname,pykm,year };

		if( createdb.isOpen() ) {
			cursor = createdb.rawQuery( "select * from booklist where uname=? and pykm=? and year=?", selectionArgs );
			while ( cursor.moveToNext() ) {

				final JournalEntity Journal = new JournalEntity();
				Journal.setUname( cursor.getString( cursor.getColumnIndex( "uname" ) ) );
				Journal.setPykm( cursor.getString( cursor.getColumnIndex( "pykm" ) ) );
				Journal.setYear( cursor.getString( cursor.getColumnIndex( "year" ) ) );
				Journal.setPeriod( cursor.getString( cursor.getColumnIndex( "period" ) ) );
				Journal.setCnname( cursor.getString( cursor.getColumnIndex( "cnname" ) ) );
				Journal.setThname( cursor.getString( cursor.getColumnIndex( "thname" ) ) );
				Journal.setCoverurl( cursor.getString( cursor.getColumnIndex( "coverurl" ) ) );
				Journal.setBookurl( cursor.getString( cursor.getColumnIndex( "bookurl" ) ) );
				Journal.setIslatest( cursor.getString( cursor.getColumnIndex( "islatest" ) ) );
				Journal.setPublisher( cursor.getString( cursor.getColumnIndex( "publisher" ) ) );
				Journal.setRegion( cursor.getString( cursor.getColumnIndex( "region" ) ) );
				Journal.setOrganizer( cursor.getString( cursor.getColumnIndex( "organizer" ) ) );
				Journal.setLanguage( cursor.getString( cursor.getColumnIndex( "language" ) ) );
				Journal.setCycle( cursor.getString( cursor.getColumnIndex( "cycle" ) ) );
				Journal.setIssn( cursor.getString( cursor.getColumnIndex( "issn" ) ) );
				// bookpath and downloadstate are set by updateJournalDownLoadStatus2BookList, and
				// paystatus by the sync and payment methods.
				Journal.setBookpath( cursor.getString( cursor.getColumnIndex( "bookpath" ) ) );
				Journal.setPaystatus( cursor.getString( cursor.getColumnIndex( "paystatus" ) ) );
				Journal.setDownloadstate( cursor.getString( cursor.getColumnIndex( "downloadstate" ) ) );

				bookListData.add( Journal );
			}

			cursor.close();
			createdb.close();
			return bookListData;
		}
		return bookListData;
    }
    
    /**
     * Lists the booklist issues of one user and journal, across all years, whose paystatus marks
     * them as bought. It returns an empty list when none match or the handle is not open.
     */
    public ArrayList< JournalEntity > queryJournalsAlbuy( String uname, String pykm ) {

		final ArrayList< JournalEntity > alBuyListData = new ArrayList< JournalEntity >();
		final SQLiteDatabase createdb = createDBHelper.getReadableDatabase();
		// The third argument is the literal text "true", so only issues whose paystatus equals
		// exactly that string are returned.
		final String[] selectionArgs = new String[]{ uname,pykm,"true" };

		if( createdb.isOpen() ) {
			 cursor = createdb.rawQuery( "select * from booklist where uname=? and pykm=? and paystatus=?", selectionArgs );
			while ( cursor.moveToNext() ) {

				 final JournalEntity Journal = new JournalEntity();
				 Journal.setUname( cursor.getString( cursor.getColumnIndex( "uname" ) ) );
				 Journal.setPykm( cursor.getString( cursor.getColumnIndex( "pykm" ) ) );
				 Journal.setYear( cursor.getString( cursor.getColumnIndex( "year" ) ) );
				 Journal.setPeriod( cursor.getString( cursor.getColumnIndex( "period" ) ) );
				 Journal.setCnname( cursor.getString( cursor.getColumnIndex( "cnname" ) ) );
				 Journal.setThname( cursor.getString( cursor.getColumnIndex( "thname" ) ) );
				 Journal.setCoverurl( cursor.getString( cursor.getColumnIndex( "coverurl" ) ) );
				 Journal.setBookurl( cursor.getString( cursor.getColumnIndex( "bookurl" ) ) );
				 Journal.setIslatest( cursor.getString( cursor.getColumnIndex( "islatest" ) ) );
				 Journal.setPublisher( cursor.getString( cursor.getColumnIndex( "publisher" ) ) );
				 Journal.setRegion( cursor.getString( cursor.getColumnIndex( "region" ) ) );
				 Journal.setOrganizer( cursor.getString( cursor.getColumnIndex( "organizer" ) ) );
				 Journal.setLanguage( cursor.getString( cursor.getColumnIndex( "language" ) ) );
				 Journal.setCycle( cursor.getString( cursor.getColumnIndex( "cycle" ) ) );
				 Journal.setIssn( cursor.getString( cursor.getColumnIndex( "issn" ) ) );
				 Journal.setBookpath( cursor.getString( cursor.getColumnIndex( "bookpath" ) ) );
				 Journal.setPaystatus( cursor.getString( cursor.getColumnIndex( "paystatus" ) ) );
				 Journal.setDownloadstate( cursor.getString( cursor.getColumnIndex( "downloadstate" ) ) );

				alBuyListData.add( Journal );
			}

			cursor.close();
			createdb.close();
			return alBuyListData;
		}

		return alBuyListData;
    }
    
    /**
     * Returns the distinct years for which booklist holds issues of this user and journal, in no
     * guaranteed order. It returns null when the handle is not open.
     */
    public ArrayList< String > getJournalYearList( String uname,String pykm ) {

		final SQLiteDatabase database = createDBHelper.getReadableDatabase();
		ArrayList< String > journalYears = null;
		final String[] selectionArgs = new String[]{uname, pykm};
		if ( database.isOpen() ) {
			journalYears = new ArrayList< String >();
			// distinct collapses the many issues of one year into a single entry.
			cursor = database.rawQuery( "select distinct year from booklist where uname=? and pykm=?", selectionArgs );
			while ( cursor.moveToNext() ) {
				final String year = cursor.getString( cursor.getColumnIndex( "year" ) );
				journalYears.add( year );
			}

			cursor.close();
			database.close();
			return journalYears;
		}
		return journalYears;
    }
    
    
    
    /**
     * Merges one batch of issue data into booklist within a transaction. Each entry is inserted
     * when uname, pykm and thname have no row, and updated otherwise. Rows of the first entry's
     * user, journal and year whose thname is not among the entries are then deleted, so the batch
     * should hold a single user, journal and year. Null or empty input does nothing.
     */
    public void updatePeriodList( final ArrayList< JournalEntity > bookListData ) {
        String Uname, Pykm, Year, Period, Cnname, Thname, Coverurl, Bookurl, Paystatus;
        
        ArrayList<String> thnameList = new ArrayList<String>();

		// The guard is also what makes the get(0) calls further down safe.
		if(bookListData != null && bookListData.size() > 0){
			
			DebugLog.e("trace", "更新数据库");

	        final SQLiteDatabase database = createDBHelper.getReadableDatabase();
	        
	        if ( database.isOpen() ) {
	        	
	        	// 开始事务
	            database.beginTransaction();

	            for ( int i = 0; i < bookListData.size(); i ++ ) {
					Log.e("trace", "i=" + i);
	                final JournalEntity journal = bookListData.get(i);

	                Uname = journal.getUname();
	                Pykm = journal.getPykm();
	                Year = journal.getYear();
	                Period = journal.getPeriod();
	                Cnname = journal.getCnname();
	                Thname = journal.getThname();
	                Coverurl = journal.getCoverurl();
	                Bookurl = journal.getBookurl();
	                Paystatus = journal.getPaystatus();
	                
	                // 记录传入的期刊号
	                thnameList.add(Thname);

	                // uname, pykm and thname together form the match key for both the existence
	                // check and the update.
	                final String[] QbindArgs = new String[]{ Uname, Pykm, Thname };
	                final String[] IbindArgs = new String[]{ Uname, Pykm, Year, Period, Cnname, Thname, Coverurl, Bookurl, Paystatus };
	                // thname stays in the where clause and not the set list because it is part of
	                // the key. downloadstate and bookpath are left out, so download progress
	                // survives a refresh.
	                final String[] UbindArgs = new String[]{ Year, Period, Cnname, Coverurl, Bookurl, Paystatus, Uname, Pykm, Thname };


	                if( !hasRow( database, "select * from booklist where uname=? and pykm=? and thname=?", QbindArgs ) ) {
	                    // New rows get no downloadstate or bookpath; in this class only
	                    // updateJournalDownLoadStatus2BookList writes those columns.
	                    database.execSQL( "insert into booklist (uname,pykm,year,period,cnname,thname,coverurl,bookurl,paystatus) values (?,?,?,?,?,?,?,?,?)", IbindArgs );

	                }else {
	                    database.execSQL("update booklist set year=?,period=?,cnname=?,coverurl=?,bookurl=?,paystatus=? where uname=? and pykm=? and thname=?", UbindArgs);
	                }
	            }
	            
	            // booklist表删除逻辑处理
	            
	            // 1.查询本地该用户该刊该年份的期刊号
	            String TUname = bookListData.get(0).getUname();
	            String TPykm = bookListData.get(0).getPykm();
	            String TYear = bookListData.get(0).getYear();
	            // With stored thnames T1, T2 and T3 for that year and entries T1 and T2, only T3
	            // is deleted. Entries from a different year are upserted but never pruned by this
	            // pass.
	            String[] QbindArgs = new String[]{ TUname, TPykm, TYear };
	            cursor = database.rawQuery("select thname from booklist where uname=? and pykm=? and year=?", QbindArgs);
		        // 遍历本地数据库
		        while (cursor.moveToNext()) {
		        	String Tthname = cursor.getString( cursor.getColumnIndex( "thname" ) );
		        	// thnameList holds one entry per incoming journal, and contains compares with
		        	// String.equals.
		        	if(!thnameList.contains(Tthname)){
						// 删除非法订阅期刊
						database.execSQL("delete from booklist where uname=? and pykm=? and year=? and thname=?", new String[]{TUname, TPykm, TYear, Tthname});
						
		        	}
		        }
		        
	            // 事务成功
	            database.setTransactionSuccessful();
	            // 结束事务
	            database.endTransaction();
	            
	        }
			cursor.close();
	        database.close();
		}
    }

	/**
	 * Sets paystatus on one issue keyed by uname, pykm, year and period, then broadcasts
	 * paySubSuccessAction on every call, even when no row matched.
	 */
	public void updatePaymentStatus2SingleJournal( final JournalEntity journalEntity, final String paystatus ){
		final SQLiteDatabase database = createDBHelper.getWritableDatabase();
		if ( database.isOpen() ) {
			final String Uname = ( journalEntity.getUname() == null ) ? "" : journalEntity.getUname();
			final String Pykm = ( journalEntity.getPykm() == null ) ? "" : journalEntity.getPykm();
			final String Year = ( journalEntity.getYear() == null ) ? "" : journalEntity.getYear();
			final String Period = ( journalEntity.getPeriod() == null ) ? "" : journalEntity.getPeriod();
			final String [] bindArgs = new String[]{ paystatus, Uname, Pykm, Year, Period };
			// paystatus is stored as given. queryJournalsAlbuy only picks up rows where it is the
			// text "true".
			database.execSQL( "update booklist set paystatus=? where uname=? and pykm=? and year=? and period=?", bindArgs );
		}
		database.close();

		Intent intent = new Intent(BookListActivity.paySubSuccessAction);
		context.sendBroadcast(intent);
	}

	/**
	 * Annual variant of the payment update: it uses the same key without period, so one statement
	 * gives the status to every issue the user has for that journal and year. The same broadcast
	 * follows.
	 */
	public void updatePaymentStatus2AnnualJournal( final JournalEntity journalEntity, final String paystatus ){
		final SQLiteDatabase database = createDBHelper.getWritableDatabase();
		if ( database.isOpen() ) {
			final String Uname = ( journalEntity.getUname() == null ) ? "" : journalEntity.getUname();
			final String Pykm = ( journalEntity.getPykm() == null ) ? "" : journalEntity.getPykm();
			final String Year = ( journalEntity.getYear() == null ) ? "" : journalEntity.getYear();
			final String [] bindArgs = new String[]{ paystatus, Uname, Pykm, Year };
			database.execSQL( "update booklist set paystatus=? where uname=? and pykm=? and year=?", bindArgs );
		}
		database.close();

		Intent intent = new Intent(BookListActivity.paySubSuccessAction);
		context.sendBroadcast(intent);
	}

	/**
	 * Returns the codes of each Literature row owned by uname, or null only when the handle is not
	 * open.
	 */
	public ArrayList< String > getSubedLiteratureCodes(final String uname){

		final SQLiteDatabase database = createDBHelper.getReadableDatabase();
		ArrayList< String > codes = null;

		final String[] selectionArgs = new String[]{uname};

		if ( database.isOpen() ) {
			codes = new ArrayList<String>();
			cursor = database.rawQuery( "select code from Literature where uname = ?", selectionArgs );
			while ( cursor.moveToNext() ) {
				final String code = cursor.getString( cursor.getColumnIndex( "code" ) );
				codes.add( code );
			}
			cursor.close();
			database.close();
			return codes;
		}
		return codes;
	}

	/**
	 * Variant of insertCollection fed by a JournalSummary. It binds eighteen columns, leaving
	 * REFCOUNT out. Unlike the other overload, it marks the transaction successful only after
	 * execSQL returns, so an insert that throws is never marked successful.
	 */
	public void insertCollection(final JournalSummary journalSummary){

		Calendar cal = new GregorianCalendar();
		final SQLiteDatabase database = createDBHelper.getWritableDatabase();
		final String SQL = "insert into Collection (CODE,TITLE,ANTHOR,SOURCES,ABSTRAXTS,PDFSIZE,DOWNLOADCOUNT,PUBLISHDATE,FULLTEXT,INSERTYEAR,INSERTMONTH,INSERTDAY,SOURCESDATABASE,SOURCECODE,YEAR,PERIOD,CATEGORY,SUBJECTCODE) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		database.beginTransaction(); // 手动设置开始事务

		final String code = (journalSummary.getFilename() == null) ? "" : journalSummary.getFilename();			 	// 编号
		final String title = (journalSummary.getTitle() == null) ? "" : journalSummary.getTitle(); 			// 标题
		final String author = (journalSummary.getAuthor() == null) ? "" : journalSummary.getAuthor(); 		// 作者
		final String sources = (journalSummary.getJournalsName() == null) ? "" : journalSummary.getJournalsName(); 	// 来源
		final String abstracts = (journalSummary.getAbstract() == null) ? "" : journalSummary.getAbstract(); 			// 摘要
		final String filesize = (journalSummary.getFileSize() == null) ? "" : journalSummary.getFileSize();			// pdf大小
		final String downloadcount = (journalSummary.getDownloadCount() == null) ? "" : journalSummary.getDownloadCount(); 				// 下载次数
		final String publishdata = (journalSummary.getPublishDate() == null) ? "" : journalSummary.getPublishDate(); 			// 发布时间
		final String fulltext = (journalSummary.getFullText() == null) ? "" : journalSummary.getFullText(); 			// 全文

		// Same unpadded year, month and day as the other inserts, so getAllCollectionsByDate finds
		// these rows too.
		final String insertyear = cal.get(Calendar.YEAR)+ "";
		final String insertmonth = (cal.get(Calendar.MONTH)+1)+ "";
		final String insertday = cal.get(Calendar.DATE) + "";

		final String sourcedatabse = (journalSummary.getSourceDatabase() == null) ? "" : journalSummary.getSourceDatabase(); // 数据库来源
		final String journalcode = (journalSummary.getJournalsCode() == null) ? "" : journalSummary.getJournalsCode(); // 期刊编号
		final String year = (journalSummary.getYear() == null) ? "" : journalSummary.getYear(); 				// 年份
		final String period = (journalSummary.getPeriod() == null) ? "" : journalSummary.getPeriod(); 			// 周期
		final String category = (journalSummary.getSubject() == null) ? "" : journalSummary.getSubject(); // 数据库分类
		// Both CATEGORY and SUBJECTCODE come from getSubject again, so reading either back gives
		// the same value.
		final String subjectcode = (journalSummary.getSubject() == null) ? "" : journalSummary.getSubject(); // 主题领域标号

		database.execSQL( SQL, new Object[]{ code, title, author, sources, abstracts, filesize, downloadcount, publishdata, fulltext, insertyear, insertmonth, insertday, sourcedatabse, journalcode, year, period, category, subjectcode} );
		database.setTransactionSuccessful(); // 事务成功
		database.endTransaction(); // 结束事务
		database.close();
	}

	/**
	 * Returns every CODE in Collection as a plain list, or null when the handle is not open. An
	 * empty selectionArgs array fits here because the query has no placeholders.
	 */
	public ArrayList<String> getCollectionCodes(){
		final SQLiteDatabase database = createDBHelper.getReadableDatabase();
		ArrayList< String > codes = null;
		final String[] selectionArgs = {};

		if ( database.isOpen() ) {
			codes = new ArrayList<String>();
			cursor = database.rawQuery( "select CODE from Collection", selectionArgs );
			while ( cursor.moveToNext() ) {
				final String code = cursor.getString( cursor.getColumnIndex( "CODE" ) );
				codes.add( code );
			}
			cursor.close();
			database.close();
			return codes;
		}
		return codes;
	}

	/**
	 * Records a download built from a JournalSummary. isFromRela is always the text "false" here,
	 * no transaction is used, and the handle is closed only when it was open.
	 */
	public void insertLiteDownLoad(final JournalSummary journalSummary){

		final SQLiteDatabase database = createDBHelper.getWritableDatabase();
		final String sql = "insert into liteDownLoad (code,title,insertyear,insertmonth,insertday, type,savepath,publishdate,journalname,year,period,isfromrela) values(?,?,?,?,?,?,?,?,?,?,?,?)";

		Calendar cal = new GregorianCalendar();
		final String insertyear = cal.get(Calendar.YEAR)+ "";
		final String insertmonth = (cal.get(Calendar.MONTH)+1)+ "";
		final String insertday = cal.get(Calendar.DATE) + "";

		final String code = (journalSummary.getFilename() == null) ? "" : journalSummary.getFilename();			 	// 编号
		final String title = (journalSummary.getTitle() == null) ? "" : journalSummary.getTitle(); 			// 标题

		// getSourceDatabase goes into the type column, as in the entity-based overload.
		final String databaseSource = (journalSummary.getSourceDatabase() == null) ? "" : journalSummary.getSourceDatabase(); 		// type
		final String savePath = (journalSummary.getSavePath() == null) ? "" : journalSummary.getSavePath(); 	// savepath

		final String publishDate = (journalSummary.getPublishDate() == null) ? "" : journalSummary.getPublishDate();
		final String journalName = (journalSummary.getJournalsName() == null) ? "" : journalSummary.getJournalsName();
		final String year = (journalSummary.getYear() == null) ? "" : journalSummary.getYear(); 				// 年份
		final String period = (journalSummary.getPeriod() == null) ? "" : journalSummary.getPeriod(); 			// 周期
		final String isFromRela = "false";

		// The twelve values follow the column order of sql. Every entry is already non-null,
		// either a real value, "" or the fixed "false".
		final String[] selectionArgs = {code, title, insertyear, insertmonth, insertday, databaseSource, savePath, publishDate, journalName, year, period, isFromRela};
		if ( database.isOpen() ) {
			database.execSQL( sql, selectionArgs );
			database.close();
		}
	}

	/**
	 * Reports whether the push message's user already has a bookshelf row for the message code,
	 * which is matched against pykm. Null username or code become empty strings, and the result
	 * stays false when the handle is not open.
	 */
	public boolean isSubscribeSubed( final PushMessgeBean bean ){
		final SQLiteDatabase database = createDBHelper.getReadableDatabase();
		boolean subtag = false;

		String QSQL = "select * from bookshelf where uname=? and pykm=?";
		if (database.isOpen()) {
			final String uname = (bean.getUsername() == null) ? "" : bean.getUsername();
			final String pykm = (bean.getCode() == null) ? "" : bean.getCode();
			String[] QbindArgs = new String[]{ uname, pykm };
			// The if and else branches set exactly the boolean hasRow returned.
			if (hasRow(database, QSQL, QbindArgs)) {
				subtag = true;
			}else{
				subtag = false;
			}
		}

		database.close();
		Log.e("trace", "subtag = " + subtag);
		return subtag;
	}

	/**
	 * Shared existence test: moveToFirst is true exactly when the query yields at least one row.
	 * The cursor is closed in the finally block, so callers never leak it even if moveToFirst
	 * throws. The caller keeps ownership of db and must close it.
	 */
	private static boolean hasRow( SQLiteDatabase db, String sql, String[] args ) {
		Cursor c = db.rawQuery( sql, args );
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
    
}
