/*
 * Holds a cache key and a raw JSON payload string, both set through setters, and on toJson parses
 * the payload and reshapes one section into the submission JSON. The small section wins whenever
 * present; large is used only when small is absent, and a payload with neither throws
 * JSONException.
 */
package upload.thumbnail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.upload.model.JsonSerializable;

/**
 * 将上传信息转换为提交用 JSON 的对象
 */
public class KeyMaterialInfo implements JsonSerializable {
    public String cacheKey;
    // 原始 JSON 数据
    public String payloadString;
    /**
     *    数据格式：
     *    {"stat":"ok","urls":[],"secure_key":"","contentCacheKey":"",
     *    "small":{"meta":"xxx","is_existed":true},
     *    "large":{"meta":"","is_existed":false}
     *    }
     * @return 优先由 small、其次由 large 构建的 JSON
     * @throws JSONException small 与 large 都不存在时
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // setPayload must be called first, because the payload is parsed on every call; malformed
        // JSON throws JSONException here.
        JSONObject root = new JSONObject(payloadString);
        if (root.has("small")) {
            return buildFromSection(root, "small");
        }
        if (root.has("large")) {
            return buildFromSection(root, "large");
        }
        throw new JSONException("no value for small or large");
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * stat, urls and contentCacheKey are required and throw JSONException when missing, while
     * secure_key is read with optString and does not throw when absent.
     */
    public final JSONObject buildFromSection(JSONObject root, String section) throws JSONException {
        JSONObject result = new JSONObject();
        JSONArray blocks = new JSONArray();
        JSONObject block = new JSONObject();
        result.put("stat", root.getString("stat"));
        result.put("node_urls", root.getJSONArray("urls"));
        result.put("secure_key", root.optString("secure_key"));
        result.put("contentCacheKey", root.getString("contentCacheKey"));
        // The section's meta string fills both file_meta and the single block_meta entry, so
        // block_metas always holds exactly one block.
        result.put("file_meta", root.getJSONObject(section).getString("meta"));
        block.put("block_meta", root.getJSONObject(section).getString("meta"));
        // The boolean is_existed is sent as the integer 1 or 0, and a section without it throws
        // JSONException.
        block.put("is_existed", root.getJSONObject(section).getBoolean("is_existed") ? 1 : 0);
        blocks.put(block);
        result.put("block_metas", blocks);
        return result;
    }

    public void setPayload(String payloadString) {
        this.payloadString = payloadString;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
