// Stand-in for the linphone SDK class of the same name, which is not served: only the members the app
// code calls, no implementation. Replace with the real SDK (org.linphone:linphone-sdk-android) to build a
// working VoIP client.
package org.linphone.core.tools;
public final class Log {
    private Log() {
    }

    public static void e(Object... objects) {
        android.util.Log.e("linphone", java.util.Arrays.toString(objects));
    }

    public static void i(Object... objects) {
        android.util.Log.i("linphone", java.util.Arrays.toString(objects));
    }
}
