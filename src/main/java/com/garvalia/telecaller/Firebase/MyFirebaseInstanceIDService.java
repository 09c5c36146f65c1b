/*
 * Handles Firebase instance ID token refreshes: it fetches the new token, logs it, and saves it
 * through SessionManager's setfirebaseid.
 */
package com.garvalia.telecaller.Firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.garvalia.telecaller.Classes.SessionManager;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "TestApplication";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        // This runs on every refresh, so the stored value is replaced by the newest token each
        // time.
        new SessionManager(getApplicationContext()).setfirebaseid(refreshedToken);
    }

}
