// Stand-in for the linphone SDK class of the same name, which is not served: only the members the app
// code calls, no implementation. Replace with the real SDK (org.linphone:linphone-sdk-android) to build a
// working VoIP client.
package org.linphone.core.tools;
import org.linphone.core.Core;

public final class H264Helper {
    public static final String MODE_AUTO = "Auto";

    private H264Helper() {
    }

    public static void setH264Mode(String mode, Core core) {
    }
}
