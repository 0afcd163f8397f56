// Stand-in for the linphone SDK (org.linphone:linphone-sdk-android), which is not served: only the members the app
// code calls. A plain stand-in with no SIP stack, no network and no audio: Core keeps its state in memory and runs
// calls through their states (see Core). Replace with the real SDK for working VoIP calls.
package org.linphone.core;

import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

/** One call: its direction, the other side, its parameters and log; its states are reported by Core.iterate. */
public class Call {
    public enum State { IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning, Error, End, IncomingEarlyMedia, Released }
    public enum Dir { Outgoing, Incoming }
    public enum Status { Missed }

    private final Core core;
    private final Dir dir;
    private final Address remoteAddress;
    private final CallParams params;
    private final CallLog callLog;
    /** The states the core reports on its next iterations. */
    private final Deque<State> next = new ArrayDeque<>();
    private State state;
    private Reason reason;
    private boolean answered;
    private long connectedAt;

    Call(Core core, Dir dir, Address remoteAddress, CallParams params, String callId) {
        this.core = core;
        this.dir = dir;
        this.remoteAddress = remoteAddress;
        this.params = params;
        this.callLog = new CallLog(callId);
    }

    void then(State... states) {
        next.addAll(Arrays.asList(states));
    }

    /** The next state, now the call's; null when nothing changes. */
    State advance() {
        State s = next.poll();
        if (s == null) return null;
        state = s;
        if (s == State.Connected) connectedAt = SystemClock.elapsedRealtime();
        return s;
    }

    boolean isAnswered() {
        return answered;
    }

    boolean isEnding() {
        return next.contains(State.End) || next.contains(State.Released) || state == State.End || state == State.Released || state == State.Error;
    }

    /** Ends the call (End, then Released); an incoming call the other side gave up before it was answered is missed. */
    void end(boolean byOtherSide) {
        if (isEnding()) return;
        next.clear();
        if (byOtherSide && dir == Dir.Incoming && !answered) callLog.setStatus(Status.Missed);
        then(State.End, State.Released);
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return dir;
    }

    public Reason getReason() {
        return reason;
    }

    /** Seconds since the call connected. */
    public int getDuration() {
        return connectedAt == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - connectedAt) / 1000);
    }

    public CallParams getParams() {
        return params;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public int terminate() {
        end(false);
        return 0;
    }

    public int acceptWithParams(CallParams params) {
        if (dir != Dir.Incoming || answered || isEnding()) return -1;
        answered = true;
        then(State.Connected, State.StreamsRunning);
        return 0;
    }

    public int decline(Reason reason) {
        if (dir != Dir.Incoming || answered) return -1;
        this.reason = reason;
        end(false);
        return 0;
    }
}
