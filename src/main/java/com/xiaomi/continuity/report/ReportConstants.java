/*
 * Shared constants for the reporting SDK: the log tag prefix, the report name handed to
 * LyraReporter, the worker message codes, the Bundle keys for those messages, and the event ids
 * and extra-map keys for callers.
 */
package com.xiaomi.continuity.report;

public class ReportConstants {
    public static final String LOG_TAG_PREFIX = "lyra-report-sdk-";
    public static final boolean DEBUG = false;

    //传输使用的事件名称
    public static final String REPORT_NAME = "xiaomiLyraReport";

    //sdk 通用上报方式定义
    public static final int MSG_STORE = 0;
    /**
     * These are the Message.what codes the reporter's worker thread switches on: MSG_STORE saves a
     * start record, MSG_DEAL finishes and reports one, and MSG_TIMEOUT runs the periodic expiry
     * sweep.
     */
    public static final int MSG_DEAL = 1;
    public static final int MSG_TIMEOUT = 2;

    /**
     * Bundle keys inside worker messages: the event name, the key returned by storeTrack, and the
     * Parcelable StoredInfo.
     */
    public static final String KEY_EVENT_NAME = "eventName";
    public static final String KEY_DURATION_REPORT_KEY = "duration_report_key";
    public static final String KEY_STORE_INFO = "store_info";

    //灵稀数据上报相关：事件 id
    public static final String EVENT_NET_BUS_INFO = "lyraWeltaRaInfo";
    public static final String EVENT_BT_CONNECT_INFO = "lyraBTConnectInfo";
    public static final String EVENT_WIFI_CONNECT_INFO = "lyraWifiConnectInfo";
    public static final String EVENT_MIX_CHANNEL_INFO = "lyraMixChannelInfo";
    //灵稀数据上报相关：附加 map 使用 key
    public static final String KEY_IS_DAU_EVENTS = "isDauEvents";
    public static final String KEY_APP_NAME = "appName";
    public static final String KEY_SDK_VER = "lyraSdkVer";
    public static final String KEY_SERVICE_NAME = "serviceName";
    public static final String KEY_MEDIUM_TYPE = "mediumType";

}
