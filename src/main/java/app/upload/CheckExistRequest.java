/*
 * Builds the request that asks the cloud service whether a file, identified by its SHA-1 digest,
 * is already stored. The file type picks both the endpoint and the parameter set. Files of type
 * "mixin2" go to base URL + "/ulrequest" and also send their extension. All other types go to base
 * URL + "/digest". Each parameter value is passed through TextUtils2.encryptParam with the
 * per-request nonce, and the connection is marked as form-encoded.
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

public class CheckExistRequest extends UploadRequest {

  public CheckExistRequest(UploadSource uploadFile, Context context) {
    this(uploadFile, null, context);
  }

  public CheckExistRequest(UploadSource uploadFile, String customUrl, Context context) {
    super(uploadFile);
    this.customUrl = customUrl;
    this.context = context;
  }
	
  @Override
  public String getBaseUrl() {
    if (FileTypes.isMixin2(source.getFileType())) {
      return super.getBaseUrl() + "/ulrequest";
    } else {
      return super.getBaseUrl() + "/digest";
    }
  }

  @Override
  public HttpURLConnection openConnection2(String url, String ua, int timeout) throws CloudAccessException {
    HttpURLConnection conn = super.openConnection2(url, ua, timeout);
    // The header is set only when a connection came back; a null result is passed through to the
    // caller unchanged.
    if (conn != null) {
      conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }
    return conn;
  }

  @Override
  public List<NameValuePair> buildParams(String nonce) throws IllegalBlockSizeException,
      BadPaddingException,
      UnsupportedEncodingException {
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("type", TextUtils2.encryptParam(nonce, source.getFileType(), "UTF-8")));
    params.add(new BasicNameValuePair("digest",
        TextUtils2.encryptParam(nonce, source.getSha1(), "UTF-8")));
    // Only mixin2 files send "ext", which matches the "/ulrequest" endpoint chosen in getBaseUrl.
    if (FileTypes.isMixin2(source.getFileType())) {
      params.add(new BasicNameValuePair("ext", TextUtils2.encryptParam(nonce, source.getExt(), "UTF-8")));
    }
    return params;
  }
  
}
