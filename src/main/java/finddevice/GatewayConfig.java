/*
 * Maps operator regex patterns to lists of gateway URLs and picks one gateway for a given operator
 * string. Entries come from a single default URL, from one pattern-to-URL pair, or from a JSON
 * object whose keys are patterns and whose values are string arrays; the key "default" is the
 * fallback. pickGateway resolves the list through getGatewaysFor, then chooses one element by
 * elapsed real time modulo the list size. The map is filled only in the constructors, and toJson
 * writes it back in the same key-to-array shape that the JSON constructor reads.
 */
package finddevice;

import android.os.SystemClock;
import android.text.TextUtils;

import app.device.common.JsonUtils;

import app.proxy.Logger;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayConfig {

    public static final String DEFAULT_KEY = "default";

    /**
     * A TreeMap, so iteration follows ascending key order, and that order decides which pattern
     * wins when several match.
     */
    public final Map<String, String[]> gateways;

    public GatewayConfig(String defGateway) {
        if (TextUtils.isEmpty(defGateway)) {
            throw new IllegalArgumentException("Empty defGateway. ");
        }
        gateways = new TreeMap<>();
        gateways.put(DEFAULT_KEY, new String[]{defGateway});
    }

    public GatewayConfig(String operatorPattern, String gateway) {
        if (TextUtils.isEmpty(operatorPattern)) {
            throw new IllegalArgumentException("Empty operatorPattern. ");
        }
        if (TextUtils.isEmpty(gateway)) {
            throw new IllegalArgumentException("Empty gateway. ");
        }
        gateways = new TreeMap<>();
        gateways.put(operatorPattern, new String[]{gateway});
    }

    public GatewayConfig(JSONObject object) throws JSONException {
        gateways = new TreeMap<>();
        // Every value must be a non-null array of non-empty strings, or the whole object is
        // rejected with JSONException. An empty array passes here, and pickGateway then returns
        // null for operators that select it.
        for (String key : JsonUtils.keysOf(object)) {
            if (key == null) {
                throw new JSONException("null key here. ");
            }
            String[] value = JsonUtils.optStringArray(object, key, null);
            if (value == null) {
                throw new JSONException(String.format("Bad string array @ key %s. ", key));
            }
            for (String url : value) {
                if (TextUtils.isEmpty(url)) {
                    throw new JSONException(String.format("Empty string in array @ key %s. ", key));
                }
            }
            gateways.put(key, value);
        }
    }

    /**
     * Example: with the keys "460.*", "46000" and "default", operator "46000" matches "460.*"
     * first, because '.' sorts before '0', so that array is returned. Operator "310260" matches
     * neither pattern and gets the default array, or null if there is no default key.
     */
    public final String[] getGatewaysFor(String operator) {
        for (Map.Entry<String, String[]> entry : gateways.entrySet()) {
            String key = entry.getKey();
            String[] value = entry.getValue();
            // The fallback key is never used as a regex; it is consulted only after every pattern
            // has failed.
            if (key.equals(DEFAULT_KEY)) {
                continue;
            }

            try {
                // Patterns are compiled on each call, and matches() requires the whole operator
                // string to match, not just a substring. An invalid pattern is logged and skipped,
                // so the lookup carries on.
                Pattern pattern = Pattern.compile(key);
                if (pattern.matcher(operator).matches()) {
                    return value.clone();
                }
            } catch (PatternSyntaxException e) {
                Logger.warn(String.format("Bad operator pattern: %s. ", key));
            }
        }
        return gateways.get(DEFAULT_KEY);
    }

    /**
     * A null operator is rejected up front because Pattern.matcher cannot take it. The method
     * returns null when no pattern matches and there is no default, or when the selected list is
     * empty.
     */
    synchronized public String pickGateway(String operator) {
        if (operator == null) {
            throw new IllegalArgumentException("operator can not be null.");
        }

        String[] availableGateways = getGatewaysFor(operator);
        if (availableGateways == null) {
            Logger.info("No available gateway. ");
            return null;
        }

        // Example: with three gateways and an elapsed time of 1000000007 ns, the index is
        // 1000000007 % 3 = 2. Elapsed real time is never negative, so the index stays in range.
        int length = availableGateways.length;
        if (length == 0) {
            Logger.info("Empty available gateway list. ");
            return null;
        }

        // nanoTime % length
        return availableGateways[(int) (SystemClock.elapsedRealtimeNanos() % length)];
    }

    synchronized public JSONObject toJson() {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, String[]> entry : gateways.entrySet()) {
            JsonUtils.putStringArray(object, entry.getKey(), entry.getValue());
        }
        return object;
    }

    @Override
    synchronized public String toString() {
        return toJson().toString();
    }
}
