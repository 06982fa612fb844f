/*
 * Carries a channel's scenario name, latency and bandwidth limits, link capability flags and
 * connection type, and moves them into and out of an options Bundle under fixed string keys.
 * fromBundle, and the fromClientOptions and fromServerOptions wrappers around it, rebuild a
 * profile from a Bundle. attachTo writes one into a Bundle, and attachToClient and attachToServer
 * call it only when a scenario is set. setBandwidth and setLatency return the instance so they can
 * be chained before the profile is attached.
 */
package com.xiaomi.continuity.channel;

import android.os.Bundle;

import com.xiaomi.continuity.weltara.utils.Log;

import androidx.annotation.NonNull;

public class BusinessProfile {

    public static final String TAG = "BusinessProfile";

    /**
     * Link choice for the channel; the int code is what is stored in the Bundle, not the enum
     * name.
     */
    public enum ConnectionType {
        DEFAULT(0),
        P2P_PREFER(1),
        P2P_ONLY(2),
        WLAN_PREFER(3),
        WLAN_ONLY(4);

        public final int code;
        ConnectionType(int code) {
            this.code = code;
        }
        /**
         * Linear scan over all values; an unmatched code such as 7 or -1 falls back to DEFAULT
         * instead of throwing.
         */
        public static ConnectionType fromCode(int code) {
            for (ConnectionType type : ConnectionType.values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return ConnectionType.DEFAULT;
        }
        public int getCode() {
            return code;
        }
    }

    public String scenario;
    /**
     * Written to a Bundle only when positive, and fromBundle never reads it back, so a profile
     * rebuilt from a Bundle always has 0 here.
     */
    public int linkCapabilityFlags = 0;

    /**
     * All four limits default to 0, both here and when fromBundle finds no key for them.
     */
    public int latencyMax = 0;
    public int latencyNormal = 0;
    public int bandwidthMin = 0;
    public int bandwidthNormal = 0;
    public ConnectionType connectionType = ConnectionType.DEFAULT;


    @NonNull
    public static BusinessProfile fromBundle(@NonNull Bundle bundle) {
        // A missing scenario becomes "" rather than null; attachToClient and attachToServer later
        // treat that as no scenario and skip attaching.
        String scenario = bundle.getString("CHANNEL_OPTIONAL_BIZ_PROF_SCENARIO", "");
        BusinessProfile businessProfile = new BusinessProfile(scenario);
        businessProfile.latencyMax = bundle.getInt("CHANNEL_OPTIONAL_BIZ_PROF_LATENCY_MAX", 0);
        businessProfile.latencyNormal = bundle.getInt("CHANNEL_OPTIONAL_BIZ_PROF_LATENCY_NORMAL", 0);
        businessProfile.bandwidthMin = bundle.getInt("CHANNEL_OPTIONAL_BIZ_PROF_BANDWIDTH_MIN", 0);
        businessProfile.bandwidthNormal = bundle.getInt("CHANNEL_OPTIONAL_BIZ_PROF_BANDWIDTH_NORMAL", 0);
        // A missing key yields DEFAULT's code 0, and an unknown stored code also maps to DEFAULT
        // through fromCode.
        businessProfile.connectionType = ConnectionType.fromCode(bundle.getInt("CHANNEL_OPTIONAL_BIZ_CONNECTION_TYPE", ConnectionType.DEFAULT.getCode()));
        return businessProfile;
    }
    @NonNull
    public static BusinessProfile fromClientOptions(@NonNull ClientChannelOptionsV2 cb) {
        return fromBundle(cb.getOptionalValues());
    }

    @NonNull
    public static BusinessProfile fromServerOptions(@NonNull ServerChannelOptionsV2 cb) {
        return fromBundle(cb.getOptionalValues());
    }
    @NonNull
    public static String describe(String indent, @NonNull Bundle bundle) {
        if (bundle.isEmpty()) {
            return "OptionalValues is empty";
        }
        String scenario = bundle.getString("CHANNEL_OPTIONAL_BIZ_PROF_SCENARIO", "");
        return new StringBuilder(64).append(indent)
                .append(" scenario=").append(scenario)
                .toString();

    }

    /**
     * Returns the raw int without going through fromCode, so an unknown stored code comes back
     * unchanged.
     */
    public static int getConnectionType(@NonNull Bundle options) {
        return options.getInt("CHANNEL_OPTIONAL_BIZ_CONNECTION_TYPE", ConnectionType.DEFAULT.getCode());
    }

    /**
     * Puts every profile key unconditionally, replacing earlier values; from only labels the log
     * line.
     */
    public void attachTo(@NonNull Bundle bundle, String from) {
        Log.i(TAG, "attachTo scenario: " + scenario + ", linkChoice:" + connectionType + " @:" + from);
        bundle.putString("CHANNEL_OPTIONAL_BIZ_PROF_SCENARIO", scenario);
        bundle.putInt("CHANNEL_OPTIONAL_BIZ_PROF_LATENCY_MAX", latencyMax);
        bundle.putInt("CHANNEL_OPTIONAL_BIZ_PROF_LATENCY_NORMAL", latencyNormal);
        bundle.putInt("CHANNEL_OPTIONAL_BIZ_PROF_BANDWIDTH_MIN", bandwidthMin);
        bundle.putInt("CHANNEL_OPTIONAL_BIZ_PROF_BANDWIDTH_NORMAL", bandwidthNormal);
        bundle.putInt("CHANNEL_OPTIONAL_BIZ_CONNECTION_TYPE", connectionType.getCode());
        // Zero or negative flags write nothing, so any flags already in the bundle stay as they
        // were.
        if (linkCapabilityFlags > 0) {
            bundle.putInt("CHANNEL_OPTIONAL_LINK_CAPABILITY_FLAGS", linkCapabilityFlags);
        }
    }

    public void attachToClient(@NonNull ClientChannelOptionsV2 cb) {
        // A null or empty scenario is refused with an error log; attachToServer applies the same
        // check but returns silently.
        if (scenario == null || scenario.isEmpty()) {
            Log.e(TAG, "attachTo option fail as no scenario");
            return;
        }
        attachTo(cb.getOptionalValues(), "createChannel");
    }

    public void attachToServer(@NonNull ServerChannelOptionsV2 cb) {
        if (scenario == null || scenario.isEmpty()) {
            return;
        }
        attachTo(cb.getOptionalValues(), "registerChannelListener");
    }

    public BusinessProfile(@NonNull String scenario) {
        this.scenario = scenario;
    }

    public int getBandwidthMin() {
        return bandwidthMin;
    }

    public int getBandwidthNormal() {
        return bandwidthNormal;
    }

    public int getLatencyMax() {
        return latencyMax;
    }

    public int getLatencyNormal() {
        return latencyNormal;
    }

    @NonNull
    public BusinessProfile setBandwidth(int bandwidthNormal, int bandwidthMin) {
        this.bandwidthNormal = bandwidthNormal;
        this.bandwidthMin = bandwidthMin;
        return this;
    }
    @NonNull
    public BusinessProfile setLatency(int normal, int max) {
        this.latencyNormal = normal;
        this.latencyMax = max;
        return this;
    }

    public void setLinkCapabilityFlags(int capabilityFlags) {
        this.linkCapabilityFlags = capabilityFlags;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append(getClass().getSimpleName());
        sb.append("@");
        sb.append(Integer.toHexString(hashCode()));
        sb.append(" scenario:");
        sb.append(scenario);
        // Latency and bandwidth are printed only when latencyNormal is positive, e.g. " scenario:x
        // latency(10 20) bandwidth:5 3)"; a profile with only bandwidth set prints just the
        // scenario.
        if (latencyNormal > 0) {
            sb.append(" latency(");
            sb.append(latencyNormal);
            sb.append(" ");
            sb.append(latencyMax);
            sb.append(") bandwidth:");
            sb.append(bandwidthNormal);
            sb.append(" ");
            sb.append(bandwidthMin);
            sb.append(")");
        }
        return sb.toString();
    }
}
