/*
 * Holds one static map from Google API status strings to integer codes 2001 to 2006, filled once
 * when the class is initialised. The static getter and the Accessor instance both return that same
 * map object, and a status string that is not in the map gives null from a lookup.
 */
package unnamed;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** Maps status strings of Google API responses to the app's error codes. */
final public class GoogleStatusCodes<T> {

    /**
     * Built through the marker constructor, which ignores its argument and calls the no-argument
     * one.
     */
    public final static Accessor accessor = new Accessor(null);

    public final static HashMap<String, Integer> getStatusCodes() {
        return statusCodes;
    }


    public final static HashMap<String, Integer> statusCodes = new HashMap<>();


    static {
        statusCodes.put("ZERO_RESULTS", 2001);
        statusCodes.put("OVER_QUERY_LIMIT", 2002);
        statusCodes.put("REQUEST_DENIED", 2003);
        statusCodes.put("INVALID_REQUEST", 2004);
        statusCodes.put("UNKNOWN_ERROR", 2005);
        statusCodes.put("USAGE_LIMIT_EXCEEDED", 2006);


    }

    /**
     * Accessor
     */
    public final static class Accessor {

        public Accessor() {
        }

        public final HashMap<String, Integer> getStatusCodes() {
            return GoogleStatusCodes.getStatusCodes();
        }

        public Accessor(DefaultConstructorMarker marker) {
            this();
        }
    }
}
