/*
 * Uploads a thumbnail file to one of several server URLs and records the server's reply in the
 * upload session. upload first hashes the source and rejects it if its SHA-1 differs from the file
 * metadata. uploadWithRetries then opens a fresh stream for each attempt and hands it to
 * uploadToAnyUrl, which tries the URLs in turn through uploadToUrl and doUpload. Each stream is
 * passed through the decoder chosen by createCipher before it is sent, and a successful reply is
 * stored by sendMetadata.
 */
package upload.thumbnail;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.net.error.ExceptionUtils;
import app.net.error.InvalidRequestException;
import app.net.error.RuntimeErrCodeException;
import app.net.error.StatusCodeException;
import app.net.error.TransferException;
import app.net.error.UploadResponseException;

import app.upload2.EncryptInfo;
import app.upload2.FileInfo;
import app.upload2.FileSource;
import app.upload2.StreamBody;
import app.upload2.TransferCallback;

import app.upload.model.UploadSession;

import app.util3.DigestUtil;
import app.util3.JsonUtil;
import app.util3.Recyclable;
import app.util3.SeekableInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import transport.ChunkInfo;
import transport.CloudRequest;
import transport.CloudResponse;
import stream.Decoder;
import transport.DecodingStream;
import transport.UploadClient;

import transfer.E2eeTransferDecoder;
import transfer.KeyStreamDecoder;
import transfer.NoOpDecoder;
import transfer.TransferStep;
import transfer.UploadKey;
import transfer.Uploader;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRetryTask implements Uploader {
    public static final String TAG = "ThumbnailUploader_Log";
    /**
     * Pause in milliseconds (5 * 1000 = 5000, five seconds) before a network-error retry in
     * uploadWithRetries.
     */
    public static final long RETRY_WAIT_TIME = 5 * 1000;

    public final UploadClient client;
    public final EncryptInfo encryptInfo;
    public final UploadSession uploadSession;

    public UploadRetryTask(UploadClient client, UploadSession uploadSession) {
        this.client = client;
        // createCipher reads the encryption settings from this field rather than asking the
        // session again.
        this.encryptInfo = uploadSession.getEncryptInfo();
        this.uploadSession = uploadSession;
    }

    public final FileInfo uploadToUrl(Uri url,
                                      SeekableInputStream ss, long count, UploadKey finalUploadKey,
                                      ChunkInfo chunkInfo) throws InterruptedException, TransferException {
        // 构建解码器并包装上传流。
        Decoder cipher;
        try {
            // A key failure is reported as the encode-key prepare step instead of escaping as
            // InvalidKeyException.
            cipher = createCipher(finalUploadKey);
        } catch (InvalidKeyException e) {
            throw TransferException.from(e, null, TransferStep.UPLOAD_THUMBNAIL_PREPARE_ENCODE_KEY);
        }
        DecodingStream encryptedStream = new DecodingStream(ss, cipher, 16384);

        return doUpload(url, encryptedStream, count, chunkInfo);
    }

    public final FileInfo doUpload(Uri uri,
                                   DecodingStream encryptedStream,
                                   long count,
                                   ChunkInfo chunkInfo) throws TransferException, InterruptedException {
        Map<String, Object> json = null;
        try {
            // POST whose body streams count bytes from the decoded stream; the response must pass
            // throwIfError and then carry status 200 before its body is parsed.
            CloudRequest request = new CloudRequest(CloudRequest.Method.POST, uri, null, null);
            request.setBody(new StreamBody(encryptedStream, count));
            CloudResponse response = client.execute(request, 4, chunkInfo);
            ExceptionUtils.throwIfError(response, TransferStep.UPLOAD_THUMBNAIL_REQUEST_XMS_HTTP);

            if (response.getStatusCode() != 200) {
                StatusCodeException exception = new StatusCodeException(response.getStatusCode(),
                                                                response.getMessage(), TransferStep.UPLOAD_THUMBNAIL_REQUEST_XMS_HTTP);
                Log.w(TAG, "Exception in doUpload", exception);
                throw exception;
            }

            json = JsonUtil.parse(response, TransferStep.UPLOAD_THUMBNAIL_REQUEST_XMS_HTTP);
            return new FileInfo(json);
        } finally {
            // Runs even when parsing or FileInfo construction throws, so a parsed map that
            // implements Recyclable is handed back; json is still null if the request failed
            // earlier, and then nothing is recycled.
            if (json instanceof Recyclable) {
                ((Recyclable) json).recycle();
            }
        }
    }

    public final Decoder createCipher(UploadKey uploadKey) throws InvalidKeyException {
        byte[] keystream = uploadKey.getBytes();
        // Choice order: keystream bytes from the upload key win; otherwise the E2EE decoder is
        // used only when the file is marked encrypted and has an encrypted file key; any other
        // case falls back to NoOpDecoder.
        if (keystream != null) {
            return new KeyStreamDecoder(keystream);
        } else if (encryptInfo.isEncrypted() && encryptInfo.getEncryptedFileKey() != null) {
            // Encrypted file: use E2ee decoder.
            return new E2eeTransferDecoder(encryptInfo.getEncryptedFileKey(), encryptInfo.getRecordIV(), 1);
        } else {
            // No encrypt.
            return new NoOpDecoder();
        }
    }

    /**
     * Writes the six reply fields into a JSON string and stores it as the session's upload key;
     * org.json's put removes a key whose value is null instead of storing it.
     */
    public final void sendMetadata(FileInfo fileInfo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("commit_meta", fileInfo.commitMeta);
        json.put("meta", fileInfo.meta);
        json.put("resolution", fileInfo.resolution);
        json.put("sha1", fileInfo.sha1);
        json.put("size", fileInfo.size);
        json.put("clusterId", fileInfo.clusterId);

        uploadSession.setUploadKey(json.toString());
    }

    /**
     * The SHA-1 check reads the whole file before any network request, so a modified file fails
     * with 403002 before anything is uploaded.
     */
    public void upload(FileSource source,
                       TransferCallback transferCallback,
                       ChunkInfo chunkInfo) throws TransferException, InterruptedException {
        // 检查文件是否被修改
        verifyFileUnchanged(source, transferCallback);

        // 上传
        uploadWithRetries(source, transferCallback, chunkInfo);
    }

    public final void uploadWithRetries(FileSource source,
                                        TransferCallback transferCallback,
                                        ChunkInfo chunkInfo) throws InterruptedException, TransferException {
        TransferStep lastStep = TransferStep.UPLOAD_PREPARE;
        // Shared budget for server-error, block-corruption and network-error retries.
        // decrementAndGet() > 0 allows a retry while the counter stays at 1 or more, so from 6 the
        // decrements give 5, 4, 3, 2, 1 (five retries) and the sixth failing attempt, reaching 0,
        // throws.
        AtomicInteger retries = new AtomicInteger(6);
        SeekableInputStream ss = null;

        while (retries.get() >= 0) {
            try {
                lastStep = TransferStep.UPLOAD_THUMBNAIL_PREPARE_STREAM;
                // ss is not reset in finally, so from the second pass this closes the previous
                // stream again before a new one is opened; each attempt reads from a fresh stream.
                if (ss != null) {
                    ss.close();
                    ss = null;
                }
                ss = source.openSeekableStream();
                FileInfo fileInfo;
                fileInfo = uploadToAnyUrl(ss, source.size, transferCallback, chunkInfo);

                // The step label switches here, so failures while handling the reply are reported
                // as the HTTP request step, while failures while opening or sending are reported
                // as stream preparation.
                lastStep = TransferStep.UPLOAD_THUMBNAIL_REQUEST_XMS_HTTP;
                if (fileInfo == null) {
                    throw new RuntimeErrCodeException(500008, "Return thumbnail info is null");
                }
                if (fileInfo.isSuccess()) {
                    // Block 0 is marked uploaded before the metadata is stored; a JSONException
                    // from sendMetadata is wrapped by the catch below.
                    transferCallback.getUploadKey().getBlock(0).uploaded = true;
                    sendMetadata(fileInfo);
                    return;
                } else if (fileInfo.isInvalidRequest()) {
                    transferCallback.onFailure();
                    InvalidRequestException exception = new InvalidRequestException(fileInfo.stat, lastStep);
                    Log.w(TAG, "Exception in upload thumbnail", exception);
                    throw exception;
                } else if (fileInfo.isServerError() && retries.decrementAndGet() > 0) {
                    Log.d(TAG, "retry upload thumbnail file");
                } else if (fileInfo.isBlockCorrupted() && retries.decrementAndGet() > 0) {
                    Log.d(TAG, "retry upload thumbnail");
                } else {
                    UploadResponseException exception = new UploadResponseException(200, fileInfo.stat, lastStep);
                    Log.w(TAG, "Exception in upload thumbnail file", exception);
                    transferCallback.onFailure();
                    throw exception;
                }
            } catch (Throwable t) {
                if (ExceptionUtils.isNetworkError(t) && retries.decrementAndGet() > 0) {
                    // Thread.interrupted() clears the interrupt flag, so the interruption is
                    // turned into an InterruptedException before sleeping.
                    if (Thread.interrupted()) {
                        throw new InterruptedException();
                    }
                    Thread.sleep(RETRY_WAIT_TIME);
                } else {
                    throw TransferException.from(t, null, lastStep);
                }
            } finally {
                // 每轮结束都关闭流
                if (ss != null) {
                    try {
                        ss.close();
                    } catch (Throwable t) {
                        // Ignore
                    }
                }
            }
        }
    }

    public final FileInfo uploadToAnyUrl(SeekableInputStream ss,
                                         long count,
                                         TransferCallback transferCallback,
                                         ChunkInfo chunkInfo) throws TransferException, InterruptedException {
        UploadKey finalUploadKey = transferCallback.getUploadKey();
        String[] urls = finalUploadKey.getTags();
        if (urls == null || urls.length <= 0) {
            throw new IllegalArgumentException("No available urls.");
        }
        FileInfo last = null;
        for (int i = 0; i < urls.length; i++) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            // Each URL gets /upload_thumbnail appended and the upload key's text as the meta query
            // parameter.
            Uri.Builder ub = Uri.parse(urls[i] + "/upload_thumbnail").buildUpon();
            ub.appendQueryParameter("meta", finalUploadKey.getText());

            try {
                last = uploadToUrl(ub.build(), ss, count, finalUploadKey, chunkInfo);
                break;
            } catch (Exception e) {
                ExceptionUtils.rethrowIfInterrupted(e);
                // A failure on an earlier URL that is not already wrapped moves on to the next
                // one; a wrapped failure, or any failure on the last URL, is thrown. With three
                // URLs, errors on urls[0] and urls[1] are passed over and an error on urls[2] is
                // thrown.
                if (ExceptionUtils.isWrapped(e) || i >= (urls.length - 1)) {
                    throw TransferException.from(e, "Failed when upload thumbnail", TransferStep.UPLOAD_THUMBNAIL_PREPARE_STREAM);
                }
            }
        }

        // Every pass either breaks after assigning last or throws, so this is null only if
        // uploadToUrl itself returned null; the caller checks for that.
        return last;
    }


    /**
     * 校验文件是否被修改
     */
    public final void verifyFileUnchanged(FileSource source, TransferCallback transferCallback) throws TransferException, InterruptedException {
        // The expected hash comes from the callback's file metadata; the actual one is computed by
        // reading the whole source stream.
        String fileKey = transferCallback.getFileMeta().getSha1();
        String fileSha1 = null;
        InputStream in = null;
        try {
            in = source.openStream();
            fileSha1 = DigestUtil.sha1(in);
        } catch (IOException e) {
            throw TransferException.from(e, null, TransferStep.UPLOAD_PREPARE);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                    // Ignore
                }
            }
        }

        // TextUtils.equals treats two nulls as equal, so a missing expected hash passes only when
        // the computed hash is also null; any other difference fails with code 403002 at the
        // prepare step.
        if (!TextUtils.equals(fileKey, fileSha1)) {
            throw new TransferException(403002, "Thumbnail file has changed.", TransferStep.UPLOAD_PREPARE);
        }
    }

}
