// Stand-in for the linphone SDK (org.linphone:linphone-sdk-android), which is not served: only the members the app
// code calls. A plain stand-in with no SIP stack, no network and no audio: Core keeps its state in memory and runs
// calls through their states (see Core). Replace with the real SDK for working VoIP calls.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

/** A SIP account's registration: identity, server and route, custom headers, and its state (Ok once registered). */
public class ProxyConfig {
    private final Address identity;
    private final Map<String, String> headers = new HashMap<>();
    private String serverAddr;
    private String route;
    private boolean pushNotificationAllowed;
    private RegistrationState state;

    ProxyConfig(Address identity, String serverAddr) {
        this.identity = identity;
        this.serverAddr = serverAddr;
    }

    Address getIdentity() {
        return identity;
    }

    void setState(RegistrationState state) {
        this.state = state;
    }

    /** A user name at this account's domain (or the SIP address given). */
    public Address normalizeSipUri(String username) {
        Address address = Address.parse(username);
        return address != null ? address : Address.parse("sip:" + username + "@" + identity.getDomain());
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public int setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
        return 0;
    }

    public int setRoute(String route) {
        this.route = route;
        return 0;
    }

    public void setCustomHeader(String headerName, String headerValue) {
        headers.put(headerName, headerValue);
    }

    public void setPushNotificationAllowed(boolean allow) {
        pushNotificationAllowed = allow;
    }

    public RegistrationState getState() {
        return state;
    }
}
