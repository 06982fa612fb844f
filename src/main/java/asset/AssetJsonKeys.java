/*
 * Names the JSON fields that AssetManager and AssetUtils read from asset responses, such as
 * assetInfo, assetId, size, expireAt, downloadUrl and existed.
 */
package asset;

public class AssetJsonKeys {
    /**
     * fullJson数据  JSONObject
     */
    public static final String FULL_JSON = "fullJson";
    /**
     * 资产信息  JSONObject
     */
    public static final String ASSET_INFO = "assetInfo";
    /**
     * 唯一资产ID
     */
    public static final String ASSET_ID = "assetId";
    /**
     * 大小 核对参数
     */
    public static final String SIZE = "size";
    /**
     * 下载URL过期时间
     */
    public static final String EXPIRE_AT = "expireAt";
    /**
     * 下载URL
     */
    public static final String DOWNLOAD_URL = "downloadUrl";
    /**
     * 资源是否已存在
     */
    public static final String EXISTED = "existed";

    /**
     * This is an HTTP header name, not a JSON key.
     */
    public static final String SUPPORT_HTTPS_HEADER = "X-SUPPORT-HTTPS";

}
