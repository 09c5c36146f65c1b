package com.garvalia.telecaller.Classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;

public class LogoutReceiver extends BroadcastReceiver {
    Context context;
    SQLiteDB sqLiteDB;
    SQLiteDatabase sqLiteDatabaseWrite,sqLiteDatabaseRead;
    SQLiteStatement sqLiteStatement,sqLiteStatement1;
    Cursor cursor;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public LogoutReceiver() {
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        context=ctx;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        Boolean bool=preferences.getBoolean("LoggedIn",false);
        if(bool)
        {
            sqLiteDB = new SQLiteDB(context);
            sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
            sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();
        }
    }
}
