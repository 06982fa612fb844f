/*
 * Common contract for upload models that produce an org.json JSONObject from their state.
 */
package app.upload.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义JSON序列化接口，用于将对象转换为JSON格式
 */
public interface JsonSerializable {
    JSONObject toJson() throws JSONException;
}
