package app.upload.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.upload2.EncryptInfo;

/**
 * 请求上传参数类
 * 用于封装请求上传所需的参数信息
 */
public class RequestUploadParameter implements JsonSerializable  {
    /**
     * Parameters for the upload request, serialized through toJson.
     */
    public static final String TAG = "RequestUploadParameter";
    /** 文件大小（字节） */
    public long size;
    /** MIME类型 */
    public String mimeType = null;
    /** KSS信息字符串 */
    public String kss;
    /** 名称 */
    public String name;
    /** SHA-1哈希值 */
    public String sha1;
    /** 文件名 */
    public String fileName;
    /** 加密信息 */
    public EncryptInfo encryptInfo;

    public RequestUploadParameter() {
        // A size of -1 marks that no size has been set yet.
        size = -1;
    }

    /**
     * 构造函数
     * @param kss KSS信息
     * @param name 名称
     * @param sha1 SHA-1哈希值
     * @param size 文件大小
     * @param fileName 文件名
     * @param encryptInfo 加密信息
     */
    public RequestUploadParameter(String kss, String name, String sha1,
                                  long size, String fileName, EncryptInfo encryptInfo) {
        this.kss = kss;
        this.name = name;
        this.sha1 = sha1;
        this.size = size;
        this.fileName = fileName;
        this.encryptInfo = encryptInfo;
    }

    /**
     * 将对象转换为JSONObject
     * @return 包含对象数据的JSONObject
     * @throws JSONException JSON解析异常
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // encryptInfo and kss must be non-null, and kss must be JSON object text. name is not
        // serialized, while fileName is sent under the "filename" key.
        JSONObject j = new JSONObject();
        if (encryptInfo.isEncrypted()) j.put("encryptInfo", encryptInfo.toJson());
        j.put("kss", new JSONObject(kss));
        j.put("filename", fileName);
        j.put("size", size);
        j.put("sha1", sha1);
        // A null mimeType is passed to put as null, and JSONObject.put drops the key in that case.
        j.put("mimeType", mimeType);
        return j;
    }

    /**
     * 获取名称
     * @return 名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取加密信息字符串
     * @return 加密信息的JSON字符串表示，如果未加密则返回null
     * @throws JSONException JSON解析异常
     */
    public String getEncryptInfoString() throws JSONException {
        if (encryptInfo.isEncrypted()) {
            return encryptInfo.toJson().toString();
        }
        return null;
    }

    /**
     * 获取MIME类型
     * @return MIME类型
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * 获取文件名
     * @return 文件名
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 获取SHA-1哈希值
     * @return SHA-1哈希值
     */
    public String getSha1() {
        return sha1;
    }

    /**
     * 获取文件大小
     * @return 文件大小（字节）
     */
    public long getSize() {
        return size;
    }

    /**
     * 获取KSS信息
     * @return KSS信息
     */
    public String getKss() { return kss; }

    /**
     * 设置MIME类型
     * @param mimeType MIME类型
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
