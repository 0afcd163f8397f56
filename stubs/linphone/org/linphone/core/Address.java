// Stand-in for the linphone SDK (org.linphone:linphone-sdk-android), which is not served: only the members the app
// code calls. A plain stand-in with no SIP stack, no network and no audio: Core keeps its state in memory and runs
// calls through their states (see Core). Replace with the real SDK for working VoIP calls.
package org.linphone.core;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A SIP address: "Name" <sip:user@domain;transport=udp>, the user optional. */
public class Address {
    private static final Pattern SIP = Pattern.compile("\\s*(?:\"([^\"]*)\"\\s*)?<?sips?:(?:([^@>;]+)@)?([^>;]+)(?:;transport=(\\w+))?>?\\s*");

    private final String displayName;
    private final String username;
    private final String domain;
    private TransportType transport;

    private Address(String displayName, String username, String domain, TransportType transport) {
        this.displayName = displayName;
        this.username = username;
        this.domain = domain;
        this.transport = transport;
    }

    /** The address in text, or null when it is none. */
    static Address parse(String text) {
        Matcher m = SIP.matcher(text == null ? "" : text);
        if (!m.matches()) return null;
        TransportType transport = null;
        for (TransportType t : TransportType.values()) {
            if (t.name().equalsIgnoreCase(m.group(4))) transport = t;
        }
        return new Address(m.group(1), m.group(2), m.group(3), transport);
    }

    String getUsername() {
        return username;
    }

    String getDomain() {
        return domain;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int setTransport(TransportType transport) {
        this.transport = transport;
        return 0;
    }

    public String asString() {
        String uri = "sip:" + (username != null ? username + "@" : "") + domain
                + (transport != null ? ";transport=" + transport.name().toLowerCase(Locale.US) : "");
        return displayName != null ? "\"" + displayName + "\" <" + uri + ">" : uri;
    }
}
