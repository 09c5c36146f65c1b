/*
 * Reports whether the system currently has an active network, by checking that ConnectivityManager
 * returns any active network info.
 */
package com.garvalia.telecaller.Classes;

import android.content.Context;
import android.net.ConnectivityManager;

public class Utils {
    public static boolean isNetworkConnected(Context mcontex) {
        ConnectivityManager cm=(ConnectivityManager)mcontex.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
