/*
 * Source of dynamic common properties; this implementation always returns null.
 */
package com.xiaomi.crashlytics;

import org.json.JSONObject;

public class Crashlytics {
    public static JSONObject getDynamicCommonProperty() {
        return null;
    }
}
