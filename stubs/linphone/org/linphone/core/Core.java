// Stand-in for the linphone SDK class of the same name, which is not served: only the members the app
// code calls, no implementation. Replace with the real SDK (org.linphone:linphone-sdk-android) to build a
// working VoIP client.
package org.linphone.core;

public interface Core {
    ProxyConfig getDefaultProxyConfig();
    void setDefaultProxyConfig(ProxyConfig proxyConfig);
    Address interpretUrl(String url);
    CallParams createCallParams(Call call);
    Call inviteAddressWithParams(Address addr, CallParams params);
    void addListener(CoreListenerStub listener);
    void removeListener(CoreListenerStub listener);
    void start();
    void stop();
    void iterate();
    int pauseAllCalls();
    int terminateAllCalls();
    Call[] getCalls();
    Call getCurrentCall();
    PresenceModel getPresenceModel();
    void setPresenceModel(PresenceModel presenceModel);
    void clearProxyConfig();
    void clearAllAuthInfo();
    void loadConfigFromXml(String xmlUri);
    AccountCreator createAccountCreator(String xmlrpcUrl);
    Config getConfig();
    String getUserCertificatesPath();
    void setUserCertificatesPath(String path);
    void setUserAgent(String name, String version);
    void enableIpv6(boolean val);
    void enableAdaptiveRateControl(boolean enabled);
    void setRing(String path);
    void setRingback(String path);
    PayloadType[] getAudioPayloadTypes();
    NatPolicy getNatPolicy();
    void setNatPolicy(NatPolicy policy);
    AuthInfo findAuthInfo(String realm, String username, String sipDomain);
    void removeAuthInfo(AuthInfo info);
    void addAuthInfo(AuthInfo info);
    void enableMic(boolean enable);
    boolean micEnabled();
}
