package com.altero.pugpigbolt.net.analytics;

import java.util.Map;

/**
 * Names shared by the analytics providers. A dimension key may carry a slot suffix
 * ("pugpigURL#12"); keys are compared by the name without it.
 */
public class Analytics {
    public enum Cost { Free, Paid }

    public static class Dimension {
        /** The key without its slot suffix. */
        public static String stringDimensionFor(String key) {
            int slot = key.lastIndexOf('#');
            return slot < 0 ? key : key.substring(0, slot);
        }

        public static boolean equals(String key, String name) {
            return key != null && name != null && stringDimensionFor(key).equals(stringDimensionFor(name));
        }

        /** The value whose key names the dimension, or null. */
        public static String stringValue(String name, Map<String, String> dimensions) {
            if (dimensions == null) return null;
            for (Map.Entry<String, String> entry : dimensions.entrySet()) {
                if (equals(entry.getKey(), name)) return entry.getValue();
            }
            return null;
        }
    }

    public static class UserDimension {
        public static final String USER_ID = "http://schema.pugpig.com/user/user_id";

        public static String userID(Map<String, String> dimensions) {
            return stringValue(USER_ID, dimensions);
        }

        public static String stringValue(String name, Map<String, String> dimensions) {
            return Dimension.stringValue(name, dimensions);
        }
    }
}
