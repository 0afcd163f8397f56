// Stand-in for the linphone SDK (org.linphone:linphone-sdk-android), which is not served: only the members the app
// code calls. A plain stand-in with no SIP stack, no network and no audio: Core keeps its state in memory and runs
// calls through their states (see Core). Replace with the real SDK for working VoIP calls.
package org.linphone.core;

/** Makes a SIP account's proxy config; the account's password becomes an auth info of the core, as the SDK does. */
public class AccountCreator {
    private final Core core;
    private String username;
    private String domain;
    private String password;
    private String displayName;
    private TransportType transport;

    AccountCreator(Core core) {
        this.core = core;
    }

    public void reset() {
        username = domain = password = displayName = null;
        transport = null;
    }

    public Object setLanguage(String lang) {
        return null;
    }

    public Object setUsername(String username) {
        this.username = username;
        return null;
    }

    public Object setDomain(String domain) {
        this.domain = domain;
        return null;
    }

    public Object setPassword(String password) {
        this.password = password;
        return null;
    }

    public Object setDisplayName(String displayName) {
        this.displayName = displayName;
        return null;
    }

    public Object setTransport(TransportType transport) {
        this.transport = transport;
        return null;
    }

    public ProxyConfig createProxyConfig() {
        core.addAuthInfo(Factory.instance().createAuthInfo(username, username, password, null, null, domain));
        String name = displayName != null ? "\"" + displayName + "\" " : "";
        String uri = "sip:" + domain + (transport != null ? ";transport=" + transport.name().toLowerCase(java.util.Locale.US) : "");
        return new ProxyConfig(Address.parse(name + "<sip:" + username + "@" + domain + ">"), uri);
    }
}
