/*
 * Stand-in for the phone's SIP stack (android.net.sip, absent from the android-all jar that
 * Robolectric runs): just what HomeActivity calls. It sends nothing over the network; a
 * registration succeeds and a call is established at once, both reported on the main thread.
 */
package android.net.sip;

public interface SipRegistrationListener {
    void onRegistering(String localProfileUri);

    void onRegistrationDone(String localProfileUri, long expiryTime);

    void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
