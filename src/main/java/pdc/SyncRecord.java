/*
 * Holds one record as the syncer uploads and downloads it: local and server ids, an etag, identity
 * strings, JSON content, assets and a normal-or-deleted status, all in final fields. Equality and
 * hashing use the same eight fields and leave out localId and serverId. Two records that differ
 * only in those ids therefore count as equal and share one entry in a HashSet.
 */
package pdc;

import asset.AssetEntity;

import java.util.Arrays;

import org.json.JSONObject;

import pdc.PdcConstants.RecordState;

/**
 * defines a local data record
 */
public class SyncRecord {
    public final JSONObject content;
    public final long etag;
    public final String id;
    public final String uniqueKey;
    public final String parentId;
    public final String type;
    public final long localId;
    public final long serverId;
    public final AssetEntity[] assets;
    public final RecordState status;

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null before the casts below.
        if (!(o instanceof SyncRecord))
            return false;
        if (this == o)
            return true;
        // etag is boxed to a Long. Arrays.equals compares each element with its own equals, so the
        // assets array is compared by reference, not element by element.
        Object[] a = { etag, id, uniqueKey, parentId, type, content, assets, status };
        Object[] b = { ((SyncRecord) o).etag, ((SyncRecord) o).id, ((SyncRecord) o).uniqueKey, ((SyncRecord) o).parentId,
                ((SyncRecord) o).type, ((SyncRecord) o).content, ((SyncRecord) o).assets, ((SyncRecord) o).status };
        return Arrays.equals(a, b);
    }

    /** a commonly used ctor. */
    public SyncRecord(long etag, String id, String uniqueKey, String parentId, String type, JSONObject content,
            AssetEntity[] assets, RecordState status) {
        // The ids not given here default to -1, the same value the syncer's create, update and
        // delete helpers pass.
        this.localId = -1L;
        this.serverId = -1L;
        this.etag = etag;
        this.id = id;
        this.uniqueKey = uniqueKey;
        this.parentId = parentId;
        this.type = type;
        this.content = content;
        this.assets = assets;
        this.status = status;
    }

    /** a full constructor for syncer */
    public SyncRecord(long localId, long serverId, long etag, String id, String uniqueKey, String parentId, String type,
            JSONObject content, AssetEntity[] assets, RecordState status) {
        this.localId = localId;
        this.serverId = serverId;
        this.etag = etag;
        this.id = id;
        this.uniqueKey = uniqueKey;
        this.parentId = parentId;
        this.type = type;
        this.content = content;
        this.assets = assets;
        this.status = status;
    }

    @Override
    public int hashCode() {
        // calculate hash code
        Object[] a = { etag, id, uniqueKey, parentId, type, content, assets, status };
        // Hashes exactly the fields that equals compares, so equal records get equal hash codes.
        return Arrays.hashCode(a);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("eTag=").append(etag);
        sb.append("; id=").append(id);
        sb.append("; uniqueKey=").append(uniqueKey);
        sb.append("; parentId=").append(parentId);
        sb.append("; type=").append(type);
        sb.append("; status=").append(status);
        sb.append("; content=").append(content);
        // A null assets array prints a marker instead of failing in the loop. An empty array adds
        // nothing for assets.
        if (assets != null) {
            for (AssetEntity asset : assets) {
                sb.append("; asset=").append(asset);
            }
        } else {
            sb.append("; no assets");
        }
        return sb.toString();
    }
}
