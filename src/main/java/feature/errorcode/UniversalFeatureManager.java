package feature.errorcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.continuity.weltara.utils.Log;

import app.continuity.ContinuityListener;
import app.continuity.ContinuityServiceManager;
import app.continuity.IUniversalFeatureManager;

/**
 * Process-wide wrapper around the universal feature binder, holding the application context so the
 * static instance does not pin an activity.
 */
public class UniversalFeatureManager {
    public static final String TAG = "UniversalFeatureManager";

    @SuppressLint("StaticFieldLeak")
    public static UniversalFeatureManager sInstance;
    public final Context context;
    @GuardedBy("UniversalFeatureManager.this")
    public IUniversalFeatureManager service;

    public UniversalFeatureManager(
            IUniversalFeatureManager service, Context context) {
        this.service = service;
        this.context = context;
    }

    @Nullable
    public static synchronized UniversalFeatureManager getInstance(Context context) {
        // The service is fetched once here and may be null; getErrorMessages then returns an empty
        // bundle until getService refreshes it.
        if (sInstance == null) {
            IUniversalFeatureManager service =
                    fetchService(context);
            sInstance = new UniversalFeatureManager(service, context.getApplicationContext());
        }
        return sInstance;
    }

    @Nullable
    public static IUniversalFeatureManager fetchService(Context context) {
        IBinder binder =
                ContinuityServiceManager.getInstance(context)
                        .getService("universal_feature_manager_service");
        if (binder == null) {
            return null;
        }
        // asInterface returns the local object in-process or a proxy across processes.
        return IUniversalFeatureManager.Stub.asInterface(binder);
    }

    /**
     * register listener of reconnected
     * @param listener Reconnected listener
     */
    public void registerListener(@NonNull ContinuityListener listener) {
        ContinuityServiceManager.getInstance(context).addListener(listener);
    }

    /**
     * unregister listener of reconnected
     * @param listener Reconnected listener
     */
    public void unregisterListener(@NonNull ContinuityListener listener) {
        ContinuityServiceManager.getInstance(context).removeListener(listener);
    }

    /**
     * get all error info map
     * if cannot find service return empty bundle
     * the bundle keys are error codes as strings, mapped to their messages
     * @return all error info map
     */
    @Nullable
    public Bundle getErrorMessages() {
        try {
            // Taken from getService, which refetches a missing or dead binder, into a local so the
            // null check and the call use the same reference even if the field is replaced later.
            IUniversalFeatureManager service = getService();
            if (service != null) {
                return service.getFeatures();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "get error messages failed because of get service failed");
        // Reached both when the service is null and after a RemoteException, so callers always get
        // a non-null bundle here.
        return new Bundle();
    }

    @NonNull
    public final synchronized IUniversalFeatureManager getService() throws RemoteException {
        // The binder is refetched when it is missing, dead or fails to answer a ping.
        if (this.service == null
                || !this.service.asBinder().isBinderAlive()
                || !this.service.asBinder().pingBinder()) {
            this.service = fetchService(context);
        }
        if (this.service == null) {
            // Thrown as RemoteException so callers handle a missing service the same way as a
            // failed transaction.
            throw new RemoteException("service can not found");
        }
        return service;
    }
}
