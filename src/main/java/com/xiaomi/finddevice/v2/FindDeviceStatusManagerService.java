/*
 * Binds remote clients to find-device operations through one process-wide binder that forwards
 * each call to FindDeviceStatusManagerInternal. Every call passes through serveRequest, which caps
 * the number of in-flight requests, checks the caller's permission where one is required, and then
 * either posts the work to the foreground executor or runs a coalescing step inline. Outcomes
 * reach the client through AIDL callbacks rather than return values; the boolean return only
 * signals that the request was refused for load. Exceptions from the manager are turned into
 * FindDeviceOperationResult error codes by walking the exception's class hierarchy.
 */
package com.xiaomi.finddevice.v2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.finddevice.R;

import app.device.common.ErrorHelper;

import account.auth.CloudAuthClient;
import account.auth.FindService;

import app.proxy.Logger;

import finddevice.FindExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import miui.cloud.finddevice.FindDeviceInfo;
import miui.cloud.finddevice.FindDeviceInfoWithLockMessage;
import miui.cloud.finddevice.FindDeviceOperationResult;
import miui.cloud.finddevice.IFindDeviceInfoCallback;
import miui.cloud.finddevice.IFindDeviceInfoWithLockMessageCallback;
import miui.cloud.finddevice.IFindDeviceOperationResultCallback;
import miui.cloud.finddevice.IFindDeviceStatusManagerAsync;

public class FindDeviceStatusManagerService extends Service {
    /**
     * Static so every service instance hands out the same binder, and with it the same in-flight
     * counter and pending list; it is created once, on the first onCreate.
     */
    private static IBinder sBinder;

    @Override
    public IBinder onBind(Intent intent) {
        return sBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if(sBinder == null) {
            // Built with the application context, so the binder does not hold this service
            // instance.
            sBinder = new ServiceBinder(getApplicationContext(),
                    FindDeviceStatusManagerInternal.get(this));
        }
    }

    public static class ServiceBinder extends IFindDeviceStatusManagerAsync.Stub{
        /**
         * Required by every state-changing call (open, close, withdraw, unlock, ft, purge); the
         * two info requests pass no permission.
         */
        private static final String MANAGE_PERMISSION =
                "miui.cloud.finddevice.ManageFindDevice";

        // the uppermost amount of serving request we can receive.
        // more requests sent when reaching it are simply refused.
        private static final long MAX_SERVING_REQUEST = 4096L;

        /**
         * Maps exception classes to negative common error codes; lookups use exact class keys, so
         * subclasses are resolved by walking their superclasses.
         */
        private static final Map<Class<? extends Exception>, Integer> COMMON_EXCEPTION_ERROR_CODE_MAP;
        private final Context mCtx;
        private final FindDeviceStatusManagerInternal mFindDeviceStatusManagerInternal;

        /**
         * Counts requests accepted but not yet finished; incremented in serveRequest and
         * decremented when a request completes, is refused, or is denied access.
         */
        private final AtomicLong mServingRequestCount;

        /**
         * Converts a failure into a result for the client, carrying the localized message from
         * ErrorHelper.
         */
        private FindDeviceOperationResult makeFindDeviceOperationResult(Exception e) {
            String message = ErrorHelper.getErrorMessage(mCtx, e);

            final String format = "Operation failed error result made: %s, %s";

            // An ApiException carries its own code, which is used directly and reported as an
            // operation failure rather than a common error.
            if(e instanceof FindService.ApiException) {
                final int code = ((FindService.ApiException)e).getCode();
                Logger.warn(String.format(format, e, code));
                return FindDeviceOperationResult.buildOperationFailedErrorResult(code, message);
            }

            Class<? extends Exception> clazz = e.getClass();
            Integer buildin_code = null;

            // walk up the class hierarchy until a known exception type is found
            while((buildin_code == null) && (clazz != null)) {
                buildin_code = COMMON_EXCEPTION_ERROR_CODE_MAP.get(clazz);
                clazz = (Class<? extends Exception>) clazz.getSuperclass();
            }

            // If the walk reached the top of the hierarchy without a hit, code 1 is used; for
            // example, a FileNotFoundException has no entry but finds IOException on the second
            // lookup and gets -8, while a class chain with no mapped class gets 1.
            final int final_code = buildin_code == null ? 1 : buildin_code;

            return FindDeviceOperationResult.buildCommonErrorResult(final_code, message);
        }

        public ServiceBinder(Context appContent, FindDeviceStatusManagerInternal findDeviceStatusManagerInternal) {
            mCtx = appContent;
            mFindDeviceStatusManagerInternal = findDeviceStatusManagerInternal;
            mServingRequestCount = new AtomicLong(0);
        }

        /**
         * Identifies the remote caller for log lines; the calling UID and PID are only those of
         * the client on the incoming binder thread, before work is handed elsewhere.
         */
        private static String getCallerString() {
            return "UID " + Binder.getCallingUid() + " PID " + Binder.getCallingPid() + ". ";
        }

        /**
         * Returns true only when the request is refused because MAX_SERVING_REQUEST requests are
         * already in flight, and then no callback is invoked; access denial and accepted requests
         * both return false. Exactly one of action (run inline, responsible for its own
         * completion) and resultAction (run on the foreground executor, with its result sent to
         * resultCallback) must be non-null.
         */
        private boolean serveRequest(String requestName, String permissionName,
                final IFindDeviceOperationResultCallback resultCallback,
                Runnable action, final Callable<Void> resultAction) {
            if(action == null && resultAction == null ||
                    action != null && resultAction != null) {
                throw new IllegalArgumentException("one and only one type of action expected");
            }

            final String request = requestName + " by " + getCallerString();
            Logger.debug("REQUEST IN: " + request);

            {
                // The counter is incremented before the check so concurrent callers cannot both
                // slip past the limit, and a refused request undoes its own increment. With the
                // limit 4096, a request that raises the count to 4097 sees c = 4097 and is
                // refused.
                final long c = mServingRequestCount.incrementAndGet();
                Logger.debug("serving request count: " + c);

                if (c > MAX_SERVING_REQUEST) {
                    Logger.warn("REQUEST REFUSED: too many requests: " + request);
                    mServingRequestCount.decrementAndGet();
                    return true;
                }
            }

            if(permissionName != null) {
                // checkCallingOrSelfPermission reads the binder caller's identity, so this must
                // run synchronously on the incoming binder thread, before any work moves to the
                // executor.
                if(mCtx.checkCallingOrSelfPermission(permissionName) !=
                        PackageManager.PERMISSION_GRANTED) {
                    Logger.warn("REQUEST RESULT: access denied: " + request);
                    if(resultCallback != null) {
                        try {
                            resultCallback.onData(FindDeviceOperationResult.buildAccessDeniedResult(
                                    mCtx.getString(R.string.find_device_error_access_denied)));
                        } catch (RemoteException e) {
                            Logger.warn(e);
                        }
                    }

                    mServingRequestCount.decrementAndGet();

                    return false;
                }


            }

            // An indirect action runs on the binder thread and takes over the counter: it must
            // decrement mServingRequestCount itself once the request is finished.
            if(action != null) {
                Logger.debug("INDIRECT REQUEST: " + request);
                action.run();
                return false;
            }

            // Runs the work off the binder thread, so the incoming call returns right away.
            FindExecutor.getForeground().execute(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("ASYNC SERVE REQUEST: " + request);

                    // The success result is sent unless resultAction throws a checked exception,
                    // which becomes an error result through makeFindDeviceOperationResult; the
                    // counter is released after the callback.
                    FindDeviceOperationResult operationResult = FindDeviceOperationResult.buildSuccessResult();
                    try {
                        resultAction.call();
                    } catch(Exception e) {
                        if(e instanceof RuntimeException) {
                            throw (RuntimeException) e;
                        }

                        Logger.warn("REQUEST ACTION EXCEPTION", e);
                        operationResult = makeFindDeviceOperationResult(e);
                    }

                    Logger.debug("REQUEST RESULT: " + FindDeviceOperationResult.getDebugString(operationResult) +
                            ": " + request);

                    if(resultCallback != null) {
                        try {
                            resultCallback.onData(operationResult);
                        } catch(RemoteException e) {
                            Logger.warn(e);
                        }
                    }

                    Logger.debug("serving request count: " + mServingRequestCount.decrementAndGet());
                }
            });

            return false;
        }

        /**
         * Runs action on the executor and reports its outcome through resultCallback.
         */
        private boolean serveRequestDirect(String requestName, String permissionName,
                final IFindDeviceOperationResultCallback resultCallback,
                final Callable<Void> action) {
            return serveRequest(requestName, permissionName, resultCallback, null, action);
        }

        /**
         * Runs action on the binder thread; the action owns completion and the release of the
         * counter.
         */
        private boolean serveRequestIndirect(String requestName,
                String permissionName,
                IFindDeviceOperationResultCallback resultCallback, Runnable action) {
            return serveRequest(requestName, permissionName, resultCallback, action, null);
        }

        @Override
        public boolean close(IFindDeviceOperationResultCallback resultCallback)
                throws RemoteException {
            return serveRequestDirect("close", MANAGE_PERMISSION, resultCallback, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Runs on the foreground executor; a checked exception thrown here becomes the
                    // error result sent to resultCallback.
                    mFindDeviceStatusManagerInternal.close(mCtx, true, false);
                    return null;
                }
            });
        }

        @Override
        public boolean open(final boolean silently,
                IFindDeviceOperationResultCallback resultCallback)
                throws RemoteException {
            return serveRequestDirect("open", MANAGE_PERMISSION, resultCallback, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    mFindDeviceStatusManagerInternal.open(mCtx, !silently, false);
                    return null;
                }
            });
        }

        @Override
        public boolean getFindDeviceInfo(final IFindDeviceInfoCallback infoCallback)
                throws RemoteException {
            // Needs no permission and passes no result callback, so the info callback is the only
            // reply; if the manager throws a checked exception, no reply is sent.
            return serveRequestDirect("getFindDeviceInfo", null, null, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    final FindDeviceInfo info = mFindDeviceStatusManagerInternal.getFindDeviceInfo(mCtx);
                    Logger.debug("info: " + FindDeviceInfo.getDebugString(info));
                    infoCallback.onData(info);
                    return null;
                }
            });
        }

        /**
         * Pairs the two callbacks of one queued server request so both can be answered from a
         * shared fetch.
         */
        public static class GetFromServerRequestCallback {
            public final IFindDeviceOperationResultCallback resultCallback;
            public final IFindDeviceInfoWithLockMessageCallback infoWithLockMessageCallback;

            public GetFromServerRequestCallback(IFindDeviceOperationResultCallback resultCallback,
                    IFindDeviceInfoWithLockMessageCallback infoWithLockMessageCallback) {
                this.resultCallback = resultCallback;
                this.infoWithLockMessageCallback = infoWithLockMessageCallback;
            }
        }

        /**
         * Callers waiting on the current server fetch; guarded by
         * mPendingGetFromServerRequestListLock.
         */
        private final List<GetFromServerRequestCallback> mPendingGetFromServerRequest =
                new ArrayList<>();
        private final Object mPendingGetFromServerRequestListLock = new Object();

        @Override
        public boolean getFindDeviceInfoWithLockMessageFromServer(
                final IFindDeviceOperationResultCallback resultCallback,
                final IFindDeviceInfoWithLockMessageCallback infoWithLockMessageCallback)
                throws RemoteException {
            // Performs one server fetch and answers every caller queued up to the moment the list
            // is drained, so callers that arrive during the fetch share its result.
            final Runnable action = new Runnable() {
                @Override
                public void run() {
                    Logger.debug("async run");
                    FindDeviceOperationResult result = FindDeviceOperationResult.buildSuccessResult();
                    FindDeviceInfoWithLockMessage info = null;
                    try {
                        info =
                                mFindDeviceStatusManagerInternal
                                .getFindDeviceInfoWithLockMessageFromServer(mCtx, false);
                    } catch (Exception e) {
                        if(e instanceof RuntimeException) {
                            throw (RuntimeException) e;
                        }

                        result = makeFindDeviceOperationResult(e);
                    }

                    Logger.debug("request complete: " +
                            FindDeviceOperationResult.getDebugString(result) + ", " +
                            FindDeviceInfoWithLockMessage.getDebugString(info));

                    // The list is copied and cleared under the lock, so the next request to arrive
                    // sees a pending count of 1 and starts a fresh fetch; callbacks are invoked
                    // outside the lock, so a slow client does not hold up new arrivals.
                    List<GetFromServerRequestCallback> callbackList = new ArrayList<>();
                    synchronized (mPendingGetFromServerRequestListLock) {
                        callbackList.addAll(mPendingGetFromServerRequest);
                        mPendingGetFromServerRequest.clear();
                    }
                    Logger.debug("pending count 0");

                    for(GetFromServerRequestCallback callback : callbackList) {
                        // If delivering the info fails, that caller's result callback gets an
                        // error result built from the RemoteException instead of the shared
                        // result.
                        FindDeviceOperationResult operationResult = result;
                        try {
                            callback.infoWithLockMessageCallback.onData(info);
                        } catch(RemoteException e) {
                            Logger.warn("im callback", e);
                            operationResult = makeFindDeviceOperationResult(e);
                        }

                        try {
                            callback.resultCallback.onData(operationResult);
                        } catch(RemoteException e) {
                            Logger.warn("result callback", e);
                        }
                    }
                    // Each queued caller was counted once in serveRequest and not released there,
                    // so the counter drops by the number of callers just answered; for example,
                    // three coalesced callers subtract 3.
                    Logger.debug("serving request count: " + mServingRequestCount.addAndGet(-callbackList.size()));
                }
            };

            return serveRequestIndirect("getFindDeviceInfoWithLockMessageFromServer",
                    null, resultCallback, new Runnable() {
                        @Override
                        public void run() {
                            int pendingCount = 0;
                            synchronized (mPendingGetFromServerRequestListLock) {
                                // Adding and reading the size happen under one lock, so exactly
                                // one caller sees a count of 1 and launches the fetch.
                                mPendingGetFromServerRequest.add(new GetFromServerRequestCallback(resultCallback,
                                        infoWithLockMessageCallback));
                                pendingCount = mPendingGetFromServerRequest.size();
                            }

                            Logger.debug("pending count: " + pendingCount);

                            // only the first pending request starts the server fetch
                            if(1 == pendingCount) {
                                FindExecutor.getForeground().execute(action);
                            }
                        }
                    });
        }

        @Override
        public boolean withdraw(IFindDeviceOperationResultCallback resultCallback)
                throws RemoteException {
            return serveRequestDirect("withdraw", MANAGE_PERMISSION, resultCallback, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    mFindDeviceStatusManagerInternal.withdraw(mCtx);
                    return null;
                }
            });
        }

        @Override
        public boolean unlock(IFindDeviceOperationResultCallback resultCallback)
                throws RemoteException {
            return serveRequestDirect("unlock", MANAGE_PERMISSION, resultCallback, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    mFindDeviceStatusManagerInternal.unlock(mCtx, false);
                    return null;
                }
            });
        }

        @Override
        public boolean ft(IFindDeviceOperationResultCallback resultCallback)
                throws RemoteException {
            return serveRequestDirect("ft", MANAGE_PERMISSION, resultCallback, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    mFindDeviceStatusManagerInternal.ft(mCtx, false);
                    return null;
                }
            });
        }

        @Override
        public boolean purge(IFindDeviceOperationResultCallback resultCallback)
                throws RemoteException {
            return serveRequestDirect("purge", MANAGE_PERMISSION, resultCallback, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    mFindDeviceStatusManagerInternal.purge(mCtx, true, false);
                    return null;
                }
            });
        }

        static {
            // Filled once during class initialization and only read afterwards by
            // makeFindDeviceOperationResult.
            COMMON_EXCEPTION_ERROR_CODE_MAP = new HashMap<Class<? extends Exception>, Integer>();
            COMMON_EXCEPTION_ERROR_CODE_MAP.put(CloudAuthClient.AuthException.class, -2);
            COMMON_EXCEPTION_ERROR_CODE_MAP.put(CloudAuthClient.MissingCredentialException.class, -3);
            COMMON_EXCEPTION_ERROR_CODE_MAP.put(FindService.RequestException.class, -4);
            COMMON_EXCEPTION_ERROR_CODE_MAP.put(FindService.HttpException.class, -5);
            COMMON_EXCEPTION_ERROR_CODE_MAP.put(FindService.ResponseException.class, -6);
            COMMON_EXCEPTION_ERROR_CODE_MAP.put(FindService.ApiException.class, -7);
            COMMON_EXCEPTION_ERROR_CODE_MAP.put(InterruptedException.class, -100);
            COMMON_EXCEPTION_ERROR_CODE_MAP.put(IOException.class, -8);
        }
    }
}
