/*
 * Logs the user out when it receives a broadcast, but only if the default preferences say
 * LoggedIn. It deletes local contacts with iscall "0", wipes every default preference and opens
 * the login screen in a fresh task.
 */
package com.garvalia.telecaller.Classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;

import com.garvalia.telecaller.Activity.LoginRegisterActivity;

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
        // clear() below removes LoggedIn, so a second broadcast after logout does nothing.
        if(preferences.getBoolean("LoggedIn",false))
        {
            sqLiteDB = new SQLiteDB(context);
            sqLiteDatabaseWrite = sqLiteDB.getWritableDatabase();
            sqLiteDatabaseRead = sqLiteDB.getReadableDatabase();

            // The contacts still waiting are dropped, so the next login fetches fresh ones.
            sqLiteStatement = sqLiteDatabaseWrite.compileStatement("delete from telecalleruser where iscall=?");
            // Matches the text "0" that StatusActivity.insertcustomers writes into the iscall
            // column.
            sqLiteStatement.bindString(1, "0");
            sqLiteStatement.executeUpdateDelete();

            // Logged out as the home menu's Logout does.
            editor.putBoolean("stoptimer", true).commit();
            // Removes stoptimer together with every other key, LoggedIn included.
            editor.clear().commit();
            Intent login = new Intent(context, LoginRegisterActivity.class);
            // A receiver context has no task, so NEW_TASK is needed. CLEAR_TASK removes the
            // existing activities so that Back cannot return into the logged-out session.
            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(login);
        }
    }
}
