// Stand-in for the linphone SDK (org.linphone:linphone-sdk-android), which is not served: only the members the app
// code calls. A plain stand-in with no SIP stack, no network and no audio: Core keeps its state in memory and runs
// calls through their states (see Core). Replace with the real SDK for working VoIP calls.
package org.linphone.core;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The core: its listeners, auth infos, default proxy config (registered, state Ok, once set with the account's auth
 * info) and calls. Each iterate() reports the next state of each call to the listeners: a placed call goes
 * OutgoingInit -> OutgoingProgress -> OutgoingRinging -> Connected -> StreamsRunning (the other side answers), an
 * accepted incoming call Connected -> StreamsRunning, and a terminated or declined one End -> Released. The other
 * side's part: receiveCall (a call arrives, IncomingReceived) and hangUp (an incoming call that was never answered is
 * then Missed in its call log).
 */
public class Core {
    private final List<CoreListenerStub> listeners = new CopyOnWriteArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final Config config;
    private ProxyConfig defaultProxyConfig;
    private boolean registrationReported = true;
    private PresenceModel presenceModel = new PresenceModel();
    private NatPolicy natPolicy = new NatPolicy();
    private final PayloadType[] audioPayloadTypes = {
            new PayloadType("opus"), new PayloadType("G722"), new PayloadType("PCMU"), new PayloadType("PCMA")
    };
    private String userCertificatesPath;
    private boolean micEnabled = true;
    private int callCount;

    Core(Config config) {
        this.config = config;
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    /** Registers the account: state Ok when the core holds an auth info for its identity, reported on the next iterate. */
    public void setDefaultProxyConfig(ProxyConfig proxyConfig) {
        defaultProxyConfig = proxyConfig;
        if (proxyConfig == null) return;
        Address identity = proxyConfig.getIdentity();
        proxyConfig.setState(findAuthInfo(null, identity.getUsername(), identity.getDomain()) != null ? RegistrationState.Ok : null);
        registrationReported = false;
    }

    /** A SIP address, or a bare user name at the default proxy's domain; null when neither can be made. */
    public Address interpretUrl(String url) {
        Address address = Address.parse(url);
        if (address == null && defaultProxyConfig != null) address = defaultProxyConfig.normalizeSipUri(url);
        return address;
    }

    public CallParams createCallParams(Call call) {
        return new CallParams(call != null ? call.getParams() : null);
    }

    public Call inviteAddressWithParams(Address addr, CallParams params) {
        Call call = new Call(this, Call.Dir.Outgoing, addr, new CallParams(params), "call-" + (++callCount));
        call.then(Call.State.OutgoingInit, Call.State.OutgoingProgress, Call.State.OutgoingRinging, Call.State.Connected,
                Call.State.StreamsRunning);
        calls.add(call);
        return call;
    }

    /** The other side calls the registered account; null (no call arrives) when nothing is registered. */
    public Call receiveCall(String from, String callId) {
        if (defaultProxyConfig == null || defaultProxyConfig.getState() != RegistrationState.Ok) return null;
        Call call = new Call(this, Call.Dir.Incoming, Address.parse(from), new CallParams(null), callId);
        call.then(Call.State.IncomingReceived);
        calls.add(call);
        return call;
    }

    /** The other side hangs up. */
    public void hangUp(Call call) {
        call.end(true);
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    public void start() {
    }

    public void stop() {
        for (Call call : getCalls()) call.end(false);
    }

    /** Reports the registration once it changed, and each call's next state; released calls leave the list. */
    public void iterate() {
        if (!registrationReported && defaultProxyConfig != null && defaultProxyConfig.getState() != null) {
            registrationReported = true;
            for (CoreListenerStub l : listeners) l.onRegistrationStateChanged(this, defaultProxyConfig, defaultProxyConfig.getState(), "Registration successful");
        }
        for (Call call : getCalls()) {
            Call.State state = call.advance();
            if (state == null) continue;
            if (state == Call.State.Released) calls.remove(call);
            for (CoreListenerStub l : listeners) l.onCallStateChanged(this, call, state, null);
        }
    }

    /** No media: there is nothing to hold. */
    public int pauseAllCalls() {
        return 0;
    }

    public int terminateAllCalls() {
        for (Call call : getCalls()) call.terminate();
        return 0;
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    /** The call with the line: the latest placed or answered call not yet ended. */
    public Call getCurrentCall() {
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call call = calls.get(i);
            if ((call.getDir() == Call.Dir.Outgoing || call.isAnswered()) && !call.isEnding()) return call;
        }
        return null;
    }

    public PresenceModel getPresenceModel() {
        return presenceModel;
    }

    public void setPresenceModel(PresenceModel presenceModel) {
        this.presenceModel = presenceModel;
    }

    public void clearProxyConfig() {
        defaultProxyConfig = null;
    }

    public void clearAllAuthInfo() {
        authInfos.clear();
    }

    /** Reads the entries of an XML config file (&lt;section name&gt;&lt;entry name&gt;value) into the core's config. */
    public void loadConfigFromXml(String xmlUri) {
        try {
            config.readXml(new String(Files.readAllBytes(new File(xmlUri).toPath()), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            org.linphone.core.tools.Log.e(e);
        }
    }

    public AccountCreator createAccountCreator(String xmlrpcUrl) {
        return new AccountCreator(this);
    }

    public Config getConfig() {
        return config;
    }

    public String getUserCertificatesPath() {
        return userCertificatesPath;
    }

    public void setUserCertificatesPath(String path) {
        userCertificatesPath = path;
    }

    public void setUserAgent(String name, String version) {
        config.set("sip", "user_agent", name + "/" + version);
    }

    public void enableIpv6(boolean val) {
        config.setBool("sip", "use_ipv6", val);
    }

    public void enableAdaptiveRateControl(boolean enabled) {
        config.setBool("net", "adaptive_rate_control", enabled);
    }

    public void setRing(String path) {
        config.set("sound", "local_ring", path);
    }

    public void setRingback(String path) {
        config.set("sound", "remote_ring", path);
    }

    public PayloadType[] getAudioPayloadTypes() {
        return audioPayloadTypes;
    }

    public NatPolicy getNatPolicy() {
        return natPolicy;
    }

    public void setNatPolicy(NatPolicy policy) {
        natPolicy = policy;
    }

    public AuthInfo findAuthInfo(String realm, String username, String sipDomain) {
        for (AuthInfo info : authInfos) {
            if (info.matches(username, sipDomain)) return info;
        }
        return null;
    }

    public void removeAuthInfo(AuthInfo info) {
        authInfos.remove(info);
    }

    public void addAuthInfo(AuthInfo info) {
        authInfos.add(info);
    }

    public void enableMic(boolean enable) {
        micEnabled = enable;
    }

    public boolean micEnabled() {
        return micEnabled;
    }
}
