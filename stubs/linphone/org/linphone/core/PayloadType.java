// Stand-in for the linphone SDK (org.linphone:linphone-sdk-android), which is not served: only the members the app
// code calls. A plain stand-in with no SIP stack, no network and no audio: Core keeps its state in memory and runs
// calls through their states (see Core). Replace with the real SDK for working VoIP calls.
package org.linphone.core;

/** An audio codec the core offers, on or off. */
public class PayloadType {
    private final String mimeType;
    private boolean enabled = true;

    PayloadType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int enable(boolean enabled) {
        this.enabled = enabled;
        return 0;
    }
}
