// Stand-in for the linphone SDK class of the same name, which is not served: only the members the app
// code calls, no implementation. Replace with the real SDK (org.linphone:linphone-sdk-android) to build a
// working VoIP client.
package org.linphone.core;

public interface AccountCreator {
    void reset();
    Object setLanguage(String lang);
    Object setUsername(String username);
    Object setDomain(String domain);
    Object setPassword(String password);
    Object setDisplayName(String displayName);
    Object setTransport(TransportType transport);
    ProxyConfig createProxyConfig();
}
