/*
 * Sets up the app's SQLite database: when the database file is first created, onCreate runs every
 * CREATE TABLE statement collected in a static list, making an account table and a user-info
 * table, each keyed by uid.
 */
package net.belritec.t.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DataBaseHelper extends SQLiteOpenHelper {
    public final static int DB_VERSION = 1;
    public final static String DB_NAME = "belritec.db.two";

    /**
     * Statements added here reach only databases created fresh, because SQLiteOpenHelper calls
     * onCreate once per database file.
     */
    public final static ArrayList<String> aryTableSql = new ArrayList<String>();

    static {
        aryTableSql
                .add("CREATE TABLE [jsg_account] (uid integer NOT NULL PRIMARY KEY,nick varchar,email varchar,status smallint NOT NULL DEFAULT 0,token text)");

        aryTableSql
                .add("CREATE TABLE [jsg_userinfo_version_two] (uid integer NOT NULL PRIMARY KEY,nick varchar,gender integer NOT NULL DEFAULT 0,face varchar,face_original varchar,mblog_num integer NOT NULL DEFAULT 0,follower_num integer DEFAULT 0,fans_num integer DEFAULT 0,topic_num integer DEFAULT 0,signature text,aboutme text, province varchar,city varchar,dateline integer DEFAULT 0)");
    }

    public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    /**
     * Uses the fixed name and version with the default cursor factory.
     */
    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The size is read once, which holds because the list is only appended to in the static
        // initializer.
        int size = aryTableSql.size();
        for (int i = 0; i < size; i++) {
            db.execSQL(aryTableSql.get(i));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
