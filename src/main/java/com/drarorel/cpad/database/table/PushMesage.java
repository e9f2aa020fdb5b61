package com.drarorel.cpad.database.table;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.drarorel.cpad.bean.MessageBean;
import com.drarorel.cpad.database.dbse.CnkiDBHelper;
import com.drarorel.cpad.utils.broadcast.BroadcastSender;

import java.util.ArrayList;

/**
 * Push messages, stored per user. isread holds the text 'true' or 'false'.
 */
public class PushMesage implements BaseColumns {

    public static final String DB_TABLE_PUSHMESAGE = "pushmesage";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SUBTYPE = "subtype";
    public static final String COLUMN_YEAR = "year";
    public static final String COLUMN_PERIOD = "period";
    public static final String COLUMN_DAY = "day";
    public static final String COLUMN_IS_READ = "isread";
    public static final String COLUMN_MODIFY_TIME = "modifytime";

    public static final String CREATE_TABLE_PUSHMESAGE = "CREATE TABLE "
            + DB_TABLE_PUSHMESAGE + "("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_USERNAME + " TEXT, "
            + COLUMN_TYPE + " TEXT, "
            + COLUMN_CODE + " TEXT, "
            + COLUMN_TITLE + " TEXT, "
            + COLUMN_SUBTYPE + " TEXT, "
            + COLUMN_YEAR + " TEXT, "
            + COLUMN_PERIOD + " TEXT, "
            + COLUMN_DAY + " TEXT, "
            + COLUMN_IS_READ + " TEXT, "
            + COLUMN_MODIFY_TIME + " BIGINT); ";

    private static PushMesage instance = null;

    private CnkiDBHelper dbHelper;

    private static Context mContext;

    /**
     * mContext is replaced on every call, so change broadcasts use the latest caller's context.
     */
    public static PushMesage getInstance(Context mContext) {
        PushMesage.mContext = mContext;
        if (instance == null) {
            instance = new PushMesage(mContext);
        }
        return instance;
    }

    private PushMesage(Context context) {
        dbHelper = CnkiDBHelper.getInstance(context);
    }

    /**
     * Marks every message of the user as read. A null username does nothing and sends no
     * broadcast.
     */
    public void updateMsgReadStatus(String username) {
        if (username != null) {

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "UPDATE " + DB_TABLE_PUSHMESAGE +
                    " SET " + COLUMN_IS_READ + "='true' WHERE " + COLUMN_USERNAME + "=?";

            if (db.isOpen()) {

                db.execSQL(sql, new String[]{username});
            }
            db.close();
            // The broadcast is sent even when the database was not open.
            BroadcastSender.sendMesageChangeAction(mContext);
        }
    }

    //查询用户消息数量
    public int queryMsgCount(String username) {
        if (username != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only rows whose isread is exactly the text 'false' are counted. Any other value,
            // including null, counts as read.
            String sql = "SELECT COUNT(" + _ID + ") FROM " + DB_TABLE_PUSHMESAGE + " WHERE " + COLUMN_USERNAME + "=? AND " + COLUMN_IS_READ + "='false'";
            if (db.isOpen()) {
                Cursor cursor = db.rawQuery(sql, new String[]{username});
                if (cursor.moveToNext()) {
                    int psMsgCount = cursor.getInt(0);
                    return psMsgCount > 0 ? psMsgCount : 0;
                } else {
                    cursor.close();
                    db.close();
                }
            }
        }
        return 0;
    }

    //根据用户名获取用户消息
    public ArrayList<MessageBean> queryPushMesage(String username) {

        ArrayList<MessageBean> mMessage = new ArrayList<MessageBean>();

        // A null username returns an empty list without opening the database.
        if (username != null) {

            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Newest message first.
            String sql = "SELECT * FROM " + DB_TABLE_PUSHMESAGE + " WHERE " + COLUMN_USERNAME + "=? ORDER BY " + COLUMN_MODIFY_TIME + " DESC";
            if (db.isOpen()) {
                Cursor cursor = db.rawQuery(sql, new String[]{username});
                while (cursor.moveToNext()) {
                    MessageBean pushMesage = new MessageBean();
                    pushMesage.setUsername(cursor.getString(cursor.getColumnIndex(PushMesage.COLUMN_USERNAME)));
                    pushMesage.setType(cursor.getString(cursor.getColumnIndex(PushMesage.COLUMN_TYPE)));
                    pushMesage.setCode(cursor.getString(cursor.getColumnIndex(PushMesage.COLUMN_CODE)));
                    pushMesage.setTitle(cursor.getString(cursor.getColumnIndex(PushMesage.COLUMN_TITLE)));
                    pushMesage.setSubtype(cursor.getString(cursor.getColumnIndex(PushMesage.COLUMN_SUBTYPE)));
                    pushMesage.setYear(cursor.getString(cursor.getColumnIndex(PushMesage.COLUMN_YEAR)));
                    pushMesage.setPeriod(cursor.getString(cursor.getColumnIndex(PushMesage.COLUMN_PERIOD)));
                    pushMesage.setDay(cursor.getString(cursor.getColumnIndex(PushMesage.COLUMN_DAY)));
                    pushMesage.setIsread(cursor.getString(cursor.getColumnIndex(PushMesage.COLUMN_IS_READ)));
                    pushMesage.setModifytime(cursor.getLong(cursor.getColumnIndex(PushMesage.COLUMN_MODIFY_TIME)));

                    mMessage.add(pushMesage);
                }
                cursor.close();
                db.close();
            }

        }
        return mMessage;
    }


    //插入用户消息
    public void insertSubscribe(MessageBean pushMesage) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "INSERT INTO " + DB_TABLE_PUSHMESAGE + " (" + COLUMN_USERNAME + "," + COLUMN_TYPE + "," + COLUMN_CODE + ","
                + COLUMN_TITLE + "," + COLUMN_SUBTYPE + "," + COLUMN_YEAR + "," + COLUMN_PERIOD + "," + COLUMN_DAY + "," + COLUMN_IS_READ + "," + COLUMN_MODIFY_TIME + ")"
                + " VALUES (?,?,?,?,?,?,?,?,?,?)";
        if (db.isOpen()) {
            String username = pushMesage.getUsername();
            String type = pushMesage.getType();
            String code = pushMesage.getCode();
            String title = pushMesage.getTitle();
            String subtype = pushMesage.getSubtype();
            String year = pushMesage.getYear();
            String period = pushMesage.getPeriod();
            String day = pushMesage.getDay();
            String isread = pushMesage.getIsread();
            long modifytime = System.currentTimeMillis();
            Object[] bindArgs = {username, type, code, title, subtype, year, period, day, isread, modifytime};
            db.execSQL(sql, bindArgs);
        }
        db.close();
        BroadcastSender.sendMesageChangeAction(mContext);
    }

    //删除用户消息
    public void deleteSubscribe(MessageBean pushMesage) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "DELETE FROM " + DB_TABLE_PUSHMESAGE + " WHERE " + COLUMN_USERNAME + "=? AND " + COLUMN_TYPE + "=? AND "
                + COLUMN_CODE + "=? AND " + COLUMN_YEAR + "=? AND " + COLUMN_PERIOD + "=? AND " + COLUMN_DAY + "=? AND " + COLUMN_MODIFY_TIME + "=?";

        if (db.isOpen()) {

            String username = pushMesage.getUsername();
            String type = pushMesage.getType();
            String code = pushMesage.getCode();
            String year = pushMesage.getYear();
            String period = pushMesage.getPeriod();
            String day = pushMesage.getDay();
            // This must be the stored time as read by queryPushMesage, or no row matches. A null
            // field never matches in SQL, so such a message is not deleted.
            long modifytime = pushMesage.getModifytime();

            Object[] bindArgs = {username, type, code, year, period, day, modifytime};
            db.execSQL(sql, bindArgs);
        }
        db.close();
        BroadcastSender.sendMesageChangeAction(mContext);
    }

    //删除用户消息
    public void deleteSubscribe(ArrayList<MessageBean> pushMesageList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "DELETE FROM " + DB_TABLE_PUSHMESAGE + " WHERE " + COLUMN_USERNAME + "=? AND " + COLUMN_TYPE + "=? AND "
                + COLUMN_CODE + "=? AND " + COLUMN_YEAR + "=? AND " + COLUMN_PERIOD + "=? AND " + COLUMN_DAY + "=? AND " + COLUMN_MODIFY_TIME + "=?";

        if (db.isOpen()) {
            db.beginTransaction();
            for (int i = 0; i < pushMesageList.size(); i++) {

                String username = pushMesageList.get(i).getUsername();
                String type = pushMesageList.get(i).getType();
                String code = pushMesageList.get(i).getCode();
                String year = pushMesageList.get(i).getYear();
                String period = pushMesageList.get(i).getPeriod();
                String day = pushMesageList.get(i).getDay();
                long modifytime = pushMesageList.get(i).getModifytime();
                Object[] bindArgs = {username, type, code, year, period, day, modifytime};
                db.execSQL(sql, bindArgs);
            }
            // Without this call, endTransaction rolls back every delete in the list.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        db.close();
        BroadcastSender.sendMesageChangeAction(mContext);
    }

}
