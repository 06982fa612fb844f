/*
 * Uploads files to a cloud service chunk by chunk and downloads them back, sending each request
 * with the userId, authToken and cookie held in this object. The cookie and authToken fields stay
 * null until setAuthToken runs. An upload runs through uploadFile: it opens the source, registers
 * a connectivity receiver, asks checkFileExists whether the server already has the file, and
 * otherwise loops in uploadChunks. The receiver rewrites the shared chunkSize field, and the
 * upload loop reads it again for each chunk. Downloads pass validateParams and getDownloadUrl,
 * then read "mfs" content directly through ShareDownloader or hand "kss" content to runTransfer,
 * which loads decryptionKey once and reuses it.
 */
package app.upload;

import android.accounts.NetworkErrorException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import accountutil.AccountManager2;
import auth.AuthToken;
import com.xiaomi.accountsdk.request.CipherException;
import app.e2ee.E2eeException;
import decrypt.DecryptionKey;
import decrypt.FileDecryptor;
import e2ee.AppKey;
import e2ee.KeyManager;
import app.exception.BasicException;
import app.exception.CloudAccessException;
import app.exception.NetworkException;
import app.exception.ResultException;
import app.exception.ValidationException;
import app.proxy.Logger;

public class CloudFileTransfer {
    /**
     * Fixed at construction; when true, uploadChunks asks KeyManager for an AppKey and attaches an
     * EncryptionInfo to every chunk request.
     */
    public final boolean acceleratorEnabled;
    public String userId;
    public String cookie;
    public Context context;
    /**
     * Shared between the upload loop and NetworkChangeReceiver: 0 means no connected network,
     * otherwise the value from getChunkSizeForNetwork.
     */
    public int chunkSize;
    public String deviceId;
    public AuthToken authToken;
    /**
     * Loaded on the first runTransfer call and reused by every later transfer on this instance.
     */
    public DecryptionKey decryptionKey;

    /**
     * Created on the first registerNetworkReceiver call and reused for later registrations.
     */
    public NetworkChangeReceiver networkReceiver;

    public CloudFileTransfer(Context context, String userId, boolean isAcceleratorEnabled) {
        // Delegates with a null deviceId, which is then passed unchanged into every request this
        // object builds.
        this(context, userId, null, isAcceleratorEnabled);
    }

    public CloudFileTransfer(Context context, String userId, String deviceId,
                             boolean isAcceleratorEnabled) {
        // Only userId is checked here; the token arrives later through setAuthToken, and context
        // is stored as given.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("The userId and authtoken should not be null");
        }
        this.userId = userId;
        this.context = context;
        this.deviceId = deviceId;
        this.acceleratorEnabled = isAcceleratorEnabled;
    }

    public void setAuthToken(AuthToken token) {
        if (token == null) {
            throw new IllegalArgumentException("The authtoken should not be null");
        }
        // The account id from the AccountManager2 singleton goes into the cookie; when it is
        // empty, buildCookieString leaves the cUserId part out.
        String cUserId = AccountManager2.getInstance().getUserId();
        this.cookie = buildCookieString(this.userId, cUserId, token.authToken);
        this.authToken = token;
    }

    public static String buildServiceCookie(String userId, String stken) {
        return buildCookieString(userId, null, stken);
    }

    /**
     * Only stken and cUserId enter the string: for example ("u", "c", "t") gives "serviceToken=t;
     * cUserId=c", while ("u", null, "t") gives just "serviceToken=t".
     */
    public static String buildCookieString(String userId, String cUserId, String stken) {
        StringBuilder cookie = new StringBuilder();
        cookie.append("serviceToken=");
        cookie.append(stken);
        if (!TextUtils.isEmpty(cUserId)) {
            cookie.append("; cUserId=");
            cookie.append(cUserId);
        }
        return cookie.toString();
    }

    /**
     * Sends one existence check and reads the reply code: 0 returns the parsed result, 10008
     * throws BasicException with the server description, and any other code, or a null response,
     * ends in ResultException.
     */
    public FileShareResult checkFileExists(UploadSource upload, Collection<String> shareTo)
            throws ClientProtocolException,
            IOException,
            JSONException,
            ResultException,
            CloudAccessException,
            BasicException {
        Logger.log("Current chunk size is:" + chunkSize);

        // Check whether the file already exists
        ApiResponse result;
        {
            CloudRequest checkRequest = new CheckExistRequest(upload, deviceId, context);
            // A shareTo of ["a", "b"] is sent as the single parameter "a,b"; a null or empty
            // collection adds nothing.
            if (shareTo != null && !shareTo.isEmpty()) {
                checkRequest.addParam("shareTo", TextUtils.join(",", shareTo));
            }
            JSONObject response = checkRequest.requestJson(userId, authToken, cookie);
            if (response == null) {
                throw new ResultException("Cloud service error in check file exits");
            }

            result = ApiResponse.fromJson(response);
            switch (result.code) {
                case 0:
                    // For mixin2 types the tmpid and hosting server from this reply are stored on
                    // the source; optString with a null default leaves them null when the keys are
                    // absent.
                    if (FileTypes.isMixin2(upload.getFileType())) {
                        upload.setTempId(result.data.optString("tmpid", null));
                        upload.setHostingServer(result.data.optString("_hostingserver", null));
                    }
                    return FileShareResult.fromJson(result.data);
                case 10008:
                    throw new BasicException(result.description);
            }
        }
        throw new ResultException("Cloud service error in check file exits");
    }

    /**
     * Returns null for a null source; otherwise it returns a FileShareResult or throws.
     */
    public FileShareResult uploadFile(UploadSource upload, Collection<String> shareTo)
            throws IOException, ValidationException, NetworkErrorException, ResultException, 
            CloudAccessException, BasicException {
        if (upload == null) {
            // A missing upload source yields null
            Logger.log("The file should not be null");
            return null;
        }

        // The network check runs before the receiver is registered and before the try block, so a
        // disconnected device throws here without opening the source or reaching the finally
        // block's unregister call.
        chunkSize = getChunkSizeForNetwork(context);
        if (chunkSize == 0) {
            throw new NetworkErrorException("Network is not connected");
        }
        // Registration happens just before the try, so the finally block unregisters the receiver
        // on every exit path after this point, including the success returns.
        registerNetworkReceiver();

        try {
            FileShareResult result;
            upload.open();

            result = checkFileExists(upload, shareTo);
            // A non-empty fileId or shareId means the server already holds the file, so no chunks
            // are sent.
            if (result != null && (!TextUtils.isEmpty(result.fileId) || !TextUtils
                    .isEmpty(result.shareId))) {
                Logger.log("The file already exist:" + result);
                return result;
            }
            
            result = uploadChunks(upload, shareTo);
            if (result != null) {
                Logger.log("The file upload success:" + result);
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NetworkException e) {
            e.printStackTrace();
        } catch (E2eeException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            upload.close();
            unregisterNetworkReceiver();
        }

        // Reached when uploadChunks returns null or when one of the caught exceptions occurred.
        throw new ResultException("Cloud server fails when upload files");
    }

    /**
     * Sends chunks until the source offset reaches its total size. Each reply code decides what
     * happens next: 0 either stores the first chunk's tmpid or returns the final result; the retry
     * and reset codes stay in the loop; the other listed codes throw. Codes not listed fall out of
     * the switch, and the loop sends again from the source's current state.
     */
    public final FileShareResult uploadChunks(UploadSource upload, Collection<String> shareTo)
            throws ClientProtocolException,
                    IOException,
                    JSONException,
                    NetworkException,
                    ValidationException,
                    ResultException,
                    CloudAccessException,
                    BasicException, E2eeException, InterruptedException {

        // Without the accelerator, or when KeyManager returns no key, clientEventReporter stays
        // null and requests carry no EncryptionInfo.
        final AppKey appKey = this.acceleratorEnabled ? KeyManager.getInstance().getAppKey() : null;
        EncryptionInfo clientEventReporter = appKey != null
                ? new EncryptionInfo(upload, appKey)
                : null;

        ApiResponse result;
        int errorCount = 0;
        while (upload.getOffset() < upload.getTotalSize()) {
            // The network receiver may change the chunk size while uploading
            int currentChunkSize = chunkSize;
            // A size of 0 means the network dropped; the log is skipped to avoid dividing by zero.
            // At offset 8388608 with size 4194304, the log names chunk 2.
            if (currentChunkSize != 0) {
                Logger.log("Current chunk size is:"
                        + currentChunkSize
                        + " the "
                        + upload.getOffset()
                        / currentChunkSize
                        + " chunk");
            }
            // Both flags are taken before the request is sent, so the switch below judges the
            // reply by the position this chunk was sent from.
            boolean firstRequest = upload.isAtStart();
            boolean lastRequest = upload.reachesEnd(currentChunkSize);

            CloudRequest chunkRequest = new ChunkUploadRequest(upload, lastRequest, currentChunkSize,
                    upload.getOffset(), deviceId, clientEventReporter, context);
            if (shareTo != null && !shareTo.isEmpty()) {
                chunkRequest.addParam("shareTo", TextUtils.join(",", shareTo));
            }

            JSONObject response = chunkRequest.requestJson(userId, authToken, cookie);
            if (response == null) {
                throw new ResultException("Cloud service fails when upload file");
            }

            result = ApiResponse.fromJson(response);

            // Any code other than 80002 clears the counter, so only back-to-back 80002 replies
            // count toward the retry limit.
            if (result.code != 80002) {
                errorCount = 0;
            }

            switch (result.code) {
                case 0:
                    // A file that fits in one chunk is both first and last and takes the return
                    // branch. A first chunk that is not last must yield both tmpid and hosting
                    // server; otherwise an IllegalStateException propagates through uploadFile's
                    // finally block, because uploadFile does not catch it.
                    if (firstRequest && !lastRequest) {
                        // Save the tempid and hosting server
                        upload.tempId = result.data.optString("tmpid", null);
                        upload.hostingServer = result.data.optString("_hostingserver", null);
                        // Continue with chunk uploading
                        if (TextUtils.isEmpty(upload.tempId) || TextUtils.isEmpty(upload.hostingServer))
                            throw new IllegalStateException("Server error: The first chunk's response does not contain the tempid or hosting server");
                        break;
                    } else if (lastRequest) {
                        // The last chunk's response includes information about the file
                        return FileShareResult.fromJson(result.data);
                    }
                    break;
                case 80002:
                    // Trace: the first three consecutive 80002 replies each wait 5 seconds and
                    // raise errorCount to 1, 2 and 3. A fourth consecutive 80002 throws, after
                    // about 15 seconds of waiting in total.
                    if (errorCount == 3) {
                        throw new IOException("Read file error");
                    } else {
                        try {
                            // An interrupt during this wait stops the upload.
                            Thread.sleep(5000L);
                            errorCount++;
                        } catch (InterruptedException e) {
                            throw e;
                        }
                    }
                    break;
                case 80005:
                    // The source is rewound and, when encryption is on, the cipher is reset as
                    // well, so the encrypted stream restarts together with the data.
                    upload.reset();
                    if (clientEventReporter != null) {
                        clientEventReporter.resetCipher();
                    }
                    break;
                case 80001:
                    throw new IOException("The file digest error");
                case 80003:
                    throw new NetworkException("Can't write file at offset:" + upload.getOffset());
                case 80004:
                    throw new ValidationException("The file size:"
                            + upload.getTotalSize()
                            + " exceeds the limit");
                case 10008:
                    throw new BasicException(result.description);
            }
        }
        // Reached only when the loop ends without a last-chunk reply returning. A source with
        // total size 0 skips the loop entirely and lands here.
        throw new IOException("Read file error");
    }

    /**
     * The return value depends on the reply: OK after the bytes are written, the transfer's mapped
     * result for "kss", Unsupported when neither branch applies, and Error for a null response,
     * data or content. Cipher failures become IOException, while a URISyntaxException is printed
     * and yields Error.
     */
    public ResultMapper.Result downloadToFile(String appId, String fileId, String type, File f)
            throws NetworkErrorException,
                   IOException,
                   ResultException,
                   CloudAccessException,
                   BasicException, JSONException {
        validateParams(fileId, type);
        
        try {
            JSONObject responseJson = getDownloadUrl(fileId, type);
            if (responseJson == null) {
                return ResultMapper.Result.Error;
            }
            JSONObject data = responseJson.optJSONObject("data");
            if (data == null) {
                return ResultMapper.Result.Error;
            }
            // "mfs" is tested first, so a descriptor that carries both keys takes the direct path;
            // mixin2 types always take it.
            if (data.has("mfs") || FileTypes.isMixin2(type)) {
                // Content with a direct link is fetched without the transfer
                byte[] content = readContentBytes(data, type);
                if (content == null) {
                    return ResultMapper.Result.Error;
                }
                // The target file is overwritten with the whole downloaded content, and the stream
                // is closed even if the write fails.
                OutputStream outputStream = new FileOutputStream(f);
                try {
                    outputStream.write(content);
                } finally {
                    outputStream.close();
                }
            } else if (data.has("kss")) {
                return this.runTransfer(appId, responseJson, f);
            } else {
                return ResultMapper.Result.Unsupported;
            }
            return ResultMapper.Result.OK;
        } catch (CipherException e) {
            throw new IOException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return ResultMapper.Result.Error;
    }

    /**
     * Returns the content bytes or null. Unlike downloadToFile, only the "mfs" key selects the
     * direct path here, and type is passed to the server but not to the parser.
     */
    public byte[] downloadBytes(String appId, String fileId, String type)
            throws NetworkErrorException,
                   IOException,
                   ResultException,
                   CloudAccessException,
                   BasicException, JSONException {
        validateParams(fileId, type);
        try {
            JSONObject responseJson = getDownloadUrl(fileId, type);
            if (responseJson == null) {
                return null;
            }
            JSONObject data = responseJson.optJSONObject("data");
            if (data == null) {
                return null;
            }
            if (data.has("mfs")) {
                return readMfsContent(data);
            } else if (data.has("kss")) {
                // Download the file into the cache file and then 
                // read the bytes from the cache
                File cacheFile = new File(context.getCacheDir() + File.separator + fileId);
                if (runTransfer(appId, responseJson, cacheFile) ==
                        ResultMapper.Result.OK) {
                    InputStream cacheFileStream = null;
                    try {
                        cacheFileStream = new FileInputStream(cacheFile);
                        // The buffer is sized by available() and filled by a single read call.
                        byte[] content = new byte[cacheFileStream.available()];
                        cacheFileStream.read(content);
                        cacheFileStream.close();
                        return content;
                    } finally {
                        if (cacheFileStream != null) {
                            cacheFileStream.close();
                        }
                        // The finally block deletes the cache copy after reading, so only the
                        // returned array keeps the content.
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                    }
                }
            }
        } catch (CipherException e) {
            throw new IOException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Lazily loads decryptionKey for appId and then lets FileDecryptor write the content into f.
     * The code string it returns is mapped through ResultMapper.fromResult. A failed key load is
     * rethrown as a new CloudAccessException that carries only the original reason.
     */
    public final ResultMapper.Result runTransfer(String appId, JSONObject responseJson, File f) throws IllegalBlockSizeException, BadPaddingException, JSONException,
            IOException, URISyntaxException, CloudAccessException {
        if (decryptionKey == null) {
            try {
                decryptionKey = FileDecryptor.loadKey(context, appId, authToken);
            } catch (CloudAccessException e) {
                throw new CloudAccessException(e.getReason());
            }
        }
        FileDecryptor decryptor = new FileDecryptor();
        String transferCode = decryptor.decrypt(context, decryptionKey, null, responseJson, f);
        return ResultMapper.fromResult(transferCode);
    }

    public final byte[] readMfsContent(JSONObject data) throws JSONException,
            IllegalBlockSizeException,
            BadPaddingException,
            IOException,
            ResultException,
            CipherException, CloudAccessException {
        // A null type makes the parser read the URL, key and hash from the nested "mfs" object.
        return readContentBytes(data, null);
    } 
    
    public final byte[] readContentBytes(JSONObject data, String type) throws JSONException,
            IllegalBlockSizeException,
            BadPaddingException,
            IOException,
            ResultException,
            CipherException, CloudAccessException {
        DownloadInfo downloadInfo = parseDownloadInfoForType(data, type);
        // Both a URL and a SHA-1 are required; contentKey may be null and is passed through as it
        // is. Otherwise the method returns null without making a request.
        if (downloadInfo.downloadUrl != null && downloadInfo.fileSha1 != null) {
            // Using ShareDownloader to retrieve the bytes
            ShareDownloader downloader = new ShareDownloader(
                    downloadInfo.downloadUrl,
                    downloadInfo.contentKey,
                    downloadInfo.fileSha1, true, context);
            return downloader.download(context, userId, authToken, cookie);
        }
        return null;
    }

    /**
     * Returns null when either argument is empty; all checked cipher and result failures from the
     * downloader are rethrown as IOException.
     */
    public byte[] downloadFromLink(String url, String fileSha1) throws IOException, CloudAccessException {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileSha1)) {
            // Using ShareDownloader to retrieve the bytes
            ShareDownloader downloader = new ShareDownloader(url, null, fileSha1, context);
            try {
                byte[] content =
                        downloader.downloadWithCache(context, userId, authToken, null, false);
                return content;
            } catch (CipherException e) {
                throw new IOException(e);
            } catch (IllegalBlockSizeException e) {
                throw new IOException(e);
            } catch (BadPaddingException e) {
                throw new IOException(e);
            } catch (ResultException e) {
                throw new IOException(e);
            }
        }
        return null;
    }

    /**
     * Returns the reply's data object only when the server echoes the requested id. For mixin2
     * types the first element of the "data" array is compared by "shareId"; otherwise the "data"
     * object is compared by "fileId". For example, a local "abc" against a server "abd" throws
     * ResultException.
     */
    public final JSONObject getDownloadUrl(String fileId, String type)
            throws NetworkErrorException,
                    JSONException,
                    ResultException,
                    CloudAccessException,
                    BasicException {
        CloudRequest downloadRequest = new FileRequest(fileId, type, deviceId, context);
        JSONObject responseJson = downloadRequest.requestJson(userId, authToken, cookie);

        if (responseJson != null) {
            ApiResponse apiResponse = ApiResponse.fromJson(responseJson);
            switch (apiResponse.code) {
                case 0:
                    if (apiResponse.data != null) {
                        JSONObject jsonData;
                        String fileIdKey = "fileId";
                        if (FileTypes.isMixin2(type)) {
                            jsonData = apiResponse.data.getJSONArray("data").getJSONObject(0);
                            fileIdKey = "shareId";
                        } else {
                            jsonData = apiResponse.data.getJSONObject("data");
                        }
                        if (jsonData != null) {
                            if (!TextUtils.equals(fileId, jsonData.optString(fileIdKey, null))) {
                                throw new ResultException(String.format("The local " +
                                        "fileId is not accord with server fileId"));
                            }
                            return apiResponse.data;
                        } else {
                            Logger.log(String.format("The local fileId %s unable to " +
                                    "obtain the download", fileId));
                            return null;
                        }
                    }
                    // Code 0 with no data breaks out to the ResultException below, as do a null
                    // response and any code other than 10008.
                    break;
                case 10008:
                    throw new BasicException(apiResponse.description);
            }
        }
        throw new ResultException("Cloud service error on getDownloadUrl for " + fileId);
    }

    /**
     * Fields stay null when the matching key is absent from the reply.
     */
    public class DownloadInfo {
        public String downloadUrl;
        public String contentKey;
        public String fileId;
        public String fileSha1;
    }
    
    public final DownloadInfo parseDownloadInfo(JSONObject downloadResult) throws JSONException {
        return parseDownloadInfoForType(downloadResult, null);
    }
    
    /**
     * For mixin2 types the URL key is "downloadurl" and it is read from the top-level object.
     * Otherwise "tmpUrl" is read from the "mfs" object, and getJSONObject throws JSONException
     * when that object is missing. fileId is always read from the top level.
     */
    public final DownloadInfo parseDownloadInfoForType(
            JSONObject downloadResult, String type)
                    throws JSONException {
        String urlTempKey = "tmpUrl";
        JSONObject content = null;
        if (FileTypes.isMixin2(type)) {
            urlTempKey = "downloadurl";
            content = downloadResult;
        } else {
            content = downloadResult.getJSONObject("mfs");
        }
        
        DownloadInfo downloadInfo = new DownloadInfo();
        if (content != null) {
            downloadInfo.downloadUrl = content.optString(urlTempKey, null);
            downloadInfo.contentKey = content.optString("ckey", null);
            downloadInfo.fileId = downloadResult.optString("fileId", null);
            downloadInfo.fileSha1 = content.optString("fileSha1", null);
        }
        return downloadInfo;
    }

    /**
     * Argument checks come before the network check. As a side effect this also sets chunkSize, so
     * downloads refuse to start while the device is disconnected.
     */
    public final void validateParams(String fileId, String type) throws NetworkErrorException {
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("The download parameters should not be null");
        }
        if (!FileTypes.isKnownType(type)) {
            throw new IllegalArgumentException(String.format("The type %s is not" +
                    " supported", type));
        }
        chunkSize = getChunkSizeForNetwork(context);
        if (chunkSize == 0) {
            throw new NetworkErrorException("Network is not connected");
        }
    }
    
    /**
     * Returns 4194304 bytes (4 × 1024 × 1024, or 4 MiB) for any connected active network and 0
     * otherwise, so Wi-Fi and mobile data get the same size.
     */
    public final int getChunkSizeForNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected()) ?
                4194304 : 0;
    }
    
    /**
     * On each connectivity broadcast it recomputes chunkSize for the enclosing transfer. The
     * upload loop picks up the new value on its next pass, and a disconnect sets it to 0.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CloudFileTransfer transfer = CloudFileTransfer.this;
            setChunkSize(transfer, resolveChunkSize(transfer, context));
        }
    }

    /**
     * A missing connectivity service or active network gives -1, so the result is false in both
     * cases.
     */
    public static boolean isWifiConnected(Context context) {
        int networkType = getNetworkType(context);
        return networkType == ConnectivityManager.TYPE_WIFI;
    }

    public static int resolveChunkSize(CloudFileTransfer cloudFileTransfer, Context context) {
        return cloudFileTransfer.getChunkSizeForNetwork(context);
    }

    /**
     * -1 stands for "no connectivity service" or "no active network"; otherwise the platform's
     * type constant is returned.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityMgr == null) {
            return -1;
        }
        NetworkInfo activeNetInfo = connectivityMgr
                .getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return -1;
        }
        return activeNetInfo.getType();
    }

    public static void setChunkSize(CloudFileTransfer cloudFileTransfer, int chunkSize) {
        cloudFileTransfer.chunkSize = chunkSize;
    }

    /**
     * The receiver listens for CONNECTIVITY_ACTION broadcasts. uploadFile pairs each call to this
     * method with unregisterNetworkReceiver in its finally block.
     */
    public final void registerNetworkReceiver() {
        Logger.log("Register network connectivity changed receiver");
        if (networkReceiver == null) {
            networkReceiver = new NetworkChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, filter);
    }

    public final void unregisterNetworkReceiver() {
        Logger.log("Unregister network connectivity changed receiver");
        // Unregisters the same instance that registerNetworkReceiver registered.
        context.unregisterReceiver(networkReceiver);
    }
}
