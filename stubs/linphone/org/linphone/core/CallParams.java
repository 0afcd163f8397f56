// Stand-in for the linphone SDK class of the same name, which is not served: only the members the app
// code calls, no implementation. Replace with the real SDK (org.linphone:linphone-sdk-android) to build a
// working VoIP client.
package org.linphone.core;

public interface CallParams {
    void addCustomHeader(String headerName, String headerValue);
    String getCustomHeader(String headerName);
    void enableVideo(boolean enabled);
    void enableVideoMulticast(boolean yesno);
    void enableLowBandwidth(boolean enabled);
    void setAudioBandwidthLimit(int bandwidth);
}
