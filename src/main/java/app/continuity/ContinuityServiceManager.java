/*
 * A process-wide entry point that binds to the remote continuity service manager through
 * ContinuityServiceConnector and hands out named sub-service binders. Connection events from the
 * connector are forwarded to every registered ContinuityListener, with this manager as the
 * argument. getService records each name it fetches successfully, and unregisterService removes it
 * and unbinds once nothing is left but the feature manager service. isAllowed decides locally from
 * the channel version name, while isDeclared asks the remote side.
 */
package app.continuity;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.xiaomi.continuity.channel.ChannelManager;
import com.xiaomi.continuity.weltara.utils.Log;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import service.ServiceConnector;

import util.PrivacyLogUtil;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 单例服务
 */
public class ContinuityServiceManager {
    public static final String TAG = "ContinuityServiceManager";

    public static volatile ContinuityServiceManager instance;

    /**
     * Copy-on-write lets each forwarding loop iterate a snapshot. A listener can therefore add or
     * remove listeners during a callback without a ConcurrentModificationException.
     */
    @GuardedBy("mListeners")
    public final CopyOnWriteArrayList<ContinuityListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Holds the names fetched successfully through getService. It is a plain ArrayList, so both
     * methods that touch it synchronize on the list itself.
     */
    public final ArrayList<String> registeredServices = new ArrayList<>();

    public final Context appContext;
    public final ServiceConnector<IContinuityServiceManager> connector;

    public ContinuityServiceManager(Context context) {
        // Keeps the application context, which lives as long as the process, because the instance
        // ends up in a static field.
        this.appContext = context.getApplicationContext();
        PrivacyLogUtil.refreshPrivacyFlag(appContext, false);
        this.connector = new ContinuityServiceConnector(appContext);
        // Registered once here, this listener relays the connector's three events to every
        // ContinuityListener present at that moment.
        this.connector.addListener(new ServiceConnector.ConnectionListener<IContinuityServiceManager>() {

            @Override
            public void onConnected(@NonNull IContinuityServiceManager service) {
                for (ContinuityListener listener : listeners) {
                    listener.onConnected(ContinuityServiceManager.this);
                }
            }

            @Override
            public void onDisconnected() {
                Log.i(TAG, "onBinderDied.");
                for (ContinuityListener listener : listeners) {
                    listener.onDisconnected();
                }
            }

            @Override
            public void onReconnected(@NonNull IContinuityServiceManager service) {
                for (ContinuityListener listener : listeners) {
                    listener.onReconnected(ContinuityServiceManager.this);
                }
            }
        });
    }

    /**
     * Only the first caller's context is used to build the instance; later context arguments are
     * ignored.
     */
    public static ContinuityServiceManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        synchronized (ContinuityServiceManager.class) {
            if (instance == null) {
                instance = new ContinuityServiceManager(context);
            }
        }
        return instance;
    }

    public void addListener(@NonNull ContinuityListener listener) {
        Objects.requireNonNull(listener);
        listeners.add(listener);
    }

    /**
     * 获取service，最多尝试4次，每次尝试的超时时间比上一次增加300ms
     *
     * @param name service name
     * @return 获取到的binder，全部失败时为null
     */
    public IBinder getService(String name) {
        IBinder binder = null;
        int retry = 0;
        // Each attempt adds 300 ms to the wait, giving waits of 300, 600, 900 and 1200 ms. That is
        // at most 3000 ms of waiting before null is returned.
        int timeOut = 0;
        while (retry < 4) {
            timeOut += 300;
            // A timeout or remote failure is caught and logged. binder is then still null, so the
            // loop counts a retry exactly as it does for a null result.
            try {
                binder = connector.submit((binder1) -> {
                    return fetchService(name, binder1);
                }).get(timeOut, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                Log.e(TAG, "getService fail:" + name + " Connector:" + connector, e);
            }
            if (binder == null) {
                retry++;
                continue;
            }
            // A name is stored at most once, however many times it is fetched.
            synchronized (registeredServices) {
                if (!registeredServices.contains(name)) {
                    registeredServices.add(name);
                }
            }
            break;
        }
        return binder;
    }

    public boolean isAllowed(@NonNull String name) {
        Objects.requireNonNull(name);
        ChannelManager channelManager = ChannelManager.getInstance(appContext);
        String versionName = channelManager.getVersionName();
        // A null or empty version name returns false without consulting FeatureRegistry.
        if (TextUtils.isEmpty(versionName)) {
            return false;
        }
        return FeatureRegistry.hasFeature(versionName, name);
    }

    public boolean isDeclared(String name) {
        boolean declared = false;
        // The wait is up to 5 seconds. Any exception, including a null Boolean failing to unbox
        // inside this try, ends in the false default below.
        try {
            return connector.submit((binder1 -> {
                return checkDeclared(name, binder1);
            })).get(5L, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, "check isDeclared fail. " + name, e);
        }
        return declared;
    }

    public void removeListener(@NonNull ContinuityListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    /**
     * 退注册服务
     */
    public void unregisterService(String name) {
        synchronized (registeredServices) {
            // An unknown name is not an error. The unbind check below still runs, so calling this
            // on an empty list also unbinds.
            if (registeredServices.contains(name)) {
                registeredServices.remove(name);
            }
            // && binds tighter than ||. For example, with [featureManagerService,
            // continuity_connection], removing continuity_connection leaves only the feature
            // manager, so the list is cleared and the connector unbinds.
            if (registeredServices.isEmpty() || registeredServices.size() == 1 && registeredServices.contains(ServiceNames.featureManagerService)) {
                registeredServices.clear();
                connector.unbind();
            }
        }
    }

    /**
     * This is the body of the task getService submits; the connector runs it against its connected
     * interface.
     */
    public static IBinder fetchService(String name, IContinuityServiceManager binder) throws Exception {
        return binder.getService(name);
    }

    public static Boolean checkDeclared(String name, IContinuityServiceManager binder) throws Exception {
        return binder.isDeclared(name);
    }
}
