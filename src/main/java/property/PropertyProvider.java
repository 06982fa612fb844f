/*
 * Static holder for a pluggable property source; getCommonProperties turns the current source's
 * map into a JSON object.
 */
package property;

import java.util.Map;

import org.json.JSONObject;

public class PropertyProvider {
    public static PropertySource provider;

    public static void setProvider(PropertySource propertySourceProvider) {
        provider = propertySourceProvider;
    }

    public static JSONObject getCommonProperties() {
        if (provider == null) {
            return null;
        }
        Map<String, Object> properties = provider.getProperties();
        JSONObject propertyData = properties == null ? null : new JSONObject(properties);
        // A missing source, a null map and an empty map all give null rather than an empty object,
        // so callers need only one null check.
        if (propertyData == null || propertyData.length() == 0) {
            return null;
        } else {
            return propertyData;
        }
    }

    public interface PropertySource{
        Map<String, Object> getProperties();
    }
}
