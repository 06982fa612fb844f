/*
 * Uploads an account login record (user id plus sid) to the server at most once per combination of
 * user id, sid, device id, space id and a fixed SDK version string, and reschedules failed
 * attempts. uploadAccountLogin filters out duplicates using a persisted success flag keyed by an
 * MD5 parameter hash and an in-memory set of hashes already in flight. asyncUploadAccountLogin
 * then runs the token fetch and network call on a three-thread pool. A failure stores a timestamp
 * under a "userId|sid" key and posts a delayed retry on the main thread, and that retry re-enters
 * uploadAccountLogin. retryLocalUploads rebuilds retries from stored timestamps, and
 * clearAccountLoginUploadData cancels all work and wipes both preference files.
 */
package app.accountlogin;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.passport.accountmanager.AccountManagerWrapper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import app.uiadapter.CallbackFuture;
import account.service.AccountRequests;
import account.service.AppContextHolder;
import util.common.AppLog;
import common.BuildRegionProvider;
import hash.HashUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 主要用于上传账号登录消息
 */
public class AccountLoginUploader {
    public static final String TAG = "AccountLoginUploader";

    /**
     * The status file maps each parameter hash to its last upload result; an absent key reads as
     * false, so isUploaded cannot tell "never tried" from "failed".
     */
    public static final String STATUS_PREFS_NAME = "sp_name_login_success_upload_status"; // 状态，成功状态为true，失败为false，默认为false
    /**
     * Each entry is a long written by saveRetryTime; retryLocalUploads skips entries whose value
     * is not a Long or whose key does not split into exactly two parts.
     */
    public static final String RETRY_PREFS_NAME = "sp_name_login_success_upload_retry"; // 本地重试，key=userId|sid，value=失败时间戳

    // 失败后重试的间隔，10分钟
    public static final int RETRY_DELAY_MS = 600000;

    /**
     * Retry runnables are posted here, so retries begin on the main thread; only the dedupe checks
     * and dispatch run there, while the network work goes to EXECUTOR.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * At most three uploads run at once; further tasks wait in the pool's queue.
     */
    public static final Executor EXECUTOR = Executors.newFixedThreadPool(3);

    // 正在上传的参数hash
    public static final Set<String> uploadingParamHashes = Collections.synchronizedSet(new HashSet<>());
    // 正在等待上传的任务
    public static final List<CallbackFuture<Boolean>> pendingUploadTasks = new CopyOnWriteArrayList<>();
    // 正在等待重试的任务
    public static final Map<String, Runnable> retryRunnables = new ConcurrentHashMap<>();


    /**
     * 获取上传的参数hash，可以用于判定是否上传重复等场景
     */
    public static String buildParamHash(String userId, String sid, String deviceId, String spaceId) {
        // Changing any field, their order or the version string changes the hash, so stored
        // success flags stop matching and every combination is uploaded again.
        String param = String.format("%s%s%s%s%s", userId, sid, deviceId, spaceId, "6.7.3.master.test");
        String paramHash = HashUtils.md5Of(param);
        AppLog.log(TAG, "getAccountLoginUploadParamHash>>>" +
                "userId:" + userId +
                ",sid:" + sid +
                ",deviceId:" + deviceId +
                ",spaceId:" + spaceId +
                ",sdkVersion:" + "6.7.3.master.test" +
                ",paramHash:" + paramHash);
        return paramHash;
    }

    public static void saveUploadStatus(String paramHash, boolean status) {
        SharedPreferences sp = getPrefs(STATUS_PREFS_NAME);
        // apply() persists in the background, but the new value is visible to isUploaded as soon
        // as apply() returns.
        sp.edit().putBoolean(paramHash, status).apply();
    }

    public static boolean isUploaded(String paramHash) {
        SharedPreferences sp = getPrefs(STATUS_PREFS_NAME);
        return sp.getBoolean(paramHash, false);
    }

    public static String buildRetryKey(String userId, String sid) {
        // Retry state is keyed only by user and sid, so device or space id changes share one
        // stored time and one map entry.
        return userId + "|" + sid;
    }

    public static String[] splitRetryKey(String key) {
        // The pipe is escaped because split takes a regex; a part containing "|" yields more than
        // two pieces, and an empty trailing sid is dropped by split, so such keys are skipped.
        return key.split("\\|");
    }

    public static void saveRetryTime(String key) {
        SharedPreferences sp = getPrefs(RETRY_PREFS_NAME);
        // Stores the failure time, not the due time; retryLocalUploads adds ten minutes to it.
        sp.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public static void removeRetryTime(String key) {
        SharedPreferences sp = getPrefs(RETRY_PREFS_NAME);
        sp.edit().remove(key).apply();
    }

    public static SharedPreferences getPrefs(String fileName) {
        return AppContextHolder.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 清空所有上传数据
     */
    public static void clearAccountLoginUploadData() {
        AppLog.log(TAG, "clearAccountLoginUploadData>>>");
        // 取消上传相关任务
        for (CallbackFuture<Boolean> uploadTask : pendingUploadTasks) {
            uploadTask.cancel(true);
        }
        // 取消重试任务
        for (Runnable retryRunnable : retryRunnables.values()) {
            MAIN_HANDLER.removeCallbacks(retryRunnable);
        }
        // 清空数据
        uploadingParamHashes.clear();
        pendingUploadTasks.clear();
        retryRunnables.clear();

        // 清空持久化数据
        clearAllPrefs();
    }

    public static void clearAllPrefs() {
        // Clearing both files means no stale success flag blocks a later upload and no stale
        // timestamp is replayed by retryLocalUploads.
        getPrefs(STATUS_PREFS_NAME).edit().clear().apply();
        getPrefs(RETRY_PREFS_NAME).edit().clear().apply();
    }


    public static void removeRetryInfo(String userId, String sid) {
        String key = buildRetryKey(userId, sid);
        AppLog.log(TAG, "removeRetryInfo>>>key=" + key);
        // Dropping both the stored time and the posted runnable stops a pending retry from
        // replaying an upload that the caller is starting now.
        removeRetryTime(key);
        Runnable runnable = retryRunnables.remove(key);
        MAIN_HANDLER.removeCallbacks(runnable);
    }

    public static void retryAccountLoginUpload(String userId, String sid, long delay) {
        String key = buildRetryKey(userId, sid);
        AppLog.log(TAG, "retryAccountLoginUpload>>>key=" + key);
        // The timestamp is written before posting so that, if the process dies before the delay
        // ends, retryLocalUploads can still recover the retry.
        saveRetryTime(key);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                uploadAccountLoginSilently(userId, sid);
            }
        };
        MAIN_HANDLER.postDelayed(runnable, delay);
        // This map entry is how removeRetryInfo and clearAccountLoginUploadData find the runnable
        // to remove it from the handler.
        retryRunnables.put(key, runnable);
    }

    /**
     * 强制上传账号登录消息，忽略已上传状态
     */
    public static void forceUploadAccountLogin(String userId, String sid, boolean isNotify) {
        // Force skips only the persisted success check; an upload of the same hash already in
        // flight still blocks this one.
        uploadAccountLogin(userId, sid, isNotify, true);
    }

    /**
     * 进行上传账号登录消息，自带了去重逻辑，传入参数的hash已上传成功，则跳过上传；
     * 传入参数的hash上传中，则跳过上传
     *
     * @param userId   用户id
     * @param sid      sid
     * @param isNotify 是否需要通知上传后的结果
     * @param force    是否忽略已上传状态
     */
    public static void uploadAccountLogin(String userId, String sid, boolean isNotify, boolean force) {
        AppLog.log(TAG, "uploadAccountLogin>>>userId=" + userId + "  sid=" + sid + "  notify=" + isNotify + "  force=" + force);
        // 1、如果存在重试，先移除，因为走到这里证明是新的上传
        removeRetryInfo(userId, sid);
        // 2、userId、sid为空，不处理
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sid)) {
            return;
        }
        // 3、上传实现
        String deviceId = accountutil.DeviceUtils.getDeviceId();
        // A null space id becomes "" so that it hashes and uploads the same way as an empty one.
        String spaceId = BuildRegionProvider.getSpaceId();
        if (spaceId == null) {
            spaceId = "";
        }
        String paramHash = buildParamHash(userId, sid, deviceId, spaceId);

        // 3.1、是否已经上传过
        if (!force) {
            boolean isUploaded = isUploaded(paramHash);
            if (isUploaded) {
                AppLog.log(TAG, "uploadAccountLogin>>>has uploaded, userId=" + userId + "  sid=" + sid + "  paramHash=" + paramHash);
                return;
            }
        }

        // 3.2、是否正在上传中
        if (uploadingParamHashes.contains(paramHash)) {
            AppLog.log(TAG, "uploadAccountLogin>>>is uploading, userId=" + userId + "  sid=" + sid + "  paramHash=" + paramHash);
            return;
        }

        // 3.3、需要上传
        uploadingParamHashes.add(paramHash);
        asyncUploadAccountLogin(paramHash, userId, sid, deviceId, spaceId, isNotify);
    }

    public static void uploadAccountLoginSilently(String userId, String sid) {
        // Used by retries: no result notification, and a hash already marked successful is not
        // uploaded again.
        uploadAccountLogin(userId, sid, false, false);
    }

    /**
     * 异步接口账号登录消息
     *
     * @param paramHash 上传参数的hash
     * @param userId    用户id
     * @param sid       sid
     * @param deviceId  设备id
     * @param spaceId   区域空间id
     * @param notify    上传后是否需要通知
     */
    public static void asyncUploadAccountLogin(String paramHash, String userId, String sid, String deviceId, String spaceId, boolean notify) {
        // Every path that returns false before the upload clears paramHash from
        // uploadingParamHashes; a failed token fetch also schedules a retry.
        CallbackFuture<Boolean> uploadTask = new CallbackFuture<Boolean>(() -> {
            // 上传前校验
            Context context = AppContextHolder.getContext();
            // The upload is dropped without a retry when no account is signed in or the signed-in
            // account's name differs from userId.
            AccountManagerWrapper accountManager = AccountManagerWrapper.get(context);
            Account account = accountManager.getAccount();
            if (account == null || !account.name.equals(userId)) {
                AppLog.log(TAG, "asyncUploadAccountLogin>>>bad userId, userId=" + userId + "  sid=" + sid);
                uploadingParamHashes.remove(paramHash);
                return false;
            }
            // 上传userId、sid，需传deviceinfo类型的serviceToken
            ServiceTokenResult serviceTokenResult = null;
            try {
                // 1、清理缓存
                serviceTokenResult = accountManager.peekServiceToken(account, "deviceinfo", null);
                if (serviceTokenResult != null) {
                    accountManager.invalidateServiceToken(serviceTokenResult).get();
                }
                // 2、获取新的值
                serviceTokenResult = accountManager.getServiceToken(account, "deviceinfo", null).get();
            } catch (Exception e) {
                AppLog.log(TAG, "asyncUploadAccountLogin>>>token error, userId=" + userId + "  sid=" + sid + "  e=" + e);
                uploadingParamHashes.remove(paramHash);
                // Interruption is rethrown and schedules no retry; any other token error retries
                // after ten minutes.
                if (e instanceof InterruptedException) {
                    throw e;
                }
                retryAccountLoginUpload(userId, sid, 10 * 60 * 1000);
                return false;
            }
            // Blocks the worker thread until the request returns; a false result is persisted too,
            // which keeps isUploaded false.
            boolean isUploaded = AccountRequests.uploadAccountLogin(userId, serviceTokenResult.serviceToken, deviceId, spaceId, sid, notify);
            AppLog.log(TAG, "asyncUploadAccountLogin>>>userId=" + userId + "  sid=" + sid + "  success=" + isUploaded);
            // 保存结果状态，是否需要重试等
            saveUploadStatus(paramHash, isUploaded);
            uploadingParamHashes.remove(paramHash);
            if (!isUploaded) {
                //失败，10分钟重试
                long delay = 10 * 60 * 1000;
                // The stored timestamp lets retryLocalUploads resume after a restart, and the
                // posted runnable re-enters uploadAccountLogin on the main thread.
                retryAccountLoginUpload(userId, sid, delay);
            }
            return isUploaded;
        }, null);
        EXECUTOR.execute(uploadTask);
        // Tracked so that clearAccountLoginUploadData can cancel it.
        pendingUploadTasks.add(uploadTask);
    }

    /**
     * 根据本地保存的失败时间，补发失败的上传
     */
    public static void retryLocalUploads() {
        //  失败，本地检测逻辑
        SharedPreferences retrySp = getPrefs(RETRY_PREFS_NAME);
        Map<String, ?> allMap = retrySp.getAll();
        Set<String> keySet = allMap.keySet();
        AppLog.log(TAG, "retryLocalUpload>>>keySet=" + keySet);
        for (String key : keySet) {
            String[] keyValues = splitRetryKey(key);
            if (keyValues.length != 2) {
                continue;
            }
            // 读取保存的时间
            Object valueObj = allMap.get(key);
            if (!(valueObj instanceof Long)) {
                continue;
            }
            long failTime = (long) valueObj;
            // 计算当前时间距失败时间过了多久，如果过了10分钟，立即补发；过了不到10分钟，还剩X分钟，X分钟后补发
            long delay = 10 * 60 * 1000 - (System.currentTimeMillis() - failTime);
            // 定时补发
            retryAccountLoginUpload(keyValues[0], keyValues[1], delay);
        }
    }
}
