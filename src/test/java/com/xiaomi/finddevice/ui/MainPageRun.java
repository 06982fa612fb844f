package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.bluetooth.AppPrefs;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;

import findcloud.FindCloudServer;

/**
 * Starts the launcher activity (found through the package manager) as a user who has entered the
 * welcome page before, with the maker's account on the phone, and runs the main looper; finds what
 * the screen shows by its text.
 */
final class MainPageRun {
    private MainPageRun() {
    }

    static ActivityController<? extends Activity> start(boolean welcomeSeen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        AppPrefs.setUserEnterFindWelcomePage(app, welcomeSeen);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        assertFalse("no launcher activity", launchers.isEmpty());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launchers.get(0).activityInfo.name);
        launch.setClassName(app, launchers.get(0).activityInfo.name).setPackage(null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        idle(500);
        return controller;
    }

    /**
     * Signs the phone in and turns Find Device on for it through the app's own helper (as the
     * user did on an earlier day), so the phone is registered and bound on the cloud.
     */
    static void turnFindDeviceOn(FindCloudServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenOrCloseOperationHelper helper = new OpenOrCloseOperationHelper(activity,
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
                });
        helper.openPhoneFind(helper, false);
        // The open task ends by sharing this phone's location with the owner.
        for (int i = 0; i < 600 && server.requests("/mic/find/v6.0/identified/user/share/setting/update").isEmpty(); i++) {
            idle(0);
        }
        activity.finish();
    }

    /**
     * Runs the main looper for the given time and, as Android does, the app's own services that it
     * asked to start (MissionDriver), letting background threads (cloud calls) answer.
     */
    static void idle(long millis) throws Exception {
        for (long done = 0; done <= millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            com.xiaomi.finddevice.coreserver.MissionDriver.runStartedServices();
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until a shown view has the text, or fails after ten seconds. */
    static TextView waitForText(Activity activity, String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            TextView view = findText(activity.getWindow().getDecorView(), text);
            if (view != null) {
                return view;
            }
            idle(50);
        }
        throw new AssertionError("the screen shows no \"" + text + "\":\n" + texts(activity.getWindow().getDecorView()));
    }

    /** Runs the main looper until a view of the class is shown, or fails after ten seconds. */
    static <T extends View> T waitForShown(Activity activity, Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            T view = find(activity.getWindow().getDecorView(), type);
            if (view != null && view.isShown()) {
                return view;
            }
            idle(50);
        }
        throw new AssertionError("the screen shows no " + type.getSimpleName() + ":\n" + texts(activity.getWindow().getDecorView()));
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown, for failure messages. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
