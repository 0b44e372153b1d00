/*
 * Stand-in for the device maker's android.os.SemSystemProperties, which android-all lacks: it
 * reads and writes the framework's system properties.
 */
package android.os;

public class SemSystemProperties {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }

    public static void set(String key, String value) {
        SystemProperties.set(key, value);
    }
}
