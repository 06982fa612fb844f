/*
 * Sends network requests through one of four network managers picked by crypto mode, and tracks
 * asynchronous ones so they can be cancelled by the Context that started them. executeInternal
 * wraps the caller's callback, starts the call through startCall and, for non-sync callbacks,
 * records the returned handle as a pending entry that a success or error later removes. All
 * changes to the pending list are posted to one worker thread's Handler, so add, remove and cancel
 * run one at a time in post order, and mFinishedIds bridges a removal that runs before its add.
 * Sync callbacks block the calling thread on the callback's lock and are never tracked.
 */
package net.dalsalio;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import app.net.ResultCallback;
import app.net.WeakCall;
import app.util4.ErrorMessageUtilsKt;
import app.util5.MessageHandlerThread;

import auth.AesNetworkManager;
import auth.HttpsNetworkManager;
import auth.NetworkManager;
import auth.PlainNetworkManager;

import com.xiaomi.smarthome.core.entity.net.Crypto;
import com.xiaomi.smarthome.core.entity.net.NetError;
import com.xiaomi.smarthome.core.entity.net.NetRequest;
import com.xiaomi.smarthome.core.entity.net.NetResult;

import request.CallHandle;
import request.JsonParser2;
import request.RequestCallback;
import request.ResultError;
import request.ResponseDispatcher;
import request.SyncResultCallback;

import ipc.RemoteCall;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestScheduler {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    public static volatile RequestScheduler sInstance;
    public MessageHandlerThread mWorkerThread;
    public Handler mWorkerHandler;
    public Random mRandom;
    /**
     * Written only by Runnables on the worker thread; copy-on-write lets other threads read it
     * without locking.
     */
    public List<RequestEntry> mPendingRequests = new CopyOnWriteArrayList<>();
    /**
     * Ids whose removal ran before their add; only touched on the worker thread.
     */
    private final Set<Long> mFinishedIds = new HashSet<>();

    public static RequestScheduler getInstance() {
        if (sInstance == null) {
            synchronized (RequestScheduler.class) {
                if (sInstance == null) {
                    sInstance = new RequestScheduler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts a dedicated worker thread and binds the Handler to its looper, so every posted
     * Runnable runs there in order.
     */
    public RequestScheduler() {
        mRandom = new Random();
        mWorkerThread = new MessageHandlerThread("SmartHomeRequestWorker");
        mWorkerThread.start();
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
    }

    public final void addPendingRequest(final long requestId, final int contextHash, final CallHandle callback) {
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                // A removal already ran for this id: consuming the marker both skips the add, so
                // no stale entry is left, and keeps the set from holding the id.
                if (mFinishedIds.remove(requestId)) {
                    return;
                }
                RequestEntry entry = new RequestEntry();
                entry.requestId = requestId;
                // The weak reference keeps the entry from holding the handle alive; a collected
                // handle is skipped when cancelling.
                entry.callback = new WeakReference<>(callback);
                entry.contextHash = contextHash;
                mPendingRequests.add(entry);
            }
        });
    }

    /**
     * Matching is by hashCode, which must equal the value captured in executeInternal; a null
     * context cancels nothing.
     */
    public void cancelRequests(Context context) {
        if (context != null) {
            int hashCode = context.hashCode();
            cancelByContextHash(hashCode);
        }
    }

    public final void cancelByContextHash(final int contextHash) {
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mPendingRequests.size(); ++i) {
                    RequestEntry entry = mPendingRequests.get(i);
                    // Entries stay in the list here; only removeRequest takes them out.
                    if (entry.contextHash == contextHash && entry.callback != null && entry.callback.get() != null) {
                        entry.callback.get().cancel();
                    }
                }
            }
        });
    }

    /**
     * Ids come from a random 64-bit draw, not a counter.
     */
    public final long nextRequestId() {
        return mRandom.nextLong();
    }

    public final void removeRequest(final long requestId) {
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean removed = false;
                // Every entry with the id is removed; i-- keeps the index on the element that
                // shifted down. With ids [5, 5, 7] and id 5: index 0 removes the first, the second
                // moves to 0, i becomes -1 then 0, it is removed, and 7 stays.
                for (int i = 0; i < mPendingRequests.size(); ++i) {
                    if (mPendingRequests.get(i).requestId == requestId) {
                        mPendingRequests.remove(i);
                        removed = true;
                        i--;
                    }
                }
                // No entry means the add has not run yet; the marker lets that later add skip
                // itself.
                if (!removed) {
                    mFinishedIds.add(requestId);
                }
            }
        });
    }

    public <R> CallHandle execute(Context context, final NetRequest request, final JsonParser2<R> parser, final Crypto crypto, final RequestCallback<R, ResultError> callback) {
        return executeInternal(context, request, parser, crypto, callback, false);
    }

    public <R> CallHandle executeInternal(Context context, final NetRequest request, final JsonParser2<R> parser, Crypto crypto, final RequestCallback<R, ResultError> callback, final boolean useJsonCache) {
        RemoteCall remoteCall = null;
        // A null context is recorded under hash 0.
        int contextHash = context == null ? 0 : context.hashCode();
        final long requestId = nextRequestId();
        ResultCallback<NetResult, NetError> internalCallback = new ResultCallback<NetResult, NetError>() {
            @Override
            public void onResponse(NetResult result) {

            }

            @Override
            public void onSuccess(NetResult result) {
                ResponseDispatcher.getInstance().dispatch(result, parser, callback, useJsonCache);
                // A result flagged fromCache leaves the entry pending, so only a non-cache success
                // ends tracking.
                if (result.fromCache) {
                    return;
                }
                // Sync callbacks were never added, so no removal is posted for them.
                if (!(callback instanceof SyncResultCallback)) {
                    removeRequest(requestId);
                }
            }

            @Override
            public void onError(NetError error) {
                ResultError resultError;
                // TextUtils.isEmpty is true for null and "", so the extra is passed only when it
                // has content.
                if (!TextUtils.isEmpty(error.getExtra())) {
                    resultError = new ResultError(error.getCode(),
                            error.getDetail(), error.getExtra());
                } else {
                    resultError = new ResultError(error.getCode(),
                            error.getDetail());
                }
                if (callback != null) {
                    callback.onError(resultError);
                }
                if (!(callback instanceof SyncResultCallback)) {
                    removeRequest(requestId);
                }
            }
        };
        if (callback instanceof SyncResultCallback) {
            SyncResultCallback syncResultCallback = (SyncResultCallback) callback;
            try {
                syncResultCallback.begin();
                //为了防止请求在执行方法内部就已经回调成功或者失败了，因此wait必须要放在synchronized代码块中
                Object lock = syncResultCallback.getLock();
                synchronized (lock) {
                    remoteCall = startCall(request, crypto, internalCallback);
                    // wait() releases the lock, so the completing side can take it; the caller
                    // resumes only after being notified.
                    lock.wait();
                }
            } catch (Throwable throwable) {
                if (callback != null) {
                    callback.onError(new ResultError(-9999, ErrorMessageUtilsKt.stackTraceToString(throwable)));
                }
                return new CallHandle<>(null);
            }

            // After waking, the outcome stored in the sync callback is forwarded: a success to
            // onResponse, anything else to onFailure.
            if (syncResultCallback.isSuccess()) {
                callback.onResponse((R) syncResultCallback.getResult());
            } else {
                callback.onFailure(syncResultCallback.getError());
            }
        } else {
            try {
                remoteCall = startCall(request, crypto, internalCallback);
            } catch (Throwable throwable) {
                if (callback != null) {
                    callback.onError(new ResultError(-9999, ErrorMessageUtilsKt.stackTraceToString(throwable)));
                }
                return new CallHandle<>(null);
            }
        }

        // On the sync path this handle is returned only after the request has completed.
        CallHandle<R> handle = new CallHandle<>(remoteCall);
        if (!(callback instanceof SyncResultCallback)) {
            // Posted after startCall, so a very fast response may post its removal before this
            // add; that removal is remembered and the add is then skipped.
            addPendingRequest(requestId, contextHash, handle);
        }
        return handle;
    }

    public static class RequestEntry {
        public long requestId;
        public WeakReference<CallHandle> callback;
        public int contextHash;
    }

    public final RemoteCall startCall(final NetRequest request, final Crypto crypto, final ResultCallback<NetResult, NetError> callback) {
        // run picks the manager by crypto mode and stores the returned call; onCancel may run on
        // another thread, hence both fields are volatile.
        CancelableCallback cancelableCallback = new CancelableCallback() {
            public volatile WeakCall call;
            public volatile boolean cancelled;

            @Override
            public void run() {
                // Any other crypto value, null included, is reported through onError as -9999 and
                // leaves call null.
                if (crypto == Crypto.RC4) {
                    call = NetworkManager.getInstance().execute(request, callback);
                } else if (crypto == Crypto.NONE) {
                    call = PlainNetworkManager.getInstance().execute(request, callback);
                } else if (crypto == Crypto.AES) {
                    call = AesNetworkManager.getInstance().execute(request, callback);
                } else if (crypto == Crypto.HTTPS) {
                    call = HttpsNetworkManager.getInstance().execute(request, callback);
                } else {
                    callback.onError(new NetError(-9999, "crypto not support"));
                }
                // The volatile field is read once, so the check and the cancel use the same
                // reference.
                WeakCall started = call;
                // Applies a cancel that arrived while call was still null.
                if (cancelled && started != null) {
                    started.cancel();
                }
            }

            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public void onCancel() {
                // call is set on the background thread; a cancel before it runs is remembered and
                // applied once the call is assigned.
                cancelled = true;
                // If call is still null here, run's check on the flag cancels it after assignment.
                WeakCall started = call;
                if (started != null) {
                    started.cancel();
                }
            }
        };
        cancelableCallback.register();
        return cancelableCallback;
    }
}
