/*
 * Uploads one chunk of an UploadSource as a multipart/form-data POST. buildParams assembles the
 * query parameters, all encrypted with the security value except the hosting server, and
 * getBaseUrl picks the endpoint from the file type and whether the source is past its start.
 * requestJson signs those parameters, opens the connection through openConnection2, streams the
 * chunk encrypted either by the EncryptionInfo cipher or under the per-request uuid, and parses an
 * HTTP 200 reply into JSON. onBeforeConnect writes the same body onto a connection it is handed,
 * after moving source.offset back by one chunk.
 */
package app.upload;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import auth.AuthToken;
import app.exception.CloudAccessException;
import app.e2ee.E2eeException;
import app.cloud.util.BrivaTorLogger;
import app.cloud.util.LogSanitizer;
import app.cloud.util.TextUtils2;
import app.proxy.Logger;

public class ChunkUploadRequest extends UploadRequest {
	public static final String TAG = "UploadChunkRequest";
	/**
	 * A 5 KB chunk size (5120 bytes), offered as a preset for chunkSize.
	 */
	public static final int CHUNK_SIZE_5K = 5 * 1024;

	public boolean encrypted;

	public int chunkSize;// Chunk size
	public int offset;// Offset
	/**
	 * Random per request; without an EncryptionInfo it is sent as ckeyhint and is also the key
	 * passed to TextUtils2.encryptBytes, so the hint and the body stay paired within one request.
	 */
	public String uuid;// Encryption key hint

	/**
	 * When null, the chunk is encrypted under uuid instead of a stream cipher, and the encryptInfo
	 * and blockOriginSha1 parameters are omitted.
	 */
	public final EncryptionInfo encryption;

	/**
	 * Delegates with no custom URL and no EncryptionInfo.
	 */
	public ChunkUploadRequest(UploadSource srcFile, boolean encrypted,
			int chunkSize, int offset, Context ctx) {
		this(srcFile, encrypted, chunkSize, offset, null, ctx);
	}

	public ChunkUploadRequest(UploadSource srcFile, boolean encrypted,
			int chunkSize, int offset, String customUrl, Context ctx) {
		this(srcFile, encrypted, chunkSize, offset, customUrl, null, ctx);
	}

	public ChunkUploadRequest(UploadSource srcFile, boolean encrypted, int chunkSize,
			int offset, String customUrl, EncryptionInfo encryption, Context ctx) {
		super(srcFile);
		this.encrypted = encrypted;
		this.chunkSize = chunkSize;
		uuid = UUID.randomUUID().toString();
		this.offset = offset;
		this.customUrl = customUrl;
		this.encryption = encryption;
		context = ctx;
	}

	@Override
	public String getBaseUrl() {
		String baseUrl = super.getBaseUrl();
		if (FileTypes.isMixin2(source.getFileType())) {
			baseUrl += "/upload";
		} else if (!source.isAtStart()) {
			baseUrl += "/more";
		}
		return baseUrl;
	}

	@Override
	public HttpURLConnection openConnection2(String url, String serviceToken,
			int timesTag) throws CloudAccessException {
		HttpURLConnection conn = super.openConnection2(
			url, serviceToken, timesTag);
		if (conn != null) {
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",
				"multipart/form-data;boundary=*****");
		}
		return conn;
	}

	@Override
	public List<NameValuePair> buildParams(String security)
			throws UnsupportedEncodingException, IllegalBlockSizeException,
			BadPaddingException {
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("type", TextUtils2.encrypt(
			security, source.getFileType(), "UTF-8")));
		if (encryption == null) {
			requestParams.add(new BasicNameValuePair("ckeyhint",
					TextUtils2.encrypt(security, uuid, "ASCII")));
		}
		// Any chunk after the first, and every mixin2 upload, has to name the temporary id and
		// hosting server the earlier exchange produced; if either is empty,
		// IllegalArgumentException is thrown before anything is sent.
		if (!source.isAtStart() || FileTypes.isMixin2(source.getFileType())) {
			if (TextUtils.isEmpty(source.getTempId())
					|| TextUtils.isEmpty(source.getHostingServer())) {
				throw new IllegalArgumentException(
						"The tempid or hosting server should not be null for the non first chunk or mixin2");
			}
			requestParams.add(new BasicNameValuePair("tmpid", TextUtils2
					.encrypt(security, source.getTempId(), "ASCII")));
			// Unlike every other parameter, the hosting server is sent in plain form.
			requestParams.add(new BasicNameValuePair("_hostingserver", source
					.getHostingServer()));
			requestParams.add(new BasicNameValuePair("offset", TextUtils2
					.encrypt(security, String.valueOf(offset), "UTF-8")));
		}
		// set the file digest
		if (encrypted) {
			if (encryption != null) {
				requestParams.add(new BasicNameValuePair("encryptInfo",
					TextUtils2.encrypt(security, encryption.toJson(), "UTF-8")));

				// Encrypt hashes of blocks of the original file
				String blockSha1sString = TextUtils.join(",", source.blockSha1s);
				requestParams.add(new BasicNameValuePair("blockOriginSha1",
					TextUtils2.encrypt(security, blockSha1sString, "UTF-8")));
			}

			requestParams.add(new BasicNameValuePair("st", TextUtils2.encrypt(
				security, "2", "UTF-8")));

			//Add file ext
			requestParams.add(new BasicNameValuePair("ext", TextUtils2.encrypt(
				security, source.getExt(), "UTF-8")));

			//Add file digest
			requestParams.add(new BasicNameValuePair("digest", TextUtils2.encrypt(
				security, source.getSha1(), "UTF-8")));

		} else {
			// Status code
			requestParams.add(new BasicNameValuePair("st", TextUtils2.encrypt(
					security, "1", "UTF-8")));
		}
		return requestParams;
	}

	@Override
	public JSONObject requestJson(String security, AuthToken token,
			String serviceToken) throws CloudAccessException {
		// Stays null on every path except a parsed HTTP 200 body, so IOException, JSON or cipher
		// failures all end with a null return after logging.
		JSONObject response = null;
		HttpURLConnection conn = null;
		DataOutputStream ds = null;
		try {
			String params = URLEncodedUtils.format(buildSignedParams(
					token.secret, security), "UTF-8");
			// The base URL is used as a format string with security as its argument, and the
			// signed parameters are then appended as the query.
			String uploadUrl = appendQuery(String.format(getBaseUrl(),
					security), params);
			conn = openConnection2(uploadUrl, serviceToken, 0);
			if (conn == null) {
				return null;
			}
			conn.connect();
			ds = new DataOutputStream(conn.getOutputStream());
			// b.) Write the part header.
			ds.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
			ds.writeBytes("Content-Disposition:form-data;name=\"uploadfile0\";filename=\"uploadfile0\""
					+ LINE_END);
			ds.writeBytes(LINE_END);
			// c.) Write the actual bits
			byte[] chunk = source.readChunk(chunkSize);
			if (encryption != null) {
				// Uses update rather than doFinal, so the cipher state carries on into the next
				// chunk.
				ds.write(encryption.getCipher().update(chunk));
			} else {
				// Encrypt chunk
				ds.write(TextUtils2.encryptBytes(uuid, chunk));
			}
			// d.) Write footer
			ds.writeBytes(LINE_END + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS
					+ LINE_END);
			// e.) Flush output buffer.
			ds.flush();
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				String responseString = readResponse(conn, token, serviceToken, 0);
				if (responseString != null) {
					response = new JSONObject(responseString);
				}
			} else if (CloudAccessException.isErrorCode(responseCode)) {
				// Server error codes leave as CloudAccessException; any other non-200 code is only
				// logged and yields null.
				throw new CloudAccessException(responseCode, conn);
			} else {
				Logger.error(String.format(
						"The responsed message is %s, code is %d",
						conn.getResponseMessage(), responseCode));
			}
		} catch (IOException e) {
			BrivaTorLogger.warnWithTag(TAG,
					LogSanitizer.sanitize(e.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (E2eeException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed before the connection is disconnected, whichever path left the
			// try block.
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	@Override
	public void onBeforeConnect(HttpURLConnection conn)
			throws IOException, IllegalBlockSizeException,
			BadPaddingException, E2eeException {
		DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
		// b.) Write the part header.
		ds.writeBytes(TWO_HYPHENS + BOUNDARY + LINE_END);
		ds.writeBytes("Content-Disposition:form-data;name=\"uploadfile0\";filename=\"uploadfile0\""
				+ LINE_END);
		ds.writeBytes(LINE_END);
		// c.) Write the actual bits
		if (source.offset == source.getTotalSize()
				&& source.getTotalSize() % chunkSize != 0) {
			source.offset -= source.getTotalSize() % chunkSize;
		} else {
			source.offset -= chunkSize;
		}
		if (encryption != null) {
			// The cipher is re-positioned at the rewound offset before reading, so the re-sent
			// bytes are encrypted as they were at that position.
			encryption.updateCipher(source.offset);
		}
		byte[] chunk = source.readChunk(chunkSize);
		if (encryption != null) {
			ds.write(encryption.getCipher().update(chunk));
		} else {
			// Encrypt chunk
			ds.write(TextUtils2.encryptBytes(uuid, chunk));
		}
		// d.) Write footer
		ds.writeBytes(LINE_END + TWO_HYPHENS + BOUNDARY + TWO_HYPHENS
				+ LINE_END);
		// e.) Flush output buffer.
		ds.flush();
	}

}
