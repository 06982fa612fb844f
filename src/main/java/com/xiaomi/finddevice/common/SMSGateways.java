/*
 * Maps operator regex patterns to lists of SMS gateway strings, with the reserved key "default" as
 * the fallback. A map is built from one default gateway, from one pattern and gateway, or from a
 * JSON object of string arrays, and toJSON writes back that same shape. selectGateway finds the
 * first non-default pattern that matches the whole operator string. If none matches it uses the
 * default list. It then picks one entry from the list by the elapsed-time clock.
 */
package com.xiaomi.finddevice.common;

import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.finddevice.common.util.JSONUtil;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import miui.cloud.common.XLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSGateways {

    /**
     * Filled only in the constructors. The TreeMap keeps keys sorted, so patterns are tried in
     * lexical order, for example "460.*" before "46000".
     */
    private final Map<String, String[]> mGateways;

    public SMSGateways(String defGateway) {
        if (TextUtils.isEmpty(defGateway)) {
            throw new IllegalArgumentException("Empty defGateway. ");
        }

        mGateways = new TreeMap<String, String[]>();
        mGateways.put("default", new String[]{defGateway});
    }

    /**
     * This map has no "default" entry, so an operator that does not match gets null from
     * selectGateway.
     */
    public SMSGateways(String operatorPattern, String gateway) {
        if (TextUtils.isEmpty(operatorPattern)) {
            throw new IllegalArgumentException("Empty operatorPattern. ");
        }

        if (TextUtils.isEmpty(gateway)) {
            throw new IllegalArgumentException("Empty gateway. ");
        }

        mGateways = new TreeMap<String, String[]>();
        mGateways.put(operatorPattern, new String[]{gateway});
    }

    /**
     * A null key, a missing or non-array value, or an empty string in a list is rejected. An empty
     * array is accepted and later makes selectGateway return null.
     */
    public SMSGateways(JSONObject json) throws JSONException {
        mGateways = new TreeMap<String, String[]>();
        for (String key : JSONUtil.makeIterableKeySet(json)) {
            if (key == null) {
                throw new JSONException("null key here. ");
            }

            String[] gw = JSONUtil.getStringArray(json, key, null);
            if (gw == null) {
                throw new JSONException(String.format("Bad string array @ key %s. ", key));
            }

            for (String g : gw) {
                if (TextUtils.isEmpty(g)) {
                    throw new JSONException(String.format("Empty string in array @ key %s. ", key));
                }
            }

            mGateways.put(key, gw);
        }
    }

    public synchronized JSONObject toJSON() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String[]> entry : mGateways.entrySet()) {
            JSONUtil.putStringArray(json, entry.getKey(), entry.getValue());
        }

        return json;
    }

    public synchronized String selectGateway(String operator) {
        if (operator == null) {
            throw new IllegalArgumentException("operator can not be null.");
        }

        String[] availableGWList = getAvailableGatewayLocked(operator);
        if (availableGWList == null) {
            XLogger.log("No available gateway. ");
            return null;
        }

        if (availableGWList.length == 0) {
            XLogger.log("Empty available gateway list. ");
            return null;
        }

        // Example: with 3 gateways and a clock of 1000000007 ns, 1000000007 % 3 is 2, so the third
        // gateway is chosen.
        return availableGWList[(int) (SystemClock.elapsedRealtimeNanos() % availableGWList.length)];
    }

    /**
     * A matched pattern returns a copy of its list, but the default list is returned as the stored
     * array itself. Returns null when nothing matches and there is no default.
     */
    private String[] getAvailableGatewayLocked(String operator) {
        for (Map.Entry<String, String[]> entry : mGateways.entrySet()) {
            String operatorPattern = entry.getKey();
            String[] gateways = entry.getValue();
            if (operatorPattern.equals("default")) {
                continue;
            }

            try {
                // matches needs the whole string, so the pattern "460" does not match "46001".
                // Each pattern is compiled again on every call. A malformed pattern is logged and
                // skipped.
                if (Pattern.compile(operatorPattern).matcher(operator).matches()) {
                    return gateways.clone();
                }
            } catch (PatternSyntaxException e) {
                XLogger.loge(String.format("Bad operator pattern: %s. ", operatorPattern));
            }
        }

        return mGateways.get("default");
    }

    @Override
    public synchronized String toString() {
        return toJSON().toString();
    }
}
