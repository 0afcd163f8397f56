// Stand-in for the linphone SDK class of the same name, which is not served: only the members the app
// code calls, no implementation. Replace with the real SDK (org.linphone:linphone-sdk-android) to build a
// working VoIP client.
package org.linphone.core;

public interface Call {
    enum State { IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected, StreamsRunning, Error, End, IncomingEarlyMedia, Released }
    enum Dir { Outgoing, Incoming }
    enum Status { Missed }

    State getState();
    Dir getDir();
    Reason getReason();
    int getDuration();
    CallParams getParams();
    CallLog getCallLog();
    Address getRemoteAddress();
    int terminate();
    int acceptWithParams(CallParams params);
    int decline(Reason reason);
}
