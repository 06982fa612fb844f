/*
 * Base for upload requests: it holds a non-null source, fixes the method to POST, and prepares
 * each connection for a written body with no caching or redirects. BOUNDARY, LINE_END and
 * TWO_HYPHENS frame the multipart bodies that subclasses write.
 */
package app.upload;

import java.net.HttpURLConnection;

import app.exception.CloudAccessException;

public abstract class UploadRequest extends CloudRequest {

	public static final String BOUNDARY = "*****";
	public static final String LINE_END = "\r\n";
	public static final String TWO_HYPHENS = "--";

	public UploadSource source;

	public UploadRequest(UploadSource source) {
		if (source == null) {
			throw new IllegalArgumentException("The file should not be null");
		}
		this.source = source;
	}

	@Override
	public HttpURLConnection openConnection2(String url, String ut,
			int timesTag) throws CloudAccessException {
		HttpURLConnection conn = super.openConnection2(url, ut, timesTag);
		if (conn != null) {
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Redirects are not followed, so a redirect status reaches the subclass's response
			// handling unchanged.
			conn.setInstanceFollowRedirects(false);
		}
		return conn;
	}


	@Override
	public String getHttpMethod() {
		return "POST";
	}

}
