/*
 * Immutable pair of a download URL and its expiry time, built by AssetUtils.parseUrlEntity from a
 * response's storage object.
 */
package asset;

/**
 * Url地址业务类
 */

public class UrlEntity {
    /**
     * 下载URL过期时间
     */
    public final long expireTime;
    /**
     * 下载URL
     */
    public final String downloadUrl;

    public UrlEntity(long expireTime, String downloadUrl) {
        this.expireTime = expireTime;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        return "UrlEntity [expireTime=" + expireTime + ", downloadUrl="
                + downloadUrl + "]";
    }
}
