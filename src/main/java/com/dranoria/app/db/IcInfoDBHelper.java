/*
 * Creates the local SQLite database file IcInfo.db with five tables when it is first opened:
 * t_info, t_cost, categoryperson, t_user and t_hotcity. Each table has an autoincrement integer
 * key _id, and every other column is varchar. The helper is built from a Context, and the whole
 * schema is applied in onCreate.
 */
package com.dranoria.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @ClassName:IcInfoDBHelper
 */
public class IcInfoDBHelper extends SQLiteOpenHelper {
   /**
    * These DDL strings are instance fields that onCreate runs in order. SQLite gives varchar(n)
    * TEXT affinity and does not enforce the length, so a value longer than 20 characters is stored
    * whole.
    */
   private String sql="CREATE TABLE t_info (_id integer primary key autoincrement, " +
           "icname varchar(20), " +
           "ictel varchar(20))";
   private String cost_sql="CREATE TABLE t_cost (_id integer primary key autoincrement, " +
           "costname varchar(20), " +
           "costnum varchar(20), " +
           "costtime varchar(20), " +
           "costmoney varchar(20))";
   private String cp="CREATE TABLE categoryperson (_id integer primary key autoincrement, " +
           "catid varchar(20), " +
           "name varchar(20), " +
           "children_catid varchar(20) , " +
           "children_name varchar(20))";

   private String user_sql="CREATE TABLE t_user (_id integer primary key autoincrement, " +
           "user_id varchar(20), " +
           "user_name varchar(20)," +
           "icon varchar(2048), " +
           "group_id varchar(20), " +
           "message_num varchar(100), " +
           "money varchar(20), " +
           "chat_num varchar(20), " +
           "is_login varchar(20), " +
           "is_company varchar(20))";

   private String hot_city = "CREATE TABLE t_hotcity (_id integer primary key autoincrement, " +
           "letter varchar(20), " +
           "area_id varchar(20), " +
           "area_name varchar(20))";
    public IcInfoDBHelper(Context context) {
        // The database is at version 1. SQLiteOpenHelper calls onCreate only when the file does
        // not exist yet. Edits to the CREATE strings reach existing installs only if this number
        // is raised and onUpgrade applies the change.
        super(context, "IcInfo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(cost_sql);
        sqLiteDatabase.execSQL(sql);
        sqLiteDatabase.execSQL(cp);
        sqLiteDatabase.execSQL(user_sql);
        sqLiteDatabase.execSQL(hot_city);
        // These lines run only after all five execSQL calls have returned. If any statement fails,
        // execSQL throws first and nothing is printed.
        System.err.println("database" + sql + " create success");
        System.err.println("database" + cost_sql + " create success");
        System.err.println("database" + cp + " create success");
        System.err.println("databaset_user create success");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
