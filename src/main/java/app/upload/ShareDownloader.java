/*
 * Fetches a URL with a plain GET, optionally decrypting the body, and returns its bytes. A
 * partially received body is stored as a temp file keyed by the expected sha1 and reused next time
 * through an open-ended Range header. When checkSha1 is set the result is hashed and compared with
 * sha1, with up to three retries before failing. Leftover bytes are written back to the temp cache
 * in the finally block, so an interrupted read can be resumed later.
 */
package app.upload;

import android.content.Context;
import android.text.TextUtils;

import auth.AuthToken;

import com.xiaomi.accountsdk.request.CipherException;

import codec.CharCodec;

import app.exception.CloudAccessException;
import app.exception.ResultException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;

import app.cloud.util.TextUtils2;

public class ShareDownloader extends CloudRequest {

	/**
	 * Example: 4096 cached bytes give "bytes=4096-", asking for everything from that offset on.
	 */
	public static final String RANGE_FORMAT = "bytes=%d-";
	public static final String RANGE_HEADER = "RANGE";
	public String url;
	public String decryptKey;
	public String sha1;
	/**
	 * Kept on the instance, so sha1 retries are counted across calls on the same downloader.
	 */
	public int retryCount;
	public boolean checkSha1;

	public ShareDownloader(String url, String decryptKey, String sha1, Context context) {
		this(url, decryptKey, sha1, true, context);
	}

	/**
	 * @param url
	 *            the url to be downloaded
	 * @param decryptKey
	 *            the decrypt key
	 * @param sha1
	 *            the sha1 of data
	 */
	public ShareDownloader(String url, String decryptKey, String sha1, boolean checkSum, Context context) {
		// decryptKey may be null, which reads the stream unencrypted; sha1 is required because it
		// keys the temp cache.
		super();
		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException("The download requset parameters should not be null");
		} else if (TextUtils.isEmpty(sha1)) {
			throw new IllegalArgumentException("The download requset parameters should not be null");
		}
		this.url = url;
		this.decryptKey = decryptKey;
		this.sha1 = sha1;
		this.retryCount = 0;
		this.checkSha1 = checkSum;
		this.context = context;
	}

	@Override
	public String getBaseUrl() {
		return url;
	}
	
	@Override
	public String getHttpMethod() {
		return "GET";
	}

	@Override
	public List<NameValuePair> buildParams(String nonce) throws UnsupportedEncodingException,
			IllegalBlockSizeException, BadPaddingException {
		return null;
	}
	
	@Override
	public List<NameValuePair> buildSignedParams(String url, String ua)
			throws UnsupportedEncodingException, IllegalBlockSizeException,
			BadPaddingException {
		return null;
	}

	public byte[] download(Context context, String uid, AuthToken token, String ua) throws IllegalBlockSizeException, BadPaddingException,
			IOException, ResultException, CipherException, CloudAccessException {
		return downloadWithCache(context, uid, token, ua, true);
	}

	public byte[] downloadWithCache(Context context, String uid, AuthToken token, String ua, boolean tryCache) throws IllegalBlockSizeException,
			BadPaddingException, IOException, ResultException, CipherException, CloudAccessException {

	  HttpURLConnection connection = null;
		InputStream is = null;
		ByteArrayOutputStream bos = null;

		try {
		  // Opened before the cache lookup so the Range header can be added before connect.
		  connection = openConnection2(getBaseUrl(), ua, 0);
			if(tryCache){
				bos = loadTempDownload(context, sha1);
			}
			if (bos != null) {
			  connection.addRequestProperty(RANGE_HEADER, String.format(RANGE_FORMAT, bos.size()));
			} else {
				bos = new ByteArrayOutputStream();
			}

			connection.connect();
			final int responseCode = connection.getResponseCode();
			// A 206 is accepted only when a cached prefix exists; a 206 with an empty buffer falls
			// into the error branch.
			if (responseCode == HttpStatus.SC_OK || (bos.size() > 0 && responseCode == HttpStatus.SC_PARTIAL_CONTENT)) {
				// A 200 carries the whole body, so any cached prefix is dropped.
				if (responseCode == HttpStatus.SC_OK) {
					bos.reset();
				}
				if (decryptKey != null) {
					is = new CipherInputStream(connection.getInputStream(), TextUtils2.getCipher(CharCodec.decode(decryptKey.toCharArray()),Cipher.DECRYPT_MODE));
				} else {
					is = connection.getInputStream();
				}

				byte[] b = new byte[1024];
				int n;
				while ((n = is.read(b)) != -1) {
					bos.write(b, 0, n);
				}
				// The buffer is emptied after copying so the finally block does not save a
				// finished download as a partial one.
				byte[] data = bos.toByteArray();
				// reset saved data
				bos.reset();
				if (checkSha1) {
					String  cacheSha1  = TextUtils2.payloadSha1(data);
					if (!TextUtils.equals(cacheSha1, sha1)) {
						// retryCount 0, 1 and 2 each retry, so at most four attempts are made; a
						// mismatch at 3 throws.
						if (retryCount < 3) {
							retryCount++;
							RichMediaManager.log(String.format("download:Retry %s time to download file because of mismatch sha1", (retryCount)));
							return download(context, uid, token, ua);
						}
						throw new ResultException("The download data sha1 is not consistant with server sha1");
					}
				}
				return data;

			} else {
				// Access errors become CloudAccessException so RichMediaManager can react to the
				// status code; others become ResultException.
				if (CloudAccessException.isAccessError(responseCode)) {
					throw new CloudAccessException(responseCode, connection);
				}
				RichMediaManager.log(String.format("download:The responsed message is %s, code is %d", connection.getResponseMessage(), responseCode));
				throw new ResultException(connection.getResponseMessage());
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// If reading failed midway, the buffer still holds the received prefix and is saved
			// under sha1 for the next resume.
			if (bos != null) {
				try {
					if (bos != null && bos.size() > 0) {
						saveTempFile(context, bos, sha1);
					}
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (connection != null) {
			  connection.disconnect();
			}
		}
	}
}
