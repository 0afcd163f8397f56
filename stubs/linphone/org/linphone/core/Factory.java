// Stand-in for the linphone SDK class of the same name, which is not served: only the members the app
// code calls, no implementation. Replace with the real SDK (org.linphone:linphone-sdk-android) to build a
// working VoIP client.
package org.linphone.core;

public abstract class Factory {
    /** The stand-in has no SDK behind it, so there is no factory to hand out. */
    public static Factory instance() {
        throw new UnsupportedOperationException("linphone SDK stand-in: not served");
    }

    public abstract LoggingService getLoggingService();
    public abstract void setLogCollectionPath(String path);
    public abstract void setDebugMode(boolean enable, String tag);
    public abstract void enableLogCollection(LogCollectionState state);
    public abstract Core createCore(String configPath, String factoryConfigPath, android.content.Context context);
    public abstract Address createAddress(String addr);
    public abstract AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain);
    public abstract Config createConfig(String path);
    public abstract Config createConfigFromString(String data);
}
