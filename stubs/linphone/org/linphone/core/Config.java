// Stand-in for the linphone SDK (org.linphone:linphone-sdk-android), which is not served: only the members the app
// code calls. A plain stand-in with no SIP stack, no network and no audio: Core keeps its state in memory and runs
// calls through their states (see Core). Replace with the real SDK for working VoIP calls.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Settings by section and key, read from linphonerc text ([section] key=value) or an XML config file. */
public class Config {
    private static final Pattern XML_SECTION = Pattern.compile("<section name=\"([^\"]*)\">(.*?)</section>", Pattern.DOTALL);
    private static final Pattern XML_ENTRY = Pattern.compile("<entry name=\"([^\"]*)\"[^>]*>([^<]*)</entry>");

    private final Map<String, String> values = new HashMap<>();

    void readRc(String text) {
        String section = "";
        for (String line : text.split("\\r?\\n")) {
            line = line.trim();
            if (line.startsWith("[") && line.endsWith("]")) section = line.substring(1, line.length() - 1);
            else if (line.contains("=") && !line.startsWith("#")) set(section, line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
        }
    }

    void readXml(String text) {
        Matcher section = XML_SECTION.matcher(text);
        while (section.find()) {
            Matcher entry = XML_ENTRY.matcher(section.group(2));
            while (entry.find()) set(section.group(1), entry.group(1), entry.group(2));
        }
    }

    void set(String section, String key, String value) {
        values.put(section + "/" + key, value);
    }

    public String getString(String section, String key, String defaultString) {
        String value = values.get(section + "/" + key);
        return value != null ? value : defaultString;
    }

    public void setBool(String section, String key, boolean value) {
        set(section, key, value ? "1" : "0");
    }

    public void setInt(String section, String key, int value) {
        set(section, key, String.valueOf(value));
    }
}
