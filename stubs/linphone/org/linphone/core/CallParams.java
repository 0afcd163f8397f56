// Stand-in for the linphone SDK (org.linphone:linphone-sdk-android), which is not served: only the members the app
// code calls. A plain stand-in with no SIP stack, no network and no audio: Core keeps its state in memory and runs
// calls through their states (see Core). Replace with the real SDK for working VoIP calls.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

/** A call's parameters: its custom SIP headers (kept) and media choices (no media here). */
public class CallParams {
    private final Map<String, String> headers = new HashMap<>();
    private boolean video;
    private boolean videoMulticast;
    private boolean lowBandwidth;
    private int audioBandwidthLimit;

    CallParams(CallParams from) {
        if (from != null) headers.putAll(from.headers);
    }

    public void addCustomHeader(String headerName, String headerValue) {
        headers.put(headerName, headerValue);
    }

    public String getCustomHeader(String headerName) {
        return headers.get(headerName);
    }

    public void enableVideo(boolean enabled) {
        video = enabled;
    }

    public void enableVideoMulticast(boolean yesno) {
        videoMulticast = yesno;
    }

    public void enableLowBandwidth(boolean enabled) {
        lowBandwidth = enabled;
    }

    public void setAudioBandwidthLimit(int bandwidth) {
        audioBandwidthLimit = bandwidth;
    }
}
