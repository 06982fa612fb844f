/*
 * Uploads a file's thumbnails in two phases: for each thumbnail it asks the listener for upload
 * key material, sends the file in chunks through one shared UploadClient until the transfer
 * finishes, then asks the listener to commit. uploadThumbnails picks the small and large thumbnail
 * files from a controller, and uploadFile handles a single file; both lead into uploadThumbnail.
 * When origin file info is present, a per-width record IV taken from the origin SHA-1, together
 * with the origin key, sets up encryption for the transfer task. The session's ready flag links
 * uploadThumbnail's retry loop and pollUpload: true asks for another round, false means the
 * transfer is done.
 */
package app.thumbnail;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import builder.RequestBuilder;
import transport.ChunkInfo;
import transport.UploadClient;
import controller.ThumbnailController;
import app.e2ee.E2eeException;
import error.ApiException;
import error.AuthException;
import error.RetryableException;
import app.net.error.TransferException;
import org.json.JSONException;
import org.json.JSONObject;
import params.RequestParams;
import app.upload.model.CommitParameter;
import app.upload.model.Readiness;
import app.upload.model.RequestFactory;
import app.upload.model.RequestUploadParameter;
import app.upload.model.UploadSession;
import source.ThumbnailSource;
import source.ThumbnailWrapper;
import transfer.TransferStep;
import upload.thumbnail.KeyMaterialInfo;
import upload.thumbnail.UploadRetryTask;
import app.upload2.EncryptInfo;
import app.upload2.FileSource;
import app.upload2.ProgressListener;
import app.upload2.TransferCallback;
import app.util3.AppInfo;

/**
 * Uploads the thumbnails of a file.
 */
public class ThumbnailFileMaster<T extends ThumbnailSource> {

    public static final String TAG = "ThumbnailFileMaster";

    public final Context context;

    /**
     * Supplies the request and commit responses, checks them, and decides which thumbnail sizes to
     * upload; this class only drives the transfer between those calls.
     */
    public final ThumbnailCallbacks<T> listener;

    /**
     * Every UploadRetryTask created here uses this one client, so all chunk uploads share the
     * configuration set in the constructor.
     */
    public final UploadClient client;

    public ThumbnailFileMaster(Context context, ThumbnailCallbacks<T> listener) {
        this.context = context;
        this.listener = listener;
        this.client = new UploadClient(context);
        // Stores the user agent string under property 4 of the client before any upload runs.
        this.client.setProperty(4, buildUserAgent(context));
    }

    /**
     * Joins fixed product and SDK tokens with the app's package name and version name, so the
     * result is the same on every call for a given context.
     */
    public static String buildUserAgent(Context context) {
        String platformVersion = String.format("KssRC4/1.0 %s/%s S3SDK/%s",
                context.getPackageName(), AppInfo.getVersionName(context),
                "0.9.0a");
        return platformVersion;
    }

    /**
     * Builds request parameters from the key material's JSON, tagged with the request step, and
     * points the task at the key material's cache key as its upload URL.
     */
    public final TransferCallback buildUploadTask(KeyMaterialInfo array, ProgressListener data,
                                                  UploadSession session) throws JSONException, InterruptedException, TransferException {
        Map<String, Object> requestParams = RequestBuilder.build(
                array.toJson(),
                TransferStep.UPLOAD_THUMBNAIL_REQUEST_BIZ_HTTP);
        RequestParams requestParamsNative = new RequestParams(requestParams);
        TransferCallback task = new TransferCallback(data, requestParamsNative);
        task.setUploadUrl(array.getCacheKey());

        // set iv=recordIv, key=defaultKey
        if (session.getEncryptInfo().isEncrypted()) {
            task.setIv(session.getEncryptInfo().getRecordIV());
            task.setKey(session.getEncryptInfo().getAppKey().key);
        }
        return task;
    }


    /**
     * Derives the IV deterministically, so the same origin file and width always give the same IV.
     * Example: sha1 "abc" with width 270 hashes the text "abc270"; the first 16 digest bytes are
     * then Base64-encoded. A null sha1 throws ApiException, and a missing SHA1 algorithm becomes
     * an E2eeException.
     */
    public final String createRecordIv(int width, String sha1) throws ApiException, E2eeException {
        try {
            if(sha1 == null) {
                throw new ApiException("origin file sha1 is null");
            }
            MessageDigest sha = MessageDigest.getInstance("SHA1");
            sha.update((sha1 + width).getBytes());
            byte[] sd = sha.digest();
            byte[] iv = new byte[16];
            // SHA-1 gives 20 bytes; only the first 16 are kept, matching the IV array size.
            System.arraycopy(sd, 0, iv, 0, 16);

            return Base64.encodeToString(iv, 11);
        } catch (NoSuchAlgorithmException e) {
            throw new E2eeException("NoSuchAlgorithmException happened when get record iv", e);
        }
    }

    /**
     * Delegates to the RequestFactory, which may turn the exception into one of the declared
     * exceptions; if it returns normally, the caller carries on.
     */
    public final void reportError(Exception e) throws AuthException, ApiException, RetryableException {
        RequestFactory.getInstance(context).handleError(e);
    }

    public final void uploadThumbnail(T source, FileSource fileSource, Readiness readiness,
                                      int width, OriginFileInfo originFileInfo)
            throws ApiException, AuthException, RetryableException, InterruptedException, TransferException {
        // Both the source and the file are required; encryption info and readiness are passed on
        // without a check here.
        if (source == null || fileSource == null) {
            throw new ApiException("参数错误，请参考API文档");
        }
        UploadSession session = null;
        EncryptInfo encryptInfo;
        try {
            if (originFileInfo != null) {
                String recordIV = createRecordIv(width, originFileInfo.sha1);
                encryptInfo = EncryptInfo.EncryptInfoFactory.createFromRecord(recordIV, originFileInfo.encryptionKey);
            } else {
                encryptInfo = EncryptInfo.EncryptInfoFactory.create(false);
            }
        } catch (E2eeException | JSONException unexpected) {
            // If reportError returns instead of throwing, the upload continues with null
            // encryption info.
            reportError(unexpected);
            encryptInfo = null;
        }
        ProgressListener data = ProgressListener.create(fileSource, encryptInfo);
        session = new UploadSession(fileSource, null, readiness, encryptInfo);
        session.setMimeType(data.getMimeType());
        session.setSessionId(data.getSessionId());
        // Starting as ready lets the loop below make its first request; pollUpload clears the flag
        // once the transfer finishes.
        session.setReady(true);

        // Records the current phase so that a JSONException can be tagged with the step where it
        // happened.
        TransferStep step = TransferStep.UPLOAD_THUMBNAIL_REQUEST_BIZ_HTTP;
        try {
            int retryCount = 0;
            // At most five request-and-transfer rounds. Each round ends either with pollUpload
            // finishing (ready false, the loop exits) or asking for a reupload (ready true, the
            // next round requests fresh key material).
            while (retryCount < 5 && session.isReady()) {
                retryCount++;
                RequestUploadParameter requestUploadParameter = RequestFactory.getInstance(context).buildUploadParameter(session);
                JSONObject uploadArgs = listener.upload(source, requestUploadParameter);
                // a non-null result means the response was an error and has been handled
                if (listener.checkUploadResponse(source, uploadArgs) != null) {
                    return;
                }
                JSONObject uploadArgsArray = uploadArgs.getJSONObject("data");
                KeyMaterialInfo array = RequestFactory.getInstance(context).parseKeyMaterial(uploadArgsArray);
                TransferCallback task = buildUploadTask(array, data, session);
                pollUpload(session, task, fileSource);
            }
            // Still ready after five rounds means every round ended in a reupload request.
            if (session.isReady()) {
                throw new ApiException("thumbnail upload not finished");
            }

            // Commit runs only after a finished transfer, and the session then carries the tag and
            // MIME type set by pollUpload.
            step = TransferStep.UPLOAD_THUMBNAIL_REQUEST_COMMIT;
            CommitParameter commitParameter = RequestFactory.getInstance(context).buildCommitParameter(session);
            JSONObject commitRespond = listener.commitUpload(source, commitParameter);
            listener.onCommitResponse(source, commitRespond);
        } catch (JSONException e) {
            // The failing phase travels as the exception's extra, so callers can tell request
            // failures from commit failures.
            ApiException apiException = new ApiException(e);
            apiException.setExtra(step.toString());
            throw apiException;
        }

    }

    public final void pollUpload(UploadSession session, TransferCallback callback, FileSource fileSource) throws InterruptedException, AuthException, ApiException, RetryableException, TransferException {
        // Thread.interrupted clears the flag as it reads it, so the InterruptedException thrown
        // below is the only remaining signal of the interrupt.
        while (!Thread.interrupted()) {
            if (callback.isFinished()) {
                // Keeps the callback's tag and final MIME type on the session for the commit
                // parameters.
                session.setTag(callback.getTag());
                session.setMimeType(callback.getProgressListener().getMimeType());
                session.setReady(false);
                return;
            } else if (callback.needsReupload()) {
                session.setReady(true);
                return;
            } else {
                // While the callback is neither finished nor asking for a reupload, each pass
                // sends more data through a new UploadRetryTask over the shared client, then
                // checks the callback again.
                ChunkInfo chunkInfo = ChunkInfo.Factory.create(session.getReadiness());
                UploadRetryTask retryTask = new  UploadRetryTask(client, session);
                retryTask.upload(fileSource, callback, chunkInfo);
            }
        }

        throw new InterruptedException();
    }

    /**
     * Origin info is parsed only when commitResult is non-null; otherwise null is passed on and
     * the thumbnail goes up unencrypted. Transfer and JSON failures go to reportError instead of
     * propagating as they are.
     */
    public void uploadFile(T source, File file, Readiness readiness, int width, String originJsonStr, JSONObject commitResult)
            throws AuthException, ApiException, InterruptedException, RetryableException {
        Exception exception;
        try {
            OriginFileInfo originFileInfo = null;
            if (commitResult != null) {
                 originFileInfo = OriginFileInfo.Parser.parse(originJsonStr, commitResult);
            }
            uploadThumbnail(source, FileSource.forFile(file), readiness, width, originFileInfo);
            return;
        } catch (TransferException e) {
            exception = e;
        } catch (JSONException e) {
            exception = e;
        }
        reportError(exception);
    }

    /**
     * Uploads up to two sizes from the same controller, each one only if the listener asks for it;
     * a null controller skips everything.
     */
    public void uploadThumbnails(T source, String name, Readiness readiness, OriginFileInfo fileInfo)
                                 throws IOException, AuthException, ApiException,
            InterruptedException, RetryableException {
        ThumbnailController controller = listener.getThumbnailController(source);
        if (controller == null) {
            Log.i(TAG, "thumbnail controller is null, not need upload thumbnail");
            return;
        }
        // One wrapper serves as the upload source for both sizes, and the controller's width is
        // changed between the two uploads.
        ThumbnailWrapper wrapper = new ThumbnailWrapper(3, controller);
        File smallThumbnailFile, largeThumbnailFile;
        try {
            if (listener.shouldUploadSmallThumbnail(source)) {
                Log.i(TAG, "upload small thumbnail");
                smallThumbnailFile = controller.getSmallThumbnailFile(name);
                // The same width goes to the controller and to uploadThumbnail, so each size gets
                // its own record IV from the same origin SHA-1.
                controller.setWidth(270);
                uploadThumbnail((T) wrapper, FileSource.forFile(smallThumbnailFile),
                        readiness, 270, fileInfo);
            }
            if (listener.shouldUploadLargeThumbnail(source)) {
                Log.i(TAG, "upload large thumbnail");
                largeThumbnailFile = controller.getLargeThumbnailFile(name);
                controller.setWidth(1080);
                uploadThumbnail((T) wrapper, FileSource.forFile(largeThumbnailFile),
                        readiness, 1080, fileInfo);
            }
        } catch (TransferException e) {
            // A transfer failure on the small thumbnail also skips the large one, since both
            // uploads share this try block.
            reportError(e);
        }
    }
}
