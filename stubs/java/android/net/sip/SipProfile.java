/*
 * Stand-in for the phone's SIP stack (android.net.sip, absent from the android-all jar that
 * Robolectric runs): just what HomeActivity calls. It sends nothing over the network; a
 * registration succeeds and a call is established at once, both reported on the main thread.
 */
package android.net.sip;

import java.text.ParseException;

public class SipProfile {

    private final String uri;

    private SipProfile(String uri) {
        this.uri = uri;
    }

    public String getUriString() {
        return uri;
    }

    public static class Builder {
        private final String username, domain;

        public Builder(String username, String domain) throws ParseException {
            this.username = username;
            this.domain = domain;
        }

        public Builder setPassword(String password) {
            return this;
        }

        public SipProfile build() {
            return new SipProfile("sip:" + username + "@" + domain);
        }
    }
}
