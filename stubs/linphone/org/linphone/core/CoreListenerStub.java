// Stand-in for the linphone SDK class of the same name, which is not served: only the members the app
// code calls, no implementation. Replace with the real SDK (org.linphone:linphone-sdk-android) to build a
// working VoIP client.
package org.linphone.core;

public class CoreListenerStub {
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }

    public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {
    }

    public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState state, String message) {
    }
}
