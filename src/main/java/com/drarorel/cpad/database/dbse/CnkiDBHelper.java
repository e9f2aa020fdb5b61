/*
 * Keeps one shared SQLiteOpenHelper for the "pad.db" database. Both onCreate and onUpgrade run the
 * same per-version loop, which calls upgradeTo once for each step. Only version 100 does any work:
 * it creates the literature and push-message tables.
 */
package com.drarorel.cpad.database.dbse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarorel.cpad.database.table.Literature;
import com.drarorel.cpad.database.table.PushMesage;

public class CnkiDBHelper extends SQLiteOpenHelper {

    public static final int DB_VERSION = 100;
    private static final String DB_NAME = "pad.db";

    private static CnkiDBHelper instance = null;

    public static CnkiDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CnkiDBHelper(context, DB_NAME, null, DB_VERSION);
        }
        return instance;
    }

    public CnkiDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh database goes through onUpgrade from 0, so first install and upgrades share one
        // path.
        onUpgrade(db, 0, DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 0) {
            // On a fresh create, 0 becomes 99, so the loop runs only v = 100 and both tables are
            // created once.
            oldVersion = DB_VERSION - 1;
        }
        // Each version between old and new is applied in order. For example, 98 to 100 calls
        // upgradeTo(99), which does nothing, and then upgradeTo(100).
        for (int v = oldVersion + 1; v <= newVersion; ++v) {
            upgradeTo(db, v);
        }
    }

    private void upgradeTo(SQLiteDatabase db, int version) {
        switch (version) {
            case DB_VERSION:
                db.execSQL(Literature.CREATE_TABLE_LITERATURE);
                db.execSQL(PushMesage.CREATE_TABLE_PUSHMESAGE);
                break;
            default:
                break;
        }
    }
}
