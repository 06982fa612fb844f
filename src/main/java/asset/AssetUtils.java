/*
 * Turns asset response JSON into AssetEntity and UrlEntity objects. getJSONObject, getString and
 * getLong throw JSONException when a required field is missing, while existed falls back to false
 * through optBoolean.
 */
package asset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pdc.SyncException;

/**
 * 资源文件相关工具类
 *
 */

public class AssetUtils {
    /**
     * 获取AssetEntity
     * @param type 资源类型
     * @param json 获取上传接口返回的json对象
     * @return AssetEntity
     * @throws JSONException
     */
    public static AssetEntity parseAssetEntity(String type, JSONObject json)
            throws JSONException {
        // Size and ID sit under a nested assetInfo object, but existed is read from the outer
        // object.
        JSONObject obj = json.getJSONObject(AssetJsonKeys.ASSET_INFO);
        return new AssetEntity(type, obj.getString(AssetJsonKeys.ASSET_ID),
                obj.getLong(AssetJsonKeys.SIZE), json.optBoolean(AssetJsonKeys.EXISTED));
    }

    public static UrlEntity parseUrlEntity(JSONObject json)
            throws JSONException {
        // The URL data is read from a "storage" object, a key not listed in AssetJsonKeys.
        JSONObject obj = json.getJSONObject("storage");
        return new UrlEntity(obj.getLong(AssetJsonKeys.EXPIRE_AT),
                             obj.getString(AssetJsonKeys.DOWNLOAD_URL));
    }

    /**
     * 获取AssetEntity数组
     *
     * @param jsonArray 网络请求返回的json数组
     * @return AssetEntity[]
     * @throws SyncException
     */
    public static AssetEntity[] parseAssetEntities(JSONArray jsonArray, String type)
            throws SyncException {
        int length = jsonArray.length();
        AssetEntity[] assets = new AssetEntity[length];
        JSONObject json;
        try {
            for (int i = 0; i < length; i++) {
                json = jsonArray.getJSONObject(i);
                assets[i] = new AssetEntity(type, json.getString(AssetJsonKeys.ASSET_ID),
                        json.getLong(AssetJsonKeys.SIZE),
                        json.optBoolean(AssetJsonKeys.EXISTED));
            }
        } catch (JSONException e) {
            // One malformed element aborts the whole parse with a fixed message, and no partial
            // array is returned.
            throw new SyncException("AssetUtils parseJSONArrayToEntities() JSONException");
        }
        return assets;
    }

}
