// Stand-in for the linphone SDK (org.linphone:linphone-sdk-android), which is not served: only the members the app
// code calls. A plain stand-in with no SIP stack, no network and no audio: Core keeps its state in memory and runs
// calls through their states (see Core). Replace with the real SDK for working VoIP calls.
package org.linphone.core;

/** How calls would cross NATs: STUN server and user, STUN, TURN and ICE switches (kept; there is no network here). */
public class NatPolicy {
    private String stunServer;
    private String stunServerUsername;
    private boolean stun;
    private boolean turn;
    private boolean ice;

    public String getStunServer() {
        return stunServer;
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public String getStunServerUsername() {
        return stunServerUsername;
    }

    public void setStunServerUsername(String username) {
        stunServerUsername = username;
    }

    public void enableStun(boolean enable) {
        stun = enable;
    }

    public void enableTurn(boolean enable) {
        turn = enable;
    }

    public void enableIce(boolean enable) {
        ice = enable;
    }

    public boolean stunEnabled() {
        return stun;
    }

    public boolean turnEnabled() {
        return turn;
    }

    public boolean iceEnabled() {
        return ice;
    }
}
