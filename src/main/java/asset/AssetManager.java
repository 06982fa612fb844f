/*
 * Runs asset transfers for a storage ID through a SyncClient and RequestFactory, with getInstance
 * sharing one lazily built instance. The fetch path (uploadFile, uploadFileWithListener,
 * uploadData) asks the server to prepare the asset, then lets RequestFactory download it to a
 * target; getUrlEntity only requests a download URL. The store path (uploadAssetFile and its
 * variants, leading into uploadAsset) negotiates an upload session in repeated prepare rounds and
 * then commits it. Every path turns a failed response into an AssetException and passes it, like
 * JSON errors, to handleException, which rethrows it as ApiException, RetryableException or
 * AuthException.
 */
package asset;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.DownloadTarget;
import app.e2ee.E2eeException;
import app.upload2.EncryptInfo;
import app.upload2.FileSource;
import app.upload2.ProgressListener;
import app.upload.model.Readiness;
import app.upload.model.RangingListener;
import app.upload.model.RequestFactory;
import app.upload.model.ResponseParameter;
import app.upload.model.UploadSession;

import error.ApiException;
import error.AuthException;
import error.RetryableException;

import pdc.PdcConstants.ResultCode;
import pdc.SyncClient;

/**
 * 资源文件管理(上传、下载共用) 工具类
 *
 */

public final class AssetManager {

    /**
     * Upper bound on prepare rounds in uploadAsset. Because it is a mutable static, a change
     * affects every later upload, and 0 skips straight to the commit request.
     */
    public static int maxRetries = 5;
    /**
     * Volatile so that the double-checked locking in getInstance never exposes a half-built
     * instance to another thread.
     */
    public volatile static AssetManager instance;
    public Context context;

    public AssetManager(Context context) {
        this.context = context;
    }

    public static AssetManager getInstance(Context context) {
        if (null == instance) {
            synchronized (AssetManager.class) {
                if (null == instance) {
                    // The context is checked only when the instance is first created; later calls
                    // return the existing instance and ignore their argument, even a null one.
                    if (context == null) {
                        throw new IllegalArgumentException("context can't be null");
                    }
                    instance = new AssetManager(context);

                }
            }
        }
        return instance;
    }

    /**
     * 封装下载接口
     *
     * @param storageId 存储ID
     * @param entity AssetEntity
     * @param syncClient SyncClient
     * @param saveTo File
     * @throws InterruptedException
     * @throws ApiException
     * @throws RetryableException
     */
    public void uploadFile(String storageId, AssetEntity entity, SyncClient syncClient, File saveTo, RangingListener listener)
            throws InterruptedException, ApiException,RetryableException, AuthException {
        // Same as uploadFileWithListener with a null Readiness.
        uploadFileWithListener(storageId, entity, syncClient, saveTo, listener, null);
    }

    /**
     * 封装下载接口
     *
     * @param storageId 存储ID
     * @param entity AssetEntity
     * @param syncClient SyncClient
     * @param saveTo File
     * @param listener 用于监听下载进度
     * @throws InterruptedException
     * @throws ApiException
     * @throws RetryableException
     */
    public void uploadFileWithListener(String storageId, AssetEntity entity, SyncClient syncClient, File saveTo, RangingListener listener, Readiness readiness)
            throws InterruptedException, ApiException,RetryableException, AuthException {
        if (saveTo == null) {
            throw new ApiException("参数错误，请参考API文档");
        }
        // saveTo is null-checked here because DownloadTarget.forFile runs before uploadData's own
        // checks.
        uploadData(storageId, entity, syncClient, DownloadTarget.forFile(saveTo), listener, readiness);
    }

    /**
     * 封装下载接口
     *
     * @param storageId 存储ID
     * @param entity AssetEntity
     * @param syncClient SyncClient
     * @param output DownloadTarget
     * @throws InterruptedException
     * @throws ApiException
     * @throws RetryableException
     */
    public void uploadData(String storageId, AssetEntity entity, SyncClient syncClient,DownloadTarget output, RangingListener listener, Readiness readiness)
            throws InterruptedException, ApiException,RetryableException, AuthException {
        if (TextUtils.isEmpty(storageId) || entity == null || syncClient == null || output == null) {
            throw new ApiException("参数错误，请参考API文档");
        }
        try {
            // Asks the server to prepare the asset, then RequestFactory.download writes it into
            // output using parameters parsed from the reply.
            ApiResponse response = syncClient.prepareAsset(storageId, entity);
            if (response.isSuccess()){
                ResponseParameter parameter = RequestFactory.getInstance(context).parseResponse(response.json);
                RequestFactory.getInstance(context).download(output, parameter, listener, readiness);
            } else {
                // The response's watermark is passed as retrytime, so for RETRIABLE_ERROR it
                // becomes the second argument of the RetryableException.
                throw new AssetException(response.getDescription(),
                        response.getErrorType(), response.errorCode,
                        response.isRetriable(), response.getWatermark());
            }

        } catch (AssetException e) {
            // handleException throws for both caught types, so this method ends in an exception
            // rather than returning normally.
            handleException(e);
        } catch (JSONException e) {
            handleException(e);
        }
    }

    /**
     * 获取下载链接
     *
     * @param storageId 存储ID
     * @param entity AssetEntity
     * @param syncClient SyncClient
     * @return UrlEntity
     * @throws InterruptedException
     * @throws ApiException
     * @throws RetryableException
     */
    public UrlEntity getUrlEntity(String storageId, AssetEntity entity, SyncClient syncClient, RangingListener listener)
            throws InterruptedException, ApiException,RetryableException, AuthException {
        if (TextUtils.isEmpty(storageId) || entity == null || syncClient == null ) {
            throw new ApiException("参数错误，请参考API文档");
        }
        try {
            // The reply holds a storage object whose expireAt and downloadUrl fields form the
            // returned UrlEntity.
            ApiResponse response = syncClient.uploadAsset(storageId, entity);
            if (response.isSuccess()){
                return AssetUtils.parseUrlEntity(response.json);
            } else {
                throw new AssetException(response.getDescription(),
                        response.getErrorType(), response.errorCode,
                        response.isRetriable(), response.getWatermark());
            }
        } catch (AssetException e) {
            handleException(e);
        } catch (JSONException e) {
            handleException(e);
        }
        // Required by the compiler; both catch branches end with handleException throwing, so null
        // is not returned from them.
        return null;
    }

    public final void handleException(Exception e) throws RetryableException, ApiException, AuthException {
        if (e instanceof AssetException) {
            AssetException ee = (AssetException) e;
            ResultCode type = ee.errorType;
            // A null type marks a wrapped local failure from the cause-taking constructor, so the
            // full toString, with the cause's class and message, becomes the ApiException text.
            if (type == null) {
                throw new ApiException(ee.toString());
            }
            switch (type) {
                case RETRIABLE_ERROR:
                    throw new RetryableException(ee.description, ee.retrytime);
                case UNRETRIABLE_ERROR:
                    throw new ApiException(ee.description, ee.errorCode);
                case AUTH_FAILED:
                    throw new AuthException();
                default:
                    throw new ApiException(ee.description);
            }
        } else if (e instanceof JSONException) {
            // Other exception types return without throwing; callers pass only AssetException or
            // JSONException.
            throw new ApiException(e);
        }
    }

    /**
     * 封装上传接口
     *
     * @param storageId 存储ID
     * @param syncClient SyncClient
     * @param file File
     * @param listener 进度监听
     * @return AssetEntity
     */
    public AssetEntity uploadAssetFileWithListener(String storageId, SyncClient syncClient,
                                                   File file, RangingListener listener, Readiness readiness, boolean encrypt) throws InterruptedException, RetryableException, ApiException,
            AuthException {
        if (file == null) {
            throw new ApiException("参数错误，请参考API文档");
        }
        // The file is checked here before FileSource.forFile wraps it; uploadAsset checks the
        // resulting source again.
        return uploadAsset(storageId, syncClient, FileSource.forFile(file), listener, readiness, encrypt);
    }

    /**
     * 封装上传接口
     *
     * @param storageId 存储ID
     * @param syncClient SyncClient
     * @param file File
     * @return AssetEntity
     */
    public AssetEntity uploadAssetFile(String storageId, SyncClient syncClient,
                                                   File file, RangingListener listener, boolean encrypt) throws InterruptedException, RetryableException, ApiException,
            AuthException {
        return uploadAssetFileWithListener(storageId, syncClient, file, listener, null, encrypt);
    }

    /**
     * 上传接口
     *
     * @param storageId 存储ID
     * @param syncClient SyncClient
     * @param source FileSource
     * @param listener RangingListener
     * @return AssetEntity
     * @throws InterruptedException
     * @throws RetryableException
     * @throws ApiException
     * @throws AuthException
     */
    public AssetEntity uploadAsset(String storageId, SyncClient syncClient,
                                   FileSource source, RangingListener listener, Readiness readiness, boolean encrypt) throws InterruptedException,
            RetryableException, ApiException, AuthException {
        if (TextUtils.isEmpty(storageId) || syncClient == null || source == null) {
            throw new ApiException("参数错误，请参考API文档");
        }
        EncryptInfo encryptInfo;
        try {
            // Encryption setup fails before any network call, and its E2eeException reaches the
            // caller as an ApiException.
            encryptInfo = EncryptInfo.EncryptInfoFactory.create(encrypt);
        } catch (E2eeException e) {
            throw new ApiException(e);
        }

        UploadSession session = new UploadSession(source, listener, readiness, encryptInfo);
        ProgressListener progressListener = RequestFactory.getInstance(context).createProgressListener(session);
        // The first listener is bound before the loop; each later round creates a fresh one, which
        // is bound only after a successful prepare reply.
        RequestFactory.getInstance(context).bindProgress(session, progressListener);
        int index = 0;
        try {
            // Each round sends a prepare request built from the session's current state. The loop
            // ends when the session stops reporting ready or after maxRetries rounds (5 by
            // default). Unless a round returned or threw, the commit request below then runs
            // whichever condition ended the loop.
            while (session.isReady() && index < maxRetries) {
                if (index != 0) {
                    progressListener = RequestFactory.getInstance(context).createProgressListener(session);
                }
                ApiResponse response = syncClient.prepareAssetStream(storageId, RequestFactory.getInstance(context).buildCloudRequest(session));
                if (response.isSuccess()) {
                    JSONObject json = response.json;
                    // getBoolean throws JSONException when existed is absent, which surfaces as
                    // ApiException; when it is true, the asset is already stored and is returned
                    // without sending any data.
                    if (json.getBoolean(AssetJsonKeys.EXISTED)) {
                        // storageId is passed as the type argument, so the returned entity's type
                        // is the storage ID.
                        return AssetUtils.parseAssetEntity(storageId, json);
                    } else {
                        // Stores the parsed reply on the session, from which both the next round's
                        // request and the final upload request are built.
                        session.setResult(RequestFactory.getInstance(context).parseResult(json));
                        RequestFactory.getInstance(context).bindProgress(session, progressListener);
                    }
                } else {
                    throw new AssetException(response.getDescription(),
                            response.getErrorType(), response.errorCode,
                            response.isRetriable(), response.getWatermark());
                }
                index++;
            }

            // Commits the upload; this request is also sent when the loop ran zero times because
            // the session was not ready or maxRetries is 0.
            ApiResponse response = syncClient.uploadAssetFile(storageId, RequestFactory.getInstance(context).buildUploadRequest(session));
            if (response.isSuccess()) {
                return AssetUtils.parseAssetEntity(storageId, response.json);
            } else {
                throw new AssetException(response.getDescription(),
                        response.getErrorType(), response.errorCode,
                        response.isRetriable(), response.getWatermark());
            }
        } catch (AssetException e) {
            handleException(e);
        } catch (JSONException e) {
            handleException(e);
        }
        // Reached only if handleException returns, which it does not do for either of the two
        // caught types.
        return null;
    }
}
