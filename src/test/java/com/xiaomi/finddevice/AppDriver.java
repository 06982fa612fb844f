package com.xiaomi.finddevice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import findcloud.FindCloudServer;

/**
 * Runs what Android runs between a caller's request and its answer: the main looper, and the app's
 * own services that the app asked to start. Shared by the tests of jobs that other apps start.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper and, as Android does, the app's own services that it asked to start. */
    @SuppressWarnings("unchecked")
    public static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() == null || !app.getPackageName().equals(started.getComponent().getPackageName())) {
                continue;
            }
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        }
        Thread.sleep(50);
    }

    /** Keeps Android running until the condition holds (at most half a minute). */
    public static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            idle();
        }
    }

    /** Cloud calls refuse the main thread; the main looper keeps running while one waits. */
    public static <T> T onBackground(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(call);
            await(future::isDone);
            return future.get();
        } finally {
            executor.shutdown();
        }
    }

    /** Signs the phone in and turns Find Device on as the settings page does (TurnFindDeviceOnJobTest). */
    public static android.accounts.Account turnFindDeviceOn(FindCloudServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        android.accounts.Account account = HostServices.addAccount(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenOrCloseOperationHelper helper = new OpenOrCloseOperationHelper(activity,
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
                });
        helper.openPhoneFind(helper, false);
        await(() -> !server.requests("/mic/find/v6.0/identified/user/share/setting/update").isEmpty());
        return account;
    }
}
