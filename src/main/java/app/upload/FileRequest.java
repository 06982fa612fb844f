/*
 * Describes a GET request for a stored file, keyed by an id whose meaning depends on the type. For
 * type "mixin2" the id is sent as "shareId" to base URL + "/dlrequest". For any other type it is
 * sent as "fileId" to the unchanged base URL. Both the type and the id are passed through
 * TextUtils2.encryptParam with the caller's nonce before being added.
 */
package app.upload;

import android.content.Context;

import app.exception.CloudAccessException;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.cloud.util.TextUtils2;

public class FileRequest extends CloudRequest {

  /**
   * Public and mutable; getBaseUrl and buildParams read it at call time, so changing type after
   * construction switches endpoint and parameter name together.
   */
  public String id;
  public String type;

	public FileRequest(String id, String type, Context context) {
		this(id, type, null, context);
	}

	public FileRequest(String id, String type, String customUrl, Context context) {
		super();
		this.id = id;
		this.type = type;
		this.customUrl = customUrl;
		this.context = context;
	}
	
	@Override
	public String getBaseUrl() {
    if (FileTypes.isMixin2(type)) {
      return super.getBaseUrl() + "/dlrequest";
    } else {
      return super.getBaseUrl();
    }
	}

  @Override
  public HttpURLConnection openConnection2(String url, String ua, int timeout) throws CloudAccessException {
    HttpURLConnection conn = super.openConnection2(url, ua, timeout);
    // The form content type is still set even though this request uses GET; a null connection is
    // returned unchanged.
    if (conn != null) {
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }
    return conn;
  }

  @Override
	public String getHttpMethod() {
		return "GET";
	}

  @Override
	public List<NameValuePair> buildParams(String nonce) throws UnsupportedEncodingException,
			IllegalBlockSizeException, BadPaddingException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", TextUtils2.encryptParam(nonce, type, "UTF-8")));
		if (FileTypes.isMixin2(type)) {
		  params.add(new BasicNameValuePair("shareId", TextUtils2.encryptParam(nonce, id, "UTF-8")));
		} else {
		  params.add(new BasicNameValuePair("fileId", TextUtils2.encryptParam(nonce, id, "UTF-8")));
		}
		return params;
	}
}
