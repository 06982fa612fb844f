package app.upload.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.upload2.EncryptInfo;

/**
 * 提交文件时的参数类
 * 实现JsonSerializable接口以便转换为JSON格式
 */
public class CommitParameter implements JsonSerializable {
    /**
     * Parameters for the upload commit request, serialized through toJson.
     */
    public static final String TAG = "CommitParameter";
    /** KSS相关信息字符串 */
    public String kss;
    /** 文件名称 */
    public String name;
    /** 上传ID */
    public String uploadId;
    /** SHA-1哈希值 */
    public String sha1;
    /** 文件大小（字节） */
    public long size;
    /** 加密相关信息对象 */
    public EncryptInfo encryptInfo;
    /** 额外信息字符串 */
    public String extra;

    // 默认构造函数，初始化size为-1
    public CommitParameter() {
        // A size of -1 marks that no size has been set yet.
        size = -1;
    }

    /**
     * 带参数的构造函数
     * @param kss KSS信息
     * @param name 文件名
     * @param uploadId 上传ID
     * @param sha1 SHA-1哈希值
     * @param size 文件大小
     * @param encryptInfo 加密信息对象
     * @param extra 额外信息
     */
    public CommitParameter(String kss, String name, String uploadId, String sha1, long size,
                           EncryptInfo encryptInfo, String extra) {
        this.kss = kss;
        this.name = name;
        this.uploadId = uploadId;
        this.sha1 = sha1;
        this.size = size;
        this.encryptInfo = encryptInfo;
        this.extra = extra;
    }

    /**
     * kss must hold JSON object text, because it is parsed and embedded as an object rather than a
     * string. encryptInfo must be non-null.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // 创建一个新的JSON对象
        JSONObject j = new JSONObject();
        // 如果kss不为空，将其添加到JSON对象中
        if (kss != null) j.put("kss", new JSONObject(kss));
        
        // 如果加密信息已加密，将其添加到JSON对象中
        if (encryptInfo.isEncrypted()) {
            // encryptInfo is included only when it is encrypted, and otherwise the key is omitted
            // entirely.
            j.put("encryptInfo", encryptInfo.toJson());
        }
        // 将上传ID添加到JSON对象中
        j.put("uploadId", uploadId);
        // 将文件大小添加到JSON对象中
        j.put("size", size);
        // 将SHA-1哈希值添加到JSON对象中
        j.put("sha1", sha1);
        // 返回填充好的JSON对象
        return j;
    }

    /**
     * 获取文件名称
     * @return 文件名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取加密信息的JSON字符串表示
     * @return 加密信息的JSON字符串，如果文件未加密则返回null
     * @throws JSONException JSON转换异常
     */
    public String getEncryptInfoString() throws JSONException {
        // 如果文件已加密，返回加密信息的JSON字符串
        // 如果未加密则返回null
        return encryptInfo.isEncrypted() ? encryptInfo.toJson().toString() : null;
    }

    /**
     * 获取SHA-1哈希值
     * @return SHA-1哈希值
     */
    public String getSha1() { return sha1; }

    /**
     * 获取文件大小
     * @return 文件大小
     */
    public long getSize() { return size; }

    /**
     * 获取KSS信息
     * @return KSS信息
     */
    public String getKss() { return kss; }

    /**
     * 获取额外信息
     * @return 额外信息
     */
    public String getExtra() { return extra; }

    /**
     * 获取上传ID
     * @return 上传ID
     */
    public String getUploadId() { return uploadId; }

    /**
     * Plain setters. name and extra never appear in the toJson output.
     */
    public void setName(String name) { this.name = name; }
    public void setSha1(String sha1) { this.sha1 = sha1; }
    public void setSize(long size) { this.size = size; }
    public void setKss(String kss) { this.kss = kss; }
    public void setUploadId(String uploadId) { this.uploadId = uploadId; }
}
