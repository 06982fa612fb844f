/*
 * Holds 25 public string constants that serve as option names for a channel. Every value is
 * "CHANNEL_OPTIONAL_" followed by the field name without its "OPT_" prefix, so OPT_USE_CELLULAR
 * holds "CHANNEL_OPTIONAL_USE_CELLULAR". The class has no methods or state and only supplies these
 * names to other code.
 */
package app.channel;

public class ChannelOptions {
    /**
     * These are compile-time constants, so Java inlines each value into the classes that use it,
     * and those classes must be recompiled when a value changes. Each value must also stay
     * distinct, because two fields holding the same string could not be told apart once inlined.
     */
    public static final String OPT_NETWORK_CARD = "CHANNEL_OPTIONAL_NETWORK_CARD";
    public static final String OPT_TRANS_MODE = "CHANNEL_OPTIONAL_TRANS_MODE";
    public static final String OPT_TRUST_MODE = "CHANNEL_OPTIONAL_TRUST_MODE";
    public static final String OPT_P2P_NOA_MODE = "CHANNEL_OPTIONAL_P2P_NOA_MODE";
    public static final String OPT_P2P_ROLE = "CHANNEL_OPTIONAL_P2P_ROLE";
    public static final String OPT_P2P_NOA_SUPPORT = "CHANNEL_OPTIONAL_P2P_NOA_SUPPORT";
    public static final String OPT_P2P_BEACON_INTERVAL = "CHANNEL_OPTIONAL_P2P_BEACON_INTERVAL";
    public static final String OPT_PREFER_SHARED_MEMORY = "CHANNEL_OPTIONAL_PREFER_SHARED_MEMORY";
    public static final String OPT_CHANNEL_IGNORE_REPORT = "CHANNEL_OPTIONAL_CHANNEL_IGNORE_REPORT";
    public static final String OPT_P2P_LOCK_STATUS = "CHANNEL_OPTIONAL_P2P_LOCK_STATUS";
    public static final String OPT_BIZ_PROF_SCENARIO = "CHANNEL_OPTIONAL_BIZ_PROF_SCENARIO";
    public static final String OPT_BIZ_CONNECTION_TYPE = "CHANNEL_OPTIONAL_BIZ_CONNECTION_TYPE";
    /**
     * Latency names come as a MAX/NORMAL pair and bandwidth names as a MIN/NORMAL pair. The
     * bandwidth LEVEL name is declared separately further down.
     */
    public static final String OPT_BIZ_PROF_LATENCY_MAX = "CHANNEL_OPTIONAL_BIZ_PROF_LATENCY_MAX";
    public static final String OPT_BIZ_PROF_LATENCY_NORMAL = "CHANNEL_OPTIONAL_BIZ_PROF_LATENCY_NORMAL";
    public static final String OPT_BIZ_PROF_BANDWIDTH_MIN = "CHANNEL_OPTIONAL_BIZ_PROF_BANDWIDTH_MIN";
    public static final String OPT_BIZ_PROF_BANDWIDTH_NORMAL = "CHANNEL_OPTIONAL_BIZ_PROF_BANDWIDTH_NORMAL";
    public static final String OPT_USE_REMOTE = "CHANNEL_OPTIONAL_USE_REMOTE";
    public static final String OPT_USE_CELLULAR = "CHANNEL_OPTIONAL_USE_CELLULAR";
    public static final String OPT_EXCLUSIVE_CONNECTION = "CHANNEL_OPTIONAL_EXCLUSIVE_CONNECTION";
    public static final String OPT_LINK_CAPABILITY_FLAGS = "CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS";
    public static final String OPT_TCP_TUNNEL_PROFILE = "CHANNEL_OPTIONAL_TCP_TUNNEL_PROFILE";
    public static final String OPT_BIZ_FORBIDDEN_CREATE_BT_APPLE = "CHANNEL_OPTIONAL_BIZ_FORBIDDEN_CREATE_BT_APPLE";
    public static final String OPT_BIZ_PROF_BANDWIDTH_LEVEL = "CHANNEL_OPTIONAL_BIZ_PROF_BANDWIDTH_LEVEL";
    public static final String OPT_BIZ_ALLOW_MEDIUM_TYPES = "CHANNEL_OPTIONAL_BIZ_ALLOW_MEDIUM_TYPES";
    public static final String OPT_BIZ_FORBIDDEN_MEDIUM_TYPES = "CHANNEL_OPTIONAL_BIZ_FORBIDDEN_MEDIUM_TYPES";
}
