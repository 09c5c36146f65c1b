package com.garvalia.telecaller.Classes;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.garvalia.telecaller.Activity.HomeActivity;

/**
 * Watches the phone's call state while HomeActivity works through its contacts: a call that goes
 * off hook and then back to idle has ended, and HomeActivity is told when it began and how many
 * seconds it lasted, so that its remark dialog can be shown.
 */
public class MyCallReceiver extends Service {

    public interface CallEndedListener {
        void onCallEnded(String callDayTime, int duration);
    }

    public static CallEndedListener callEndedListener;

    TelephonyManager telephonyManager;
    String callDayTime;
    long offHookAt;

    final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                offHookAt = SystemClock.elapsedRealtime();
                callDayTime = HomeActivity.getCurrentTimeStampNew();
            } else if (state == TelephonyManager.CALL_STATE_IDLE && callDayTime != null) {
                int duration = (int) ((SystemClock.elapsedRealtime() - offHookAt) / 1000);
                String time = callDayTime;
                callDayTime = null;
                if (callEndedListener != null) {
                    callEndedListener.onCallEnded(time, duration);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
