// Stand-in for the linphone SDK class of the same name, which is not served: only the members the app
// code calls, no implementation. Replace with the real SDK (org.linphone:linphone-sdk-android) to build a
// working VoIP client.
package org.linphone.core;

public interface Config {
    String getString(String section, String key, String defaultString);
    void setBool(String section, String key, boolean value);
    void setInt(String section, String key, int value);
}
