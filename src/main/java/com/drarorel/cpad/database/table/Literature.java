/*
 * Reads and writes the "literature" table, which holds per-user subscription rows of username,
 * code, name and a millisecond modify time. The class is a singleton built on the shared
 * CnkiDBHelper. getInstance also replaces a static context, which is later used for account lookup
 * and change broadcasts. Each method opens the database, runs bound-parameter SQL and closes it
 * again. The single insert, deleteLiterature and syncLiterature send a change broadcast; the batch
 * insert and sticksLiterature do not.
 */
package com.drarorel.cpad.database.table;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.bean.PushMessgeBean;
import com.drarorel.cpad.database.dbse.CnkiDBHelper;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.broadcast.BroadcastSender;
import com.drarorel.cpad.utils.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Literature implements BaseColumns {

    public static final String DB_TABLE_LITERATURE = "literature";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_MODIFY_TIME = "modifytime";

    /**
     * Nothing in the schema stops two rows from sharing username and code. modifytime holds
     * System.currentTimeMillis values and sets the list order.
     */
    public static final String CREATE_TABLE_LITERATURE = "CREATE TABLE "
            + DB_TABLE_LITERATURE + "("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_USERNAME + " TEXT, "
            + COLUMN_CODE + " TEXT, "
            + COLUMN_NAME + " TEXT, "
            + COLUMN_MODIFY_TIME + " BIGINT); ";

    private static Literature instance = null;

    private CnkiDBHelper dbHelper;

    /**
     * Every getInstance call overwrites this field, so broadcasts and AccountUtil lookups use the
     * context passed most recently.
     */
    private static Context mContext;

    /**
     * The first call builds the instance with its context; later calls only update mContext.
     */
    public static Literature getInstance(Context mContext) {
        Literature.mContext = mContext;
        if (instance == null) {
            instance = new Literature(mContext);
        }
        return instance;
    }

    private Literature(Context context) {
        dbHelper = CnkiDBHelper.getInstance(context);
    }

    //根据用户名获取订阅源
    public ArrayList<LiteratureBean> queryLiterature(String username) {

        // A null username returns an empty list without opening the database. The beans get
        // username, code and name, but not _id or modifytime.
        ArrayList<LiteratureBean> literatures = new ArrayList<LiteratureBean>();

        if (username != null) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Rows are sorted newest modifytime first, so rows re-stamped by sticksLiterature or
            // just inserted come first.
            String sql = "select * from " + DB_TABLE_LITERATURE + " where " + COLUMN_USERNAME + "=? order by " + COLUMN_MODIFY_TIME + " desc";
            if (db.isOpen()) {
                Cursor cursor = db.rawQuery(sql, new String[]{username});
                while (cursor.moveToNext()) {
                    LiteratureBean literature = new LiteratureBean();

                    literature.setUsername(cursor.getString(cursor.getColumnIndex(Literature.COLUMN_USERNAME)));
                    literature.setCode(cursor.getString(cursor.getColumnIndex(Literature.COLUMN_CODE)));
                    literature.setName(cursor.getString(cursor.getColumnIndex(Literature.COLUMN_NAME)));

                    literatures.add(literature);
                }
                cursor.close();
                // The database is closed only inside the isOpen branch.
                db.close();

            }
        }
        return literatures;
    }

    //插入订阅源
    public void insertLiterature(LiteratureBean literature) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into " + DB_TABLE_LITERATURE + " (" + COLUMN_USERNAME + "," + COLUMN_CODE + "," + COLUMN_NAME + "," +
                COLUMN_MODIFY_TIME + ") values (?,?,?,?)";
        if (db.isOpen()) {
            String username = literature.getUsername();
            String code = literature.getCode();
            String name = literature.getName();
            // The insert time becomes the sort key, so the new row heads queryLiterature's list
            // until a later write. After the insert, a change broadcast is sent through the
            // current mContext.
            long modifytime = System.currentTimeMillis();
            Object[] bindArgs = {username, code, name, modifytime};
            db.execSQL(sql, bindArgs);
            //发送订阅源改变广播通知界面进行更新操作
            BroadcastSender.sendLiteraChangeAction(mContext);
        }
        db.close();
    }

    //插入订阅文献
    public void insertLiterature(ArrayList<LiteratureBean> inserts) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into " + DB_TABLE_LITERATURE + " (" + COLUMN_USERNAME + "," + COLUMN_CODE + "," + COLUMN_NAME + "," +
                COLUMN_MODIFY_TIME + ") values (?,?,?,?)";
        if (db.isOpen()) {
            // A null or empty list only opens and closes the database. Each insert commits on its
            // own, because there is no transaction, and no broadcast is sent.
            if (inserts != null && inserts.size() > 0) {
                for (int i = 0; i < inserts.size(); i++) {
                    LiteratureBean literature = inserts.get(i);
                    String username = literature.getUsername();
                    String code = literature.getCode();
                    String name = literature.getName();
                    // The time is read once per row, so later items get equal or later stamps and
                    // sort ahead of or tie with earlier ones.
                    long modifytime = System.currentTimeMillis();
                    Object[] bindArgs = {username, code, name, modifytime};
                    db.execSQL(sql, bindArgs);
                }
            }
        }
        db.close();
    }

    //查询用户订阅源Code
    public ArrayList<String> querySubscribeCode(String username) {

        ArrayList<String> subcodes = new ArrayList<String>();

        if (username != null) {

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Codes come back in storage order with no sorting, and duplicate codes are kept.
            String sql = "select " + COLUMN_CODE + " from " + DB_TABLE_LITERATURE + " where " + COLUMN_USERNAME + "=?";
            if (db.isOpen()) {
                Cursor cursor = db.rawQuery(sql, new String[]{username});
                while (cursor.moveToNext()) {
                    subcodes.add(cursor.getString(cursor.getColumnIndex(Literature.COLUMN_CODE)));
                }
                cursor.close();
                db.close();

            }
        }
        return subcodes;
    }

    //查询有订阅源的所有用户
    public ArrayList<String> queryUsers() {
        ArrayList<String> users = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // DISTINCT returns each username once, however many rows it has.
        String sql = "select distinct " + COLUMN_USERNAME + " from " + DB_TABLE_LITERATURE;
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                users.add(cursor.getString(cursor.getColumnIndex(Literature.COLUMN_USERNAME)));
            }
            cursor.close();
            db.close();

        }
        return users;
    }

    //删除订阅源
    public void deleteLiterature(ArrayList<LiteratureBean> deletes) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A row must match all three columns to be deleted, and every matching row goes,
        // duplicates included.
        String sql = "delete from " + DB_TABLE_LITERATURE + " where " + COLUMN_USERNAME + "=? and " + COLUMN_CODE + "=? and " + COLUMN_NAME + "=?";
        if (db.isOpen()) {
            // The deletes run in one transaction, so they commit together. An empty list commits
            // nothing but still broadcasts.
            db.beginTransaction();
            for (int i = 0; i < deletes.size(); i++) {

                String username = deletes.get(i).getUsername();
                String code = deletes.get(i).getCode();
                String name = deletes.get(i).getName();
                String[] bindArgs = {username, code, name};
                db.execSQL(sql, bindArgs);
            }
            // Without this mark, endTransaction would roll back every delete in the loop.
            db.setTransactionSuccessful();
            db.endTransaction();

            //send delete broadcast
            BroadcastSender.sendLiteraChangeAction(mContext);
        }
        db.close();
    }

    // 更新订阅源时间用于置顶操作
    public void sticksLiterature(ArrayList<LiteratureBean> updates) {

        // No broadcast is sent here, so listeners learn of the new order only when they query
        // again.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update " + DB_TABLE_LITERATURE + " set " + COLUMN_MODIFY_TIME + "=? where " +
                COLUMN_USERNAME + "=? and " + COLUMN_CODE + "=? and " + COLUMN_NAME + "=?";
        if (db.isOpen()) {
            db.beginTransaction();
            for (int i = 0; i < updates.size(); i++) {

                // A fresh time is taken per row, so for updates [A, B], B gets a stamp at least as
                // new as A's and is listed first.
                long modifytime = System.currentTimeMillis();

                String username = updates.get(i).getUsername();
                String code = updates.get(i).getCode();
                String name = updates.get(i).getName();

                Object[] bindArgs = {modifytime, username, code, name};
                db.execSQL(sql, bindArgs);
            }
            db.setTransactionSuccessful();
            db.endTransaction();

        }
        db.close();
    }

    //同步学科馆订阅源
    public void syncLiterature(HashMap<String, LiteratureBean> Remotes) {

        // Local rows are keyed by code alone. If two rows share a code, the one read later wins,
        // which under DESC order is the older row.
        HashMap<String, LiteratureBean> Locals = new HashMap<String, LiteratureBean>();
        // The user comes from AccountUtil. A null or blank name skips all the work and the
        // broadcast, and the database is still closed.
        String username = AccountUtil.getUserName(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selectsql = "SELECT * FROM " + DB_TABLE_LITERATURE + " WHERE " + COLUMN_USERNAME + "=? ORDER BY " + COLUMN_MODIFY_TIME + " DESC";
        String deletesql = "DELETE FROM " + DB_TABLE_LITERATURE + " WHERE " + COLUMN_USERNAME + "=? AND " + COLUMN_CODE + "=?";
        String insertsql = "INSERT INTO " + DB_TABLE_LITERATURE + " (" + COLUMN_USERNAME + "," + COLUMN_CODE + "," + COLUMN_NAME + "," +
                COLUMN_MODIFY_TIME + ") VALUES (?,?,?,?)";

        if (db.isOpen()) {
            if (username != null && username.trim().length() > 0) {
                // The select, the deletes and the inserts all run in one transaction, so a sync
                // commits as a whole.
                db.beginTransaction();
                Cursor cursor = db.rawQuery(selectsql, new String[]{username});
                while (cursor.moveToNext()) {
                    LiteratureBean literature = new LiteratureBean();
                    literature.setUsername(cursor.getString(cursor.getColumnIndex(Literature.COLUMN_USERNAME)));
                    literature.setCode(cursor.getString(cursor.getColumnIndex(Literature.COLUMN_CODE)));
                    literature.setName(cursor.getString(cursor.getColumnIndex(Literature.COLUMN_NAME)));

                    Locals.put(literature.getCode(), literature);
                }

                DebugLog.e("LitSync", "获取学科馆交集");
                // Remote keys are compared with local codes, so the Remotes map must be keyed by
                // code for the intersection to match.
                ArrayList<String> CodeIntersection = new ArrayList<String>();
                for (Map.Entry<String, LiteratureBean> Local : Locals.entrySet()) {
                    if (Remotes.keySet().contains(Local.getKey())) {
                        DebugLog.e("LitDiff", "获取到的交集名称:" + Local.getValue().getName());
                        CodeIntersection.add(Local.getKey());
                    }
                }

                DebugLog.e("LitSync", "删除本地未包含的订阅源");
                // Local codes missing from Remotes are deleted by username and code, which also
                // removes duplicate rows for that code.
                for (Map.Entry<String, LiteratureBean> Local : Locals.entrySet()) {
                    if (!CodeIntersection.contains(Local.getKey())) {
                        DebugLog.e("LitDiff", "删除本地交集外的订阅源:" + Local.getValue().getName());
                        LiteratureBean literature = Local.getValue();
                        String Dusername = literature.getUsername();
                        String code = literature.getCode();
                        String[] bindArgs = {Dusername, code};
                        db.execSQL(deletesql, bindArgs);
                    }
                }

                DebugLog.e("LitSync", "插入本地未包含的订阅源");
                // Example: local {A, B} and remote {B, C} give the intersection [B]. A is deleted
                // and C is inserted. B keeps its stored name and modifytime even if the remote
                // name differs.
                for (Map.Entry<String, LiteratureBean> Remote : Remotes.entrySet()) {
                    if (!CodeIntersection.contains(Remote.getKey())) {
                        DebugLog.e("LitDiff", "插入本地没有包含的订阅源:" + Remote.getValue().getName());
                        LiteratureBean literature = Remote.getValue();
                        // Inserted rows take the username from the remote bean, not from the
                        // account name used for the select.
                        String Iusername = literature.getUsername();
                        String code = literature.getCode();
                        String name = literature.getName();
                        // New rows get the current time, so they sort above the rows that were
                        // kept.
                        long modifytime = System.currentTimeMillis();
                        Object[] bindArgs = {Iusername, code, name, modifytime};
                        db.execSQL(insertsql, bindArgs);
                    }
                }

                db.setTransactionSuccessful();
                db.endTransaction();
                cursor.close();
                Log.d("LitBroadcast", "send broadcast" + (mContext == null));
                /**
                 * 发送订阅源改变广播，更新界面
                 */
                BroadcastSender.sendLiteraChangeAction(mContext);

            }
        }
        db.close();
    }

    /**
     * Returns true when at least one row matches the message's username and code. Null fields are
     * bound as "", so the query always gets two non-null arguments. moveToFirst is true exactly
     * when a row exists. The database is closed on both paths.
     */
    public boolean isLiteraSubed(PushMessgeBean pushMesage) {
        boolean subtag;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectsql = "select * from " + DB_TABLE_LITERATURE + " where " + COLUMN_USERNAME + "=? and " + COLUMN_CODE + "=?";

        if (db.isOpen()) {
            String user = pushMesage.getUsername() == null ? "" : pushMesage.getUsername();
            String code = pushMesage.getCode() == null ? "" : pushMesage.getCode();
            String[] bindArgs = {user, code};
            Cursor cursor = db.rawQuery(selectsql, bindArgs);
            subtag = cursor.moveToFirst();
            cursor.close();
        } else {
            subtag = false;
        }
        db.close();
        return subtag;
    }
}
