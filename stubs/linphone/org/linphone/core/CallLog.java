// Stand-in for the linphone SDK (org.linphone:linphone-sdk-android), which is not served: only the members the app
// code calls. A plain stand-in with no SIP stack, no network and no audio: Core keeps its state in memory and runs
// calls through their states (see Core). Replace with the real SDK for working VoIP calls.
package org.linphone.core;

/** A call's log entry: its id and, for an incoming call the other side gave up, Missed. */
public class CallLog {
    private final String callId;
    private Call.Status status;

    CallLog(String callId) {
        this.callId = callId;
    }

    void setStatus(Call.Status status) {
        this.status = status;
    }

    public String getCallId() {
        return callId;
    }

    public Call.Status getStatus() {
        return status;
    }
}
