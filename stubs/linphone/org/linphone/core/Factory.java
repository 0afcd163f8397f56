// Stand-in for the linphone SDK (org.linphone:linphone-sdk-android), which is not served: only the members the app
// code calls. A plain stand-in with no SIP stack, no network and no audio: Core keeps its state in memory and runs
// calls through their states (see Core). Replace with the real SDK for working VoIP calls.
package org.linphone.core;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The SDK's entry point: one factory making cores, addresses, auth infos and configs. */
public class Factory {
    private static final Factory INSTANCE = new Factory();

    private final LoggingService loggingService = new LoggingService();
    private String logCollectionPath;

    public static Factory instance() {
        return INSTANCE;
    }

    public LoggingService getLoggingService() {
        return loggingService;
    }

    public void setLogCollectionPath(String path) {
        logCollectionPath = path;
    }

    public void setDebugMode(boolean enable, String tag) {
    }

    public void enableLogCollection(LogCollectionState state) {
    }

    /** A core configured by the factory file, then the user's (which wins). */
    public Core createCore(String configPath, String factoryConfigPath, android.content.Context context) {
        Config config = createConfig(factoryConfigPath);
        config.readRc(read(configPath));
        return new Core(config);
    }

    public Address createAddress(String addr) {
        return Address.parse(addr);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username, userid, passwd, ha1, realm, domain);
    }

    public Config createConfig(String path) {
        return createConfigFromString(read(path));
    }

    public Config createConfigFromString(String data) {
        Config config = new Config();
        config.readRc(data);
        return config;
    }

    private static String read(String path) {
        try {
            return path != null && new File(path).exists() ? new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
