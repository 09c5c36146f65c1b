/*
 * Stand-in for the phone's SIP stack (android.net.sip, absent from the android-all jar that
 * Robolectric runs): just what HomeActivity calls. It sends nothing over the network; a
 * registration succeeds and a call is established at once, both reported on a thread of the
 * stack's own, as the phone's SIP service reports them (not on the main thread).
 */
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class SipManager {

    private final Map<String, SipProfile> open = new HashMap<>();

    private SipManager() {
    }

    public static SipManager newInstance(Context context) {
        return isApiSupported(context) ? new SipManager() : null;
    }

    public static boolean isApiSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP);
    }

    public static boolean isVoipSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP_VOIP);
    }

    public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent, SipRegistrationListener listener)
            throws SipException {
        open.put(localProfile.getUriString(), localProfile);
        if (listener != null) {
            setRegistrationListener(localProfile.getUriString(), listener);
        }
    }

    public void setRegistrationListener(final String localProfileUri, final SipRegistrationListener listener)
            throws SipException {
        if (!open.containsKey(localProfileUri)) {
            throw new SipException("profile not open: " + localProfileUri);
        }
        listener.onRegistering(localProfileUri);
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onRegistrationDone(localProfileUri, System.currentTimeMillis() + 3600 * 1000L);
            }
        }).start();
    }

    public void close(String localProfileUri) throws SipException {
        open.remove(localProfileUri);
    }

    public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri, SipAudioCall.Listener listener,
                                      int timeout) throws SipException {
        if (!open.containsKey(localProfileUri)) {
            throw new SipException("profile not open: " + localProfileUri);
        }
        final SipAudioCall call = new SipAudioCall("sip:" + peerProfileUri, listener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                call.establish();
            }
        }).start();
        return call;
    }
}
