package app.upload.model;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.DownloadTarget;
import app.net.error.TransferException;
import app.upload2.FileSource;
import app.upload2.ProgressListener;
import app.util3.DigestUtil;
import error.ApiException;
import error.AuthException;
import error.RetryableException;
import transfer.TransferStep;
import upload.thumbnail.KeyMaterialInfo;

/**
 * Builds the request parameters of uploads and downloads from an UploadSession, reads the server's
 * answers, and maps transfer errors to ApiException/AuthException/RetryableException. The storage
 * transport that would move the bytes of an asset is not part of this tree, so sending or fetching
 * the content ends with an error.
 */
public class RequestFactory {

    public volatile static RequestFactory instance;
    public final Context context;

    public RequestFactory(Context context) {
        this.context = context;
    }

    public static RequestFactory getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestFactory.class) {
                if (instance == null) {
                    instance = new RequestFactory(context);
                }
            }
        }
        return instance;
    }

    /**
     * Always throws: AuthException and ApiException pass through, network failures become
     * RetryableException, anything else ApiException.
     */
    public void handleError(Exception e) throws AuthException, ApiException, RetryableException {
        if (e instanceof AuthException) {
            throw (AuthException) e;
        }
        if (e instanceof ApiException) {
            throw (ApiException) e;
        }
        if (e instanceof RetryableException) {
            throw (RetryableException) e;
        }
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        if (RetryableException.isRetryable(e) || RetryableException.isRetryable(cause)) {
            throw new RetryableException(e, e.getMessage(), RetryableException.NETWORK_DEFAULT_RETRY_TIME);
        }
        throw new ApiException(e);
    }

    public ProgressListener createProgressListener(UploadSession session)
            throws InterruptedException, AuthException, ApiException, RetryableException {
        try {
            return ProgressListener.create(session.getConfig(), session.getEncryptInfo());
        } catch (TransferException e) {
            handleError(e);
            return null;
        }
    }

    /**
     * Takes the file's MIME type and session id onto the session and marks it ready. When the
     * session already holds the server's answer to its upload request, the content is sent now;
     * there is no storage transport, so that ends with an error.
     */
    public void bindProgress(UploadSession session, ProgressListener listener)
            throws InterruptedException, AuthException, ApiException, RetryableException {
        session.setMimeType(listener.getMimeType());
        session.setSessionId(listener.getSessionId());
        session.setReady(true);
        if (session.getResult() != null) {
            handleError(new TransferException(TransferException.CODE_500000,
                    "No storage transport available", TransferStep.UPLOAD_PREPARE_STREAM));
        }
    }

    public String sha1(FileSource source) throws AuthException, ApiException, RetryableException {
        InputStream in = null;
        try {
            in = source.openStream();
            return DigestUtil.sha1(in);
        } catch (IOException e) {
            handleError(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public RequestUploadParameter buildUploadParameter(UploadSession session)
            throws AuthException, ApiException, RetryableException {
        FileSource source = session.getConfig();
        RequestUploadParameter parameter = new RequestUploadParameter(session.getUploadKey(),
                session.getFileName(), sha1(source), source.size, session.getFileName(),
                session.getEncryptInfo());
        parameter.setMimeType(session.getMimeType());
        return parameter;
    }

    public RequestUploadParameter buildCloudRequest(UploadSession session)
            throws AuthException, ApiException, RetryableException {
        return buildUploadParameter(session);
    }

    public CommitParameter buildCommitParameter(UploadSession session)
            throws AuthException, ApiException, RetryableException {
        FileSource source = session.getConfig();
        return new CommitParameter(session.getUploadKey(), session.getFileName(),
                session.getSessionId(), sha1(source), source.size, session.getEncryptInfo(), null);
    }

    public CommitParameter buildUploadRequest(UploadSession session)
            throws AuthException, ApiException, RetryableException {
        return buildCommitParameter(session);
    }

    public KeyMaterialInfo parseKeyMaterial(JSONObject data) throws JSONException {
        KeyMaterialInfo info = new KeyMaterialInfo();
        info.setPayload(data.toString());
        info.setCacheKey(data.optString("contentCacheKey", null));
        return info;
    }

    public UploadResult parseResult(JSONObject json) throws JSONException {
        UploadResult result = new UploadResult();
        result.setRawJson(json.toString());
        return result;
    }

    public ResponseParameter parseResponse(JSONObject json) throws JSONException {
        ResponseParameter parameter = new ResponseParameter();
        parameter.setRawJson(json.toString());
        return parameter;
    }

    /**
     * Fetches the content the answer names into output. There is no storage transport, so the
     * download ends with an error and output is left as it was.
     */
    public void download(DownloadTarget output, ResponseParameter parameter,
                         RangingListener listener, Readiness readiness)
            throws InterruptedException, AuthException, ApiException, RetryableException {
        handleError(new TransferException(TransferException.CODE_500000,
                "No storage transport available", TransferStep.DOWNLOAD_PREPARE));
    }
}
