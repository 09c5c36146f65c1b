package com.garvalia.telecaller.Classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens telecaller.db at version 1 and creates three tables the first time the file is created.
 */
public class SQLiteDB extends SQLiteOpenHelper {
    public static final int version=1;
    public static final String Database="telecaller.db";
    public SQLiteDB(Context context){
        super(context,Database,null,version);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        // Column order matters: StatusActivity inserts into this table by position, with 14
        // placeholders. iscall is text, so "0" is stored and compared as a string.
        sqLiteDatabase.execSQL("Create table telecalleruser(srno INTEGER PRIMARY KEY AUTOINCREMENT,name text,number text,calldate text,callduration text,callstatus text,iscall text,followuptime text,remark text,assignrecord_srno text,connectstatus text,contact_email text,call_type text,leadby text)");
        sqLiteDatabase.execSQL("Create table telecallercontactdetails(srno INTEGER PRIMARY KEY AUTOINCREMENT,contactdetail_srno text,call_datetime text,connectedstatus text,call_duration text,call_status text,followup_date text,lead_date text,assignrecord_srno text,emp_srno text,connect_date text,emp_name text)");
        sqLiteDatabase.execSQL("Create table status(srno INTEGER PRIMARY KEY AUTOINCREMENT,statusname text)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
