/*
 * Result codes returned by SdkCommonReporter's dealTrack and track, each pairing an int code with
 * a readable description.
 */
package com.xiaomi.continuity.report;

public enum ReportResultCode {

    NORMAL("normal", 0),
    EVENT_NAME_ERROR("event name error", 1),
    MAP_ERROR("map error", 2),
    REPORTER_INIT_ERROR("report init error", 3),
    DURATION_REPORT_KEY_INIT_ERROR("duration report key error", 4);

    public String description;
    public int code;

    ReportResultCode(String des, int code) {
        this.description = des;
        this.code = code;
    }

    public static ReportResultCode[] getAll() {
        return new ReportResultCode[]{NORMAL, EVENT_NAME_ERROR, MAP_ERROR, REPORTER_INIT_ERROR, DURATION_REPORT_KEY_INIT_ERROR};
    }

    public static String descriptionOf(int code) {
        // Indexing values() by code works only because each code equals its declaration position
        // from 0 to 4; code 2 gives values()[2], MAP_ERROR, "map error", and any code outside 0..4
        // gives null.
        if (code < NORMAL.code || code > DURATION_REPORT_KEY_INIT_ERROR.code) {
            return null;
        }

        return values()[code].getDescription();
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }
}
