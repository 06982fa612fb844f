package com.xiaomi.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.bluetooth.AppPrefs;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;

/**
 * Starts the app the way Android does: Robolectric creates the Application named in the manifest,
 * the launcher activity is looked up in the package manager (MAIN/LAUNCHER) and launched, and the
 * main looper runs. What the screen shows is written to target/start: view-tree.txt and
 * screen.png for the first run (the welcome page), main-view-tree.txt and main-screen.png for a
 * run after the user has entered the welcome page (the main page).
 *
 * The cloud stand-in is up and the phone has an account signed in.
 *
 * Run with: unshare -n sh -c 'ip link set lo up; mvn -B -ntp test -Dtest=StartTest' 
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private static final File OUT = new File("target/start");

    /** The find-device cloud stand-in, up for the start (README: Cloud stand-in). */
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void launcherShowsWelcomePageOnFirstRunThenMainPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        assertFalse("the manifest names no MAIN/LAUNCHER activity", launchers.isEmpty());
        String launcherName = launchers.get(0).activityInfo.name;
        Class<? extends Activity> launcher = loadActivity(launcherName);
        launch.setClassName(app, launcherName).setPackage(null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);

        // First run: nothing stored yet, the welcome page shows.
        assertFalse(AppPrefs.getUserEnterFindWelcomePage(app));
        ActivityController<? extends Activity> first = start(launcher, launch);
        assertEquals("ui.FindWelcomeFragment", pageOf(first.get()).getClass().getName());
        write(first.get(), "view-tree.txt", "screen.png");
        // Showing the welcome page counts as having entered it.
        assertEquals(true, AppPrefs.getUserEnterFindWelcomePage(app));
        first.pause().stop().destroy();

        // After the user has entered the welcome page, the main page comes straight away; Find
        // Device is on for this phone and the account has two more devices.
        AppPrefs.setUserEnterFindWelcomePage(app, true);
        cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "pad", "Study tablet")
                .setLocation(39.9, 116.3, 20, System.currentTimeMillis() - 60_000);
        cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Old phone")
                .setLocation(31.2, 121.4, 20, System.currentTimeMillis() - 180_000);
        turnFindDeviceOn(app);
        ActivityController<? extends Activity> second = start(launcher, launch);
        assertEquals("com.xiaomi.finddevice.ui.FindMainFragment", pageOf(second.get()).getClass().getName());
        write(second.get(), "main-view-tree.txt", "main-screen.png");
        second.pause().stop().destroy();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadActivity(String name) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(name);
    }

    private static ActivityController<? extends Activity> start(Class<? extends Activity> launcher, Intent launch)
            throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, new Intent(launch)).setup();
        idle();
        return controller;
    }

    /** Turns Find Device on for this phone through the app's own helper (as the welcome page does). */
    private void turnFindDeviceOn(Application app) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenOrCloseOperationHelper helper = new OpenOrCloseOperationHelper(activity,
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
                });
        helper.openPhoneFind(helper, false);
        // The open task ends by sharing this phone's location with the owner.
        for (int i = 0; i < 300 && cloud.server().requests("/mic/find/v6.0/identified/user/share/setting/update").isEmpty(); i++) {
            idle();
        }
        activity.finish();
    }

    /**
     * Runs the main looper and, as Android does, the app's own services that it asked to start,
     * giving work posted from background threads (cloud calls) a moment to arrive.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            com.xiaomi.finddevice.coreserver.MissionDriver.runStartedServices();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page in the activity's content frame. */
    private static Fragment pageOf(Activity activity) {
        Fragment page = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull("no page in android.R.id.content", page);
        return page;
    }

    private static void write(Activity activity, String treeName, String pngName) throws IOException {
        OUT.mkdirs();
        View decor = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        dump(decor, 0, tree);
        Files.write(new File(OUT, treeName).toPath(), tree.toString().getBytes(StandardCharsets.UTF_8));

        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 2400;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(OUT, pngName))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void dump(View view, int depth, StringBuilder out) {
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" id=0x").append(Integer.toHexString(view.getId()));
            }
        }
        out.append(' ').append(view.getLeft()).append(',').append(view.getTop())
                .append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view.getVisibility() != View.VISIBLE) {
            out.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
