/*
 * Runs requests against a separate activation service by binding to it, issuing one binder call,
 * and blocking the caller until the service reports a result or an error. Each public request
 * method builds a subclass of ActivateRequestFuture and calls bindAndWait, which starts an
 * asynchronous bind and returns the future at once. When the service connects, the call runs on
 * the shared executor, and the service's callback completes the future. Any completion, whether
 * result, error or disconnect, releases the binding. Separately, startPromptActivity and
 * activateSim fire intents at an activity or foreground service rather than binding.
 */
package com.xiaomi.accountsdk.activate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.xiaomi.accountsdk.activate.ActivateInfoProvider.ActivateResult;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import galrania.ActivateException;
import galrania.ActivateInterruptedException;

/**
 * Holds only the application context, so one helper can issue any number of independent requests,
 * each with its own binding.
 */
public class ActivateSdkHelper {
    public static final String TAG = "ActivateSdkHelper";
    public Context context;

    /**
     * Used by resolveServicePackage and activateSim as the target package; resolveServicePackage
     * throws if it is null. bindAndWait uses its own literal package instead.
     */
    public static String servicePackage = "com.xiaomi.galrania.service";

    /**
     * Shared by all helpers, so binder calls never run on the thread that delivered
     * onServiceConnected.
     */
    public static Executor executor = Executors.newCachedThreadPool();


    public enum ActivateTarget {
        ACTIVITY,
        SERVICE,
    }

    /**
     * Keeps the application context rather than the caller's, so later bindService and
     * unbindService calls on it are not tied to an Activity's lifetime.
     */
    public ActivateSdkHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One instance is one request. Its Callable is never run; the future completes only through
     * set or setException, driven by the service callback, a failed bind, a RemoteException or a
     * disconnect.
     */
    public abstract class ActivateRequestFuture extends FutureTask<Bundle>
            implements ActivateResult<Bundle>, ServiceConnection {
        public ActivateService connection;
        /**
         * Passed to the service with each call; onResult completes the future with the Bundle, and
         * onError maps the numeric code through errorFromCode.
         */
        public ActivateServiceResponse callback = new ActivateServiceResponse.Stub() {

            @Override
            public void onResult(Bundle result) throws RemoteException {
                set(result);
            }

            @Override
            public void onError(int code, String msg) throws RemoteException {
                setException(toException(ActivateRequestFuture.this, code));
            }
        };

        public ActivateRequestFuture() {
            super(new Callable<Bundle>() {
                @Override
                public Bundle call() throws Exception {
                    throw new IllegalStateException("this should never be called");
                }
            });
        }

        public static Exception toException(ActivateRequestFuture task, int code) {
            return task.errorFromCode(code);
        }

        /**
         * Returns immediately; the caller gets the result by calling getResult on the returned
         * object. If bindService returns false, the future is already failed, and getResult then
         * throws that ActivateException.
         */
        public ActivateResult<Bundle> bindAndWait() {
            Intent intent = new Intent("com.xiaomi.galrania.service.action.BIND")
                    .setPackage("com.xiaomi.galrania.service");
            if (!getContext(ActivateSdkHelper.this).bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                this.setException(new ActivateException("bind service failed"));
            }
            return this;
        }

        public final void releaseBinding() {
            unbind();
        }

        /**
         * Subclasses perform exactly one binder call here, passing callback so the service can
         * complete this future.
         */
        public abstract void execute2(ActivateService connection, ActivateServiceResponse callback)
                throws RemoteException;

        @Override
        public Bundle getResult() throws IOException, ActivateInterruptedException, ActivateException {
            return awaitResult(null, null);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit)
                throws IOException, ActivateInterruptedException, ActivateException {
            return awaitResult(timeout, unit);
        }

        /**
         * For example, code 6 or 26 yields a bare IOException, while code 3 yields
         * ActivateException(null, 3). awaitResult later rethrows these unchanged.
         */
        public final Exception errorFromCode(int code) {
            if (code == 6
                    || code == 26) {
                return new IOException();
            } else {
                return new ActivateException(null, code);
            }
        }

        /**
         * A null timeout waits without limit. The main-thread check is skipped when the result is
         * already available, because get then cannot block.
         */
        public final Bundle awaitResult(Long timeout, TimeUnit unit)
                throws IOException, ActivateException, ActivateInterruptedException {
            if (!isDone()) {
                checkMainThread();
            }
            try {
                if (timeout == null) {
                    return get();
                }
                return get(timeout, unit);
            }catch (CancellationException ce) {
                Log.w(TAG, "internalGetResult caught Exception and will re-throw", ce);
            } catch (TimeoutException e) {
                Log.w(TAG, "internalGetResult caught Exception and will re-throw", e);
            } catch (InterruptedException e) {
                Log.w(TAG, "internalGetResult caught Exception and will re-throw", e);
            } catch (ExecutionException e) {
                Log.w(TAG, "internalGetResult caught Exception and will re-throw", e);
                // The cause is whatever reached setException. IOException and ActivateException
                // keep their type, and anything else, such as a RemoteException, is wrapped in an
                // ActivateException.
                Throwable cause = e.getCause();
                if (cause instanceof IOException) {
                    throw (IOException) cause;
                } else if (cause instanceof ActivateException) {
                    throw (ActivateException) cause;
                } else {
                    throw new ActivateException(cause);
                }
            } finally {
                // Runs on every exit. It cancels a still-pending future, for example after a
                // timeout, so a late callback is ignored, and it drops the service binding.
                cancel(true);
                releaseBinding();
            }
            throw new ActivateInterruptedException();
        }

        /**
         * Releases the binding before completing, so the service connection is already gone when a
         * waiting getResult returns.
         */
        @Override
        public void set(Bundle bundle) {
            releaseBinding();
            super.set(bundle);
        }

        /**
         * Clearing connection first makes repeated calls harmless. unbindService runs only once,
         * and only if onServiceConnected has set connection. Before that, nothing is unbound.
         */
        public final void unbind() {
            if (connection != null) {
                connection = null;
                getContext(ActivateSdkHelper.this).unbindService(this);
            }
        }

        @Override
        public void setException(Throwable throwable) {
            releaseBinding();
            super.setException(throwable);
        }

        /**
         * The binder call is handed to the executor instead of running here, keeping the
         * connection callback thread free.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            connection = ActivateService.Stub.asInterface(service);
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reads the field once. If the future finished or the service disconnected
                        // before this runnable starts, connection is null and no call is made.
                        ActivateService current = connection;
                        if (current == null) {
                            return;
                        }
                        execute2(current, callback);
                    } catch (RemoteException e) {
                        setException(e);
                    }
                }
            });
        }

        /**
         * A lost connection fails the request with a RemoteException, which awaitResult wraps in
         * an ActivateException.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            connection = null;
            setException(new RemoteException("onServiceDisconnected"));
        }

        /**
         * Throws only when the current thread's looper is the main looper. For apps targeting
         * below FROYO it just logs.
         */
        public final void checkMainThread() {
            final Looper looper = Looper.myLooper();
            if (looper != null && looper == getContext(ActivateSdkHelper.this).getMainLooper()) {
                final IllegalStateException exception = new IllegalStateException(
                        "calling this from your main thread can lead to deadlock");
                Log.e(TAG, "calling this from your main thread can lead to deadlock and/or ANRs",
                        exception);
                if (getContext(ActivateSdkHelper.this).getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.FROYO) {
                    throw exception;
                }
            }
        }
    }

    public static Context getContext(ActivateSdkHelper helper) {
        return helper.context;
    }

    public static Executor getExecutor() {
        return executor;
    }

    /**
     * Mutates the given intent in place. It sets servicePackage, keeps it if the package manager
     * resolves an activity or service for the intent, and otherwise rewrites the package to a
     * fixed fallback without checking that the fallback resolves.
     */
    public static void resolveServicePackage(Intent intent, Context context, ActivateTarget target) {
        if (servicePackage == null) {
            throw new IllegalStateException("ActivateManager.sActivateServiceHostPackage == null.");
        }
        intent.setPackage(servicePackage);

        PackageManager pm = context.getPackageManager();

        // prefer the configured host package if it can handle the intent
        if (target == ActivateTarget.ACTIVITY) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info != null) {
                return;
            }
        } else {
            ResolveInfo info = pm.resolveService(intent, 0);
            if (info != null) {
                return;
            }
        }

        // fallback to com.xiaomi.xmsf
        Log.w(TAG, "fallabck to " + "com.xiaomi.xmsf"
                + "," + intent.toString());
        intent.setPackage("com.xiaomi.xmsf");
    }

    /**
     * Returns false when the device has no telephony service at all.
     */
    public static boolean isSmsCapable(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return (manager != null && manager.isSmsCapable());
    }

    /**
     * Start the activity that prompts the user about SIM activation.
     * @param simIndex the index of sim need to notify
     * @param promptType the type of notification
     * @param response passed to the prompt activity as an extra
     */
    public static void startPromptActivity(Context context, int simIndex, int promptType, ActivateServiceResponse response) {
        // The package is resolved before the SIM extras are added. Resolution depends only on
        // action and package, so the order of extras does not matter.
        Intent intent = new Intent("com.xiaomi.action.PROMPT_ACTIVATE_SIM");
        intent.putExtra("exempt_add_force_split_flag", true);
        resolveServicePackage(intent, context, ActivateTarget.ACTIVITY);
        intent.putExtra("extra_sim_index", simIndex);
        intent.putExtra("extra_activate_feature_index", promptType);
        intent.putExtra("extra_activate_prompt_extra", response);
        context.startActivity(intent);
    }

    /**
     * Each of these methods returns an unstarted wait; the service call happens only after the
     * bind connects, and getResult collects the Bundle.
     */
    public ActivateResult<Bundle> activateFeatures(final int simIndex, final int featureIndicies,
                                                         final int activateMethod, final boolean hasPrompted) {
        return new ActivateFeaturesTask(this, simIndex, featureIndicies, activateMethod, hasPrompted).bindAndWait();
    }

    public ActivateResult<Bundle> getActivateInfo(final int simIndex) {
        return new GetActivateInfoTask(this, simIndex).bindAndWait();
    }

    public ActivateResult<Bundle> queryActivateInfo(final int simIndex) {
        return new GetDeviceInfoTask(this, simIndex).bindAndWait();
    }

    public ActivateResult<Bundle> getPhoneNumber(final int simIndex, String type) {
        return new GetPhoneNumberTask(this, simIndex, type).bindAndWait();
    }

    public ActivateResult<Bundle> getSimStatus(final int simIndex) {
        return new GetSimStatusTask(this, simIndex).bindAndWait();
    }

    public ActivateResult<Bundle> sendActivateSms(final int simIndex, final String sendInfo) {
        return new SendActivateSmsTask(this, simIndex, sendInfo).bindAndWait();
    }

    public ActivateResult<Bundle> getSimInfo(final int simIndex) {
        return new GetSimInfoTask(this, simIndex).bindAndWait();
    }

    public ActivateResult<Bundle> getSimIccInfo(final int simIndex) {
        return new GetSimIccInfoTask(this, simIndex).bindAndWait();
    }

    /**
     * The returned future is not kept. The request still runs once bound, and its binding is
     * released when the service answers or disconnects.
     */
    public void notifyActivate(final int simIndex) {
        new NotifyActivateTask(this, simIndex).bindAndWait();
    }

    public void notifySimState(final int simIndex) {
        new QueryActivateStateTask(this, simIndex).bindAndWait();
    }

    /**
     * Activate SIM for specified feature indices.
     * @param simIndex The index of SIM slot.
     * @param sendSmsMethod The activation method.
     * @param activateFeature The indices of features to be activated.
     * @param userConfirmedSmsSending Whether user has 'confirmed' send sms.
     * @param completeReceiver The receiver notified when sms sending completed.
     * @param response Receives the result from the activation service.
     */
    public void activateSim(int simIndex, int sendSmsMethod, int activateFeature,
                            boolean userConfirmedSmsSending,
                            ComponentName completeReceiver,
                            ActivateServiceResponse response)
    {
        // Devices without SMS capability get no activation attempt and no error; response is never
        // called in that case.
        if (!isSmsCapable(context)) {
            return;
        }
        // The SIM index is checked only after the SMS check, so a negative index on a non-SMS
        // device returns silently instead of throwing.
        if (simIndex < 0) {
            throw new IllegalArgumentException("negative sim index is not allowed");
        }
        Intent intent = new Intent("com.xiaomi.activate.service.ACTION_ACTIVATE_SIM_COMMEND");
        intent.setPackage(servicePackage);
        intent.putExtra("sim_index", simIndex);
        intent.putExtra("activate_method", sendSmsMethod);
        intent.putExtra("activate_feature", activateFeature);
        intent.putExtra("userconfirmed_smssending", userConfirmedSmsSending);
        intent.putExtra("complete_receiver", completeReceiver);
        // Uid and pid are sent as decimal strings, not ints, so the receiving side must parse
        // them.
        intent.putExtra("caller_uid", "" + Process.myUid());
        intent.putExtra("caller_pid", "" + Process.myPid());
        intent.putExtra("response", response);
        startForegroundServiceCompat(context, intent);
    }

    /**
     * Uses reflection so the same code runs whether or not Context has startForegroundService.
     */
    public final void startForegroundServiceCompat(Context context, Intent intent) {
        try {
            Method method = Context.class.getMethod("startForegroundService", Intent.class);
            method.setAccessible(true);
            method.invoke(context, intent);
            return;
        } catch (NoSuchMethodException e) {
            context.startService(intent);
            return;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        throw new IllegalStateException("not here");
    }

    /**
     * Like the other request methods, this only binds; the status arrives when the caller invokes
     * getResult.
     */
    public ActivateResult<Bundle> getActivateStatusInfo(int simIndex) {
        return new GetActivateStatusTask(this, simIndex).bindAndWait();
    }
}
