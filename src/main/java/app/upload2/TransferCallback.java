package app.upload2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import params.RequestParams;
import transfer.UploadKey;

/**
 * One upload task: the file (its ProgressListener) and the upload parameters the server gave
 * (node_urls, file_meta, secure_key, contentCacheKey, block_metas, as built by KeyMaterialInfo),
 * with the state of its blocks. It is finished when every block is uploaded.
 */
public class TransferCallback {

    public final ProgressListener progressListener;
    public final RequestParams requestParams;
    public final UploadKey uploadKey;
    public String uploadUrl;
    public String iv;
    public String key;
    public boolean failed;

    public TransferCallback(ProgressListener progressListener, RequestParams requestParams) {
        this.progressListener = progressListener;
        this.requestParams = requestParams;
        this.uploadKey = buildUploadKey(requestParams);
    }

    public static UploadKey buildUploadKey(RequestParams requestParams) {
        Object urls = requestParams.params.get("node_urls");
        String[] tags;
        if (urls instanceof JSONArray) {
            JSONArray array = (JSONArray) urls;
            tags = new String[array.length()];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = array.optString(i);
            }
        } else {
            tags = new String[0];
        }
        Object metas = requestParams.params.get("block_metas");
        UploadKey.Block[] blocks;
        if (metas instanceof JSONArray) {
            JSONArray array = (JSONArray) metas;
            blocks = new UploadKey.Block[array.length()];
            for (int i = 0; i < blocks.length; i++) {
                JSONObject block = array.optJSONObject(i);
                blocks[i] = new UploadKey.Block(block == null ? null : block.optString("block_meta"),
                        block != null && block.optInt("is_existed") == 1);
            }
        } else {
            blocks = new UploadKey.Block[0];
        }
        String secureKey = string(requestParams, "secure_key");
        byte[] bytes = secureKey == null || secureKey.isEmpty()
                ? null : secureKey.getBytes(StandardCharsets.UTF_8);
        return new UploadKey(tags, string(requestParams, "file_meta"), bytes, blocks);
    }

    public static String string(RequestParams requestParams, String name) {
        Object value = requestParams.params.get(name);
        return value == null ? null : value.toString();
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public UploadKey getUploadKey() {
        return uploadKey;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    /** The file as it was when the task was made (its SHA-1 is checked before sending). */
    public ProgressListener getFileMeta() {
        return progressListener;
    }

    /** The cache key the server gave the content under. */
    public String getTag() {
        return string(requestParams, "contentCacheKey");
    }

    public boolean isFinished() {
        for (int i = 0; i < uploadKey.blocks.length; i++) {
            if (!uploadKey.getBlock(i).uploaded) {
                return false;
            }
        }
        return true;
    }

    public void onFailure() {
        failed = true;
    }

    /** True after a failed send; the upload then has to be asked for again. */
    public boolean needsReupload() {
        return failed;
    }
}
