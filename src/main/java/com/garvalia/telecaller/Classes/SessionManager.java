/*
 * Keeps the Firebase id in a private preferences file named "Telecaller". This file is separate
 * from the default preferences that LogoutReceiver clears, so the id survives logout.
 */
package com.garvalia.telecaller.Classes;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    Context context;
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    public SessionManager(Context context) {
        this.context = context;
        String SHARED_PREF_NAME = "Telecaller";
        pref = context.getSharedPreferences(SHARED_PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }
    public void setfirebaseid(String firebaseid)
    {
        // commit() writes synchronously, so the value is on disk when this method returns.
        editor.putString("firebaseid", firebaseid).commit();
    }
    public String getfirebaseid()
    {
        return pref.getString("firebaseid","");
    }
}
