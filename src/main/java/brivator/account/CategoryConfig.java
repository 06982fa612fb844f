/*
 * Builds a tree of categories from a JSON config with final references. The top-level object
 * yields its own StatParams and a list of Category; each Category holds a list of CategoryItem,
 * and each item holds a list of PackageUrl plus its own StatParams. All parsing happens in
 * constructors, so a missing required key or a wrong type throws JSONException out of the
 * top-level constructor and no partial config is returned. StatParams turns the optional view,
 * click and expose objects into flat maps through jsonToMap.
 */
package brivator.account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryConfig {

    public final List<Category> categories = new ArrayList<>();
    public final StatParams statParams;

    public CategoryConfig(JSONObject config) throws JSONException {
        JSONObject stat = config.getJSONObject("statParams");
        statParams = new StatParams(stat);

        JSONArray items = config.getJSONArray("categories");
        for (int i = 0; i < items.length(); i++) {
            // Category entries are read with getString and parsed again as JSON text, while items
            // and urls below are read directly as nested objects.
            JSONObject cat = new JSONObject(items.getString(i));
            categories.add(new Category(cat));
        }
    }

    public static class Category {
        public final String category;
        public final List<CategoryItem> items = new ArrayList<>();

        public Category(JSONObject config) throws JSONException {
            category = config.getString("category");

            JSONArray items = config.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                this.items.add(new CategoryItem(item));
            }
        }
    }

    public static class CategoryItem {
        public final String title;
        public final String summary;
        public final StatParams statParams;

        public final List<PackageUrl> urls = new ArrayList<>();

        public CategoryItem(JSONObject config) throws JSONException {
            title = config.getString("title");
            summary = config.getString("summary");
            JSONArray urls = config.getJSONArray("urls");
            for (int i = 0; i < urls.length(); i++) {
                this.urls.add(new PackageUrl(urls.getJSONObject(i)));
            }
            JSONObject stat = config.getJSONObject("statParams");
            statParams = new StatParams(stat);
        }
    }

    public static class PackageUrl {
        public final String packageName;
        public final String url;

        public PackageUrl(JSONObject config) throws JSONException {
            url = config.getString("url");
            // The package name is optional, and optString yields an empty string when the key is
            // absent, whereas a missing url throws.
            packageName = config.optString("packageName");
        }
    }

    public static class StatParams {
        public final Map<String, Object> view;
        public final Map<String, Object> click;
        public final Map<String, Object> expose;

        /**
         * Any of the three sections may be absent; optJSONObject then returns null, and the
         * matching map is null rather than empty.
         */
        public StatParams(JSONObject config) throws JSONException {
            JSONObject view = config.optJSONObject("view");
            JSONObject click = config.optJSONObject("click");
            JSONObject expose = config.optJSONObject("expose");

            this.view = toMap(view);
            this.click = toMap(click);
            this.expose = toMap(expose);
        }
    }

    public static Map toMap(JSONObject obj) throws JSONException {
        return jsonToMap(obj);
    }

    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        Map<String, Object> retMap = new HashMap<String, Object>();
        Iterator<String> keysItr = json.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            // Values are copied one level deep only, so nested JSONObject or JSONArray values stay
            // org.json objects inside the map.
            Object value = json.get(key);
            retMap.put(key, value);
        }
        return retMap;
    }
}
