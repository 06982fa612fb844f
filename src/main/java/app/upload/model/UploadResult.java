/*
 * Carries the outcome of a finished upload: a file id, a token and the raw response text, each
 * filled through setters. Only the raw text feeds toJson.
 */
package app.upload.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传结果类，实现JsonSerializable接口
 * 用于封装文件上传完成后的返回结果信息
 */
public class UploadResult implements  JsonSerializable{
    /**
     * 文件ID
     */
    public String fileId;

    /**
     * 原始JSON字符串
     */
    public String rawJson;

    /**
     * 上传令牌
     */
    public String token;

    /**
     * 将UploadResult对象转换为JSONObject
     *
     * @return 包含完整返回数据的JSONObject
     * @throws JSONException JSON转换异常
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // Builds a new JSONObject from rawJson on every call. rawJson must already be set to JSON
        // object text, and fileId and token are not added.
        return new JSONObject(rawJson);
    }

    /**
     * 获取上传令牌
     * @return 上传令牌字符串
     */
    public String getToken() {
        return token;
    }

    /**
     * 获取原始JSON字符串
     * @return 原始JSON字符串
     */
    public String getRawJson() { return rawJson; }

    /**
     * 获取文件ID
     * @return 文件ID字符串
     */
    public String getFileId() {return fileId;}

    public void setToken(String token) { this.token = token; }

    public void setRawJson(String rawJson) { this.rawJson = rawJson; }

    public void setFileId(String fileId) { this.fileId = fileId; }
}
