/*
 * Carries the ids, expiry and download URL of a shared file, parsed from a JSON response.
 */
package app.upload;

import android.text.TextUtils;

import org.json.JSONObject;

public class FileShareResult {

	public final String fileId;

	public final String shareId;

	public final long expireAt;

	public final String downloadUrl;

	public FileShareResult(String fileId, String shareId, long expireAt, String downloadUrl) {
		this.fileId = fileId;
		this.shareId = shareId;
		this.expireAt = expireAt;
		this.downloadUrl = downloadUrl;

	}

	public static FileShareResult fromJson(JSONObject root){
		String fileId = root.optString("fileId", null);
		String shareId = root.optString("shareId", null);
		String downloadUrl = root.optString("downloadurl", null);
		long expireAt = root.optLong("expireAt", 0L);
		// Null is returned only when both ids are missing or empty; either id alone is enough, and
		// a missing expireAt becomes 0.
		if (TextUtils.isEmpty(fileId) && TextUtils.isEmpty(shareId)) {
			return null;
		}
		return new FileShareResult(fileId, shareId, expireAt, downloadUrl);
	}
}
