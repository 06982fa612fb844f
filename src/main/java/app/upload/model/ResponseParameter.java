/*
 * Holds a server response as raw JSON text, plus an upload token and a commit result set
 * separately through setters. toJson re-parses only the raw text, so the token and commit result
 * never appear in its output.
 */
package app.upload.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.EncryptInfo;

/**
 * 响应参数类，实现JsonSerializable接口
 * 用于封装响应信息，包含上传令牌和提交结果
 */
public class ResponseParameter implements  JsonSerializable{
    /**
     * 提交结果
     */
    public EncryptInfo commitResult;

    /**
     *  原始JSON字符串
     */
    public String rawJson = null;

    /**
     * 上传令牌
     */
    public String uploadToken = null;

    /**
     * 将对象转换为JSONObject
     * @return 转换后的JSONObject对象
     * @throws JSONException JSON解析异常
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // Parses rawJson afresh on each call, so rawJson must already hold JSON object text.
        // Changes to the returned object do not reach rawJson.
        return new JSONObject(rawJson);
    }

    /**
     * 获取上传令牌
     * @return 上传令牌
     */
    public String getUploadToken() { return uploadToken; }

    /**
     * 获取提交结果
     * @return 提交结果对象
     */
    public EncryptInfo getCommitResult() { return commitResult; }

    /**
     * 获取原始JSON字符串
     * @return 原始JSON字符串
     */
    public String getRawJson() { return rawJson; }
    public void setUploadToken(String uploadToken) { this.uploadToken = uploadToken; }

    public void setCommitResult(EncryptInfo commitResult) { this.commitResult = commitResult; }
    public void setRawJson(String rawJson) { this.rawJson = rawJson; }
}
