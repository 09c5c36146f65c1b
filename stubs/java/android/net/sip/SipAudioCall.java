/*
 * Stand-in for the phone's SIP stack (android.net.sip, absent from the android-all jar that
 * Robolectric runs): just what HomeActivity calls. It sends nothing over the network; a
 * call is established at once, and its start and end are reported on a thread of the stack's
 * own, as the phone's SIP service reports them (not on the main thread).
 */
package android.net.sip;

public class SipAudioCall {

    public static class Listener {
        public void onCallEstablished(SipAudioCall call) {
        }

        public void onCallEnded(SipAudioCall call) {
        }
    }

    private final Listener listener;
    private final String peerUri;
    private boolean inCall;

    SipAudioCall(String peerUri, Listener listener) {
        this.peerUri = peerUri;
        this.listener = listener;
    }

    void establish() {
        inCall = true;
        listener.onCallEstablished(this);
    }

    public String getPeerUri() {
        return peerUri;
    }

    public void startAudio() {
    }

    public void setSpeakerMode(boolean speakerMode) {
    }

    /** Hangs up; the listener then hears that the call has ended. */
    public void endCall() throws SipException {
        if (!inCall) {
            throw new SipException("no call in progress");
        }
        inCall = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onCallEnded(SipAudioCall.this);
            }
        }).start();
    }

    public void close() {
        inCall = false;
    }
}
