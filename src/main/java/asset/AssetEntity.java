package asset;

/**
 * 上传接口返回的josn数据
 */

public class AssetEntity {
    /**
     * assetInfo.size  核对参数
     */
    public final long size;
    /**
     * assetInfo.assetId 唯一资产ID
     */
    public final String assetId;

    /**
     * 资源类型
     */
    public final String type;


    /**
     * 资源已存在 可不上传直接使用
     */
    public final boolean existed;

    /**
     * 上传接口返回的josn数据
     * @param type 资源类型
     * @param size size核对参数
     * @param assetId 唯一资产ID
     */
    public AssetEntity(String type, String assetId, long size) {
        // Defaults existed to false, so entities built with this constructor always need an upload
        // before use.
        this(type, assetId, size, false);
    }

    /**
     * 上传接口返回的josn数据
     * @param type 资源类型
     * @param size size核对参数
     * @param assetId 唯一资产ID
     * @param existed 资源是否已存在 可不上传直接使用
     */
    public AssetEntity(String type, String assetId, long size, boolean existed) {
        this.type = type;
        this.assetId = assetId;
        this.size = size;
        this.existed = existed;
    }

    /**
     * Equality uses type, assetId and size only; existed is ignored, so an entity that already
     * exists equals one that does not. A null type or assetId on this side throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        boolean ret = false;

        if (obj instanceof AssetEntity) {
            AssetEntity entity = (AssetEntity) obj;
            if (type.equals(entity.type) && assetId.equals(entity.assetId)
                    && size == entity.size) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * The hash is taken from toString, which holds the same three fields as equals, so equal
     * entities always hash alike.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "AssetEntity [type=" + type + ", assetID=" + assetId
                + ", size=" + size + "]";
    }
}
