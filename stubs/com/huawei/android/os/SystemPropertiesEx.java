/*
 * Stand-in for the device's system property service (com.huawei.android.os.SystemPropertiesEx):
 * a property store in this process. The device's values are set by whoever plays the device.
 */
package com.huawei.android.os;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SystemPropertiesEx {
    private static final Map<String, String> PROPERTIES = new ConcurrentHashMap<>();

    private SystemPropertiesEx() {
    }

    public static String get(String key, String def) {
        return PROPERTIES.getOrDefault(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = PROPERTIES.get(key);
        if ("true".equals(value) || "1".equals(value)) {
            return true;
        }
        if ("false".equals(value) || "0".equals(value)) {
            return false;
        }
        return def;
    }

    public static int getInt(String key, int def) {
        try {
            return Integer.parseInt(PROPERTIES.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void set(String key, String value) {
        if (value == null) {
            PROPERTIES.remove(key);
        } else {
            PROPERTIES.put(key, value);
        }
    }
}
