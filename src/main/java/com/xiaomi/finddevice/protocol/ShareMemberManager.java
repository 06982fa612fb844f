/*
 * Fetches the list of location-sharing members from a cloud API, caches it in memory and in a
 * local database table, and reports results to listeners on the main thread. A single process-wide
 * instance comes from getInstance, and init must run first because every server call needs the
 * stored context and every database call needs shareDao. All slow work runs on one cached thread
 * pool, and results are posted back through mainHandler. Remote and local loads share
 * loadListeners, loadTask and loadState. So a notify from either kind of load reaches every
 * listener registered at that moment.
 */
package com.xiaomi.finddevice.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.finddevice.db.AppDatabase;
import com.xiaomi.finddevice.db.ShareInfoDao;
import com.xiaomi.finddevice.v2.DeviceTypeBasedFactory;

import account.auth.CloudApi;

import app.map.marker.MarkerUrlStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.proxy.Logger;

/**
 * The lint suppression covers the stored Context on a static singleton; init stores the
 * application context.
 */
@SuppressLint("StaticFieldLeak")
public class ShareMemberManager {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully constructed instance.
     */
    private static volatile ShareMemberManager INSTANCE;
    /**
     * Copy-on-write lets the notify loops remove entries while iterating without
     * ConcurrentModificationException, and lets pool threads add listeners while the main thread
     * iterates.
     */
    private final List<ShareMemberLoadListener> loadListeners = new CopyOnWriteArrayList<>();
    /**
     * Runs loads, database writes and detail fetches; destroy shuts it down.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<MemberDetailListener> detailListeners = new CopyOnWriteArrayList<>();
    private AppDatabase database;
    private ShareInfoDao shareDao;
    private Context context;
    /**
     * loadRemoteData replaces the whole list, and updateMemberDetail replaces single elements in
     * place; the initial immutable empty list is never modified because updateMemberDetail returns
     * early on empty.
     */
    private List<ShareInfo> allMembers = Collections.emptyList();
    /**
     * Holds the future from the latest getShareMembers or loadLocalData call, which is what
     * cancelCurrentTask interrupts.
     */
    private Future<?> loadTask;

    /**
     * Volatile so the check in getShareMembers on the calling thread sees the state written by the
     * pool thread running a load.
     */
    private volatile LoadState loadState = LoadState.NOT_LOADED;

    /**
     * With forceRefresh, a load in flight no longer counts as LOADING, so it is cancelled and a
     * fresh fetch starts: state LOADING, forceRefresh true, state becomes NOT_LOADED, the old task
     * is interrupted, and the new task fetches again.
     */
    public void getShareMembers(ShareMemberLoadListener listener, boolean forceRefresh) {
        if (forceRefresh) {
            loadState = LoadState.NOT_LOADED;
        }
        // Submitting a new load cancels any unfinished one unless a remote load is LOADING, which
        // the new call joins instead; a task interrupted before it adds its listener never calls
        // that listener back.
        if (loadState != LoadState.LOADING) {
            cancelCurrentTask();
        }
        loadTask = executorService.submit(() -> {
            // The listener is added before the state check, so a call that joins a running load is
            // already in the list when that load's notify runs.
            loadListeners.add(listener);
            switch (loadState) {
                case LOADING:
                    Logger.info("load state is LOADING");
                    break;
                case NOT_LOADED:
                default:
                    // loadRemoteData blocks this worker until the fetch returns, so the state
                    // stays LOADING for the whole request and later non-forced calls join it.
                    loadState = LoadState.LOADING;
                    loadRemoteData();
                    loadState = LoadState.NOT_LOADED;
                    break;
            }
        });
    }

    public void getShareMembers(ShareMemberLoadListener listener) {
        getShareMembers(listener, false);
    }

    private ShareMemberManager() {
    }

    /**
     * cancel(true) interrupts a running worker; a finished or never-started task is left alone.
     */
    private void cancelCurrentTask() {
        if (loadTask != null && !loadTask.isDone()) {
            loadTask.cancel(true);
        }
    }

    public static ShareMemberManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ShareMemberManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ShareMemberManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Any failure is wrapped in a RuntimeException, which reaches the catch in
     * loadRemoteMemberDetailData and becomes onDetailLoadError.
     */
    private ShareInfo getShareMemberDetailFromServer(String userId) {
        try {
            return CloudApi
                       .create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context))
                       .getShareInfo(userId);
        } catch (Exception e) {
            Logger.error("getShareMembersDetailFromServer failed", e);
            throw new RuntimeException(e);
        }
    }


    /**
     * A null or empty server answer becomes an empty list rather than an error, so loadRemoteData
     * reports success with no members. Each member's icon URL is registered in MarkerUrlStore
     * before the list is returned.
     */
    private List<ShareInfo> getShareMembersFromServer() {
        List<ShareInfo> mShareInfos = new ArrayList<>();
        try {
            List<ShareInfo> shareInfos = CloudApi
                                          .create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context))
                                          .getShareUsers("");
            if (shareInfos == null || shareInfos.isEmpty()) {
                return new ArrayList<>();
            }

            for (ShareInfo shareInfo : shareInfos) {
                MarkerUrlStore.putUrl(shareInfo.getUserId(), shareInfo.getIcon());
            }

            return shareInfos;
        } catch (Exception e) {
            Logger.error("getShareMembersFromServer failed", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * On success, the in-memory cache is set first, then the notify is posted, then the database
     * rewrite is queued on the pool. The main-thread callback and the database write therefore run
     * in no fixed order.
     */
    private void loadRemoteData() {
        try {
            List<ShareInfo> remoteMembers = getShareMembersFromServer();
            if (remoteMembers != null) {
                allMembers = remoteMembers;
                loadState = LoadState.NOT_LOADED;
                mainHandler.post(() -> notifyLoadSuccess(remoteMembers));
                saveMembersToDatabase(remoteMembers);
            } else {
                loadState = LoadState.NOT_LOADED;
                mainHandler.post(() -> notifyLoadError(new Exception("Failed to fetch share members")));
            }
        } catch (Exception e) {
            loadState = LoadState.NOT_LOADED;
            mainHandler.post(() -> notifyLoadError(e));
        }
    }

    /**
     * Each notified listener is removed after its callback, so each listener gets exactly one
     * callback per load it joined.
     */
    private void notifyLoadError(Exception error) {
        for (ShareMemberLoadListener listener : loadListeners) {
            listener.onLoadError(error);
            loadListeners.remove(listener);
        }
    }

    /**
     * Runs on the main thread and delivers the list to each listener present when it runs, whether
     * it was added by a remote load, a joined call or loadLocalData.
     */
    private void notifyLoadSuccess(List<ShareInfo> users) {
        for (ShareMemberLoadListener listener : loadListeners) {
            listener.onLoadSuccess(users);
            loadListeners.remove(listener);
        }
    }

    /**
     * Deletes everything and then inserts, so the table mirrors the latest server list. If the
     * delete succeeds and the insert fails, the table is left empty and the error is only logged.
     */
    private void saveMembersToDatabase(List<ShareInfo> members) {
        executorService.execute(() -> {
            try {
                shareDao.deleteAll();
                shareDao.insertAll(members);
            } catch (Exception e) {
                Logger.info("saveMembersToDatabase error: " + e.getMessage());
            }
        });
    }

    /**
     * Matches on userId and replaces only the first match; a member not in the cached list is not
     * added.
     */
    private void updateMemberDetail(ShareInfo member) {
        if (allMembers == null || allMembers.isEmpty()) {
            return;
        }
        for (int i = 0; i < allMembers.size(); i++) {
            if (allMembers.get(i).getUserId().equals(member.getUserId())) {
                allMembers.set(i, member);  // 替换旧对象
                break;
            }
        }
    }

    /**
     * Errors are logged and swallowed, so a failed database update still lets the detail load
     * report success.
     */
    private void updateMemberInDatabase(ShareInfo member) {
        try {
            shareDao.update(member);
        } catch (Exception e) {
            Logger.error("updateMemberInDatabase error", e);
        }
    }

    /**
     * There is no loaded state: NOT_LOADED also follows every finished load, so each non-joining
     * getShareMembers call fetches from the server again.
     */
    public enum LoadState {
        NOT_LOADED, LOADING
    }

    public interface ShareMemberLoadListener {
        void onLoadSuccess(List<ShareInfo> shareInfoList);

        void onLoadError(Exception e);
    }

    public interface OnOperationCallback {
        void onResult(boolean success);
    }

    public interface MemberDetailUpdateListener {
        void onDetailUpdateSuccess(ShareInfo detail);

        void onDetailUpdateError(Exception e);
    }

    public interface MemberDetailListener {
        void onDetailLoadSuccess(ShareInfo detail);

        void onDetailLoadError(Exception e);
    }

    /**
     * The callback runs on the main thread with true if the insert returns normally, and false on
     * any exception.
     */
    public void addShareMember(ShareInfo member, OnOperationCallback callback) {
        executorService.execute(() -> {
            try {
                shareDao.insert(member);
                mainHandler.post(() -> callback.onResult(true));
            } catch (Exception e) {
                Logger.info("addShareMember error: " + e.getMessage());
                mainHandler.post(() -> callback.onResult(false));
            }
        });
    }

    /**
     * Failures are only logged, and no callback tells the caller whether the table was cleared.
     */
    public void clearShareMember() {
        executorService.execute(() -> {
            try {
                shareDao.deleteAll();
            } catch (Exception e) {
                Logger.info("removeShareMember error: " + e.getMessage());
            }
        });
    }

    /**
     * Queued pool tasks may still run after shutdown, but clearing the handler drops posted
     * callbacks that have not run yet. After this, calls that submit to the pool fail with
     * RejectedExecutionException.
     */
    public void destroy() {
        cancelCurrentTask();
        executorService.shutdown();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns the cached list itself, not a copy, so later in-place detail updates show through
     * it.
     */
    public List<ShareInfo> getAllMembers() {
        return allMembers;
    }

    /**
     * Runs on the calling thread. Returns null on any exception, including a null shareDao when
     * init did not complete.
     */
    public ShareInfo getShareDetailFromDB(String userId) {
        try {
            return shareDao.getByUserId(userId);
        } catch (Exception e) {
            Logger.error("getShareDetailFromDB error", e);
            return null;
        }
    }

    /**
     * Each early return leaves the remaining fields null, so later calls that need them fail
     * inside their own try blocks.
     */
    public void init(Context context) {
        if (context == null) {
            Logger.error("ShareMemberManager init failed: context is null");
            return;
        }

        try {
            this.context = context.getApplicationContext();
            this.database = AppDatabase.Companion.getInstance(context);

            if (this.database == null) {
                Logger.error("ShareMemberManager init failed: database is null");
                return;
            }

            this.shareDao = database.ShareDao();

            if (this.shareDao == null) {
                Logger.error("ShareMemberManager init failed: ShareDao is null");
                return;
            }

            Logger.info("ShareMemberManager initialized successfully");
        } catch (Exception e) {
            Logger.error("ShareMemberManager init failed", e);
        }
    }

    /**
     * The listener is added only after the query succeeds. If getShares throws, the listener gets
     * the error directly.
     */
    public void loadLocalData(ShareMemberLoadListener listener) {
        // This also interrupts a running remote load, whose listeners then stay in loadListeners
        // until the next notify.
        cancelCurrentTask();
        loadTask = executorService.submit(() -> {
            try {
                List<ShareInfo> local = shareDao.getShares();
                loadListeners.add(listener);

                // An empty table is reported as an error, not as an empty success.
                if (!local.isEmpty()) {
                    for (ShareInfo shareInfo : local) {
                        MarkerUrlStore.putUrl(shareInfo.getUserId(), shareInfo.getIcon());
                    }
                    mainHandler.post(() -> notifyLoadSuccess(local));
                } else {
                    mainHandler.post(() -> notifyLoadError(new Exception("No share local members found")));
                }
            } catch (Exception e) {
                Logger.error("Failed to submit task", e);
                loadListeners.remove(listener);
                mainHandler.post(() -> listener.onLoadError(e));
            }
        });
    }

    public void loadRemoteMemberDetailData(String userId, MemberDetailListener listener) {
        // A null or empty id is rejected before any network work, and the error is still delivered
        // on the main thread.
        if (userId == null || userId.isEmpty()) {
            mainHandler.post(() -> listener.onDetailLoadError(
                new IllegalArgumentException("Invalid userId")));
            return;
        }

        executorService.execute(() -> {
            try {
                ShareInfo shareInfo = getShareMemberDetailFromServer(userId);
                if (shareInfo != null) {
                    // The memory cache is updated first, then the database, then the listener, so
                    // the callback sees both stores already updated.
                    updateMemberDetail(shareInfo);

                    updateMemberInDatabase(shareInfo);

                    mainHandler.post(() -> listener.onDetailLoadSuccess(shareInfo));
                } else {
                    mainHandler.post(() -> listener.onDetailLoadError(
                        new Exception("Failed to fetch member detail for user: " + userId)));
                }
            } catch (Exception e) {
                Logger.error("Load member detail failed for user: " + userId, e);
                mainHandler.post(() -> listener.onDetailLoadError(e));
            }
        });
    }

    /**
     * Equivalent to getShareMembers(listener, true).
     */
    public void refreshShareMembers(ShareMemberLoadListener listener) {
        loadState = LoadState.NOT_LOADED;
        getShareMembers(listener);
    }

    public void removeShareMember(String memberId, OnOperationCallback callback) {
        executorService.execute(() -> {
            try {
                shareDao.deleteByUserId(memberId);
                mainHandler.post(() -> callback.onResult(true));
            } catch (Exception e) {
                Logger.info("removeShareMember error: " + e.getMessage());
                mainHandler.post(() -> callback.onResult(false));
            }
        });
    }

    /**
     * Runs on the calling thread, and any exception from the API goes straight to the caller.
     */
    public void updateShareMemberDetailToServer(String userId, String shareLocationToOther) throws Exception {
        CloudApi
            .create(context, DeviceTypeBasedFactory.getDeviceCredentialManager(context))
            .updateUserDetailShare(userId, shareLocationToOther);
    }

    /**
     * Changes only the database row; the in-memory allMembers entry is not updated.
     */
    public void updateShareMembersDetailToDb(String userId, String shareLocationToOther) {
        try {
            shareDao.updateShareLocationToOther(userId, shareLocationToOther);
        } catch (Exception e) {
            Logger.error("updateMembersShareLocationToOther error", e);
        }
    }
}
