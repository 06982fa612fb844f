/*
 * Declares the three server calls of a ranged upload: requesting the upload URL, sending a range,
 * and committing; each returns the server's JSON and may fail with retryable, API or auth errors.
 */
package app.thumbnail;

import error.ApiException;
import error.AuthException;
import error.RetryableException;
import org.json.JSONObject;
import app.upload.model.CommitParameter;
import app.upload.model.RequestUploadParameter;

/**
 * T is the upload's data source, passed unchanged to every call.
 */
public interface UploadApi<T> {

    /**
     * 与服务器通讯的接口封装
     * @param obj 区间上传的数据源
     * @return 通过API向服务器请求数据的结果
     */
    JSONObject upload(T obj, RequestUploadParameter body)
            throws RetryableException, ApiException, AuthException;

    /**
     * 请求upload url
     * @return 包含区间上传请求所需参数的JSONObject
     */
    JSONObject prepareUpload(T obj)
            throws RetryableException, ApiException, AuthException;

    /**
     * commit上传文件
     * @return 通过API向服务器请求数据的结果
     */
    JSONObject commitUpload(T obj, CommitParameter body)
            throws RetryableException, ApiException, AuthException;

}
