// Stand-in for the linphone SDK (org.linphone:linphone-sdk-android), which is not served: only the members the app
// code calls. A plain stand-in with no SIP stack, no network and no audio: Core keeps its state in memory and runs
// calls through their states (see Core). Replace with the real SDK for working VoIP calls.
package org.linphone.core;

/** Credentials of a SIP user. */
public class AuthInfo {
    private String username;
    private String userid;
    private String password;
    private final String ha1;
    private final String realm;
    private final String domain;

    AuthInfo(String username, String userid, String password, String ha1, String realm, String domain) {
        this.username = username;
        this.userid = userid;
        this.password = password;
        this.ha1 = ha1;
        this.realm = realm;
        this.domain = domain;
    }

    boolean matches(String username, String domain) {
        return username != null && username.equals(this.username) && (domain == null || this.domain == null || domain.equals(this.domain));
    }

    public AuthInfo clone() {
        return new AuthInfo(username, userid, password, ha1, realm, domain);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setPassword(String passwd) {
        this.password = passwd;
    }
}
