// Stand-in for the linphone SDK (org.linphone:linphone-sdk-android), which is not served: only the members the app
// code calls. A plain stand-in with no SIP stack, no network and no audio: Core keeps its state in memory and runs
// calls through their states (see Core). Replace with the real SDK for working VoIP calls.
package org.linphone.core;

public enum LogLevel {
}
