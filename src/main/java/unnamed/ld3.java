/*
 * Static helpers that print messages to standard error and read system properties, treating a
 * SecurityException as an absent property.
 */
package unnamed;

public final class ld3 {
    public static final void a(String msg) {
        System.err.println("SLF4J: " + msg);
    }

    public static final void b(String msg, Throwable throwable) {
        System.err.println(msg);
        System.err.println("Reported exception:");
        throwable.printStackTrace();
    }

    public static boolean c(String key) {
        String value = d(key);
        // Only a case-insensitive "true" gives true; a missing or unreadable property gives false.
        return value == null ? false : value.equalsIgnoreCase("true");
    }

    public static String d(String key) {
        if (key == null) {
            throw new IllegalArgumentException("null input");
        }
        try {
            return System.getProperty(key);
        } catch (SecurityException e) {
            return null;
        }
    }
}
