package com.xiaomi.finddevice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import com.xiaomi.finddevice.coreserver.MissionDriver;
import com.xiaomi.finddevice.protocol.DeviceDataManager;
import com.xiaomi.finddevice.protocol.FDevice;
import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;

/**
 * What the job tests of the status page and of the actions on another device share: a phone
 * signed in with Find Device turned on through the app's own open, the owner's devices as the app
 * loads them from the cloud, the main looper run with the services the app starts, and a screen
 * drawn to target/jobs/NAME.png.
 */
public final class JobRun {
    private JobRun() {
    }

    /** Signs the phone in (HostServices.addAccount) and turns Find Device on as the status page's open does. */
    public static android.accounts.Account signInAndTurnOn(Application app) throws Exception {
        HostServices.addDeviceIdle(app);
        android.accounts.Account account = HostServices.addAccount(app);
        onBackground(() -> {
            FindDeviceStatusManagerInternal.get(app).open(app, false, false);
            return null;
        });
        return account;
    }

    /** The owner's device with this fid, as the app parses the cloud's device list. */
    public static FDevice device(String fid) throws Exception {
        for (FDevice device : onBackground(DeviceDataManager.INSTANCE::syncLoadRemoteData)) {
            if (device.getFid().equals(fid)) {
                return device;
            }
        }
        throw new AssertionError("no device " + fid + " in the list");
    }

    /** Runs the main looper and, as Android does, the app's own services that it asked to start. */
    public static void idle() throws Exception {
        // A frame's time, so that layout passes and short delays run too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        MissionDriver.runStartedServices();
        Thread.sleep(20);
    }

    /** Idles until the condition holds (up to 12 s), and fails if it never does. */
    public static void until(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Cloud calls refuse the main thread; the main looper keeps running while one waits. */
    public static <T> T onBackground(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(call);
            for (int i = 0; i < 600 && !future.isDone(); i++) {
                idle();
            }
            return future.get();
        } finally {
            executor.shutdown();
        }
    }

    /** The texts of the visible text views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Clicks the row or button showing this text, as the user's tap on it would. */
    public static void tap(View root, String text) throws Exception {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\": " + texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the activity's window into target/jobs/NAME.png (run under GraphicsMode NATIVE). */
    public static void draw(Activity activity, String name) throws Exception {
        draw(activity.getWindow().getDecorView(), name);
    }

    /** Draws a window's decor view (an activity's or a dialog's) into target/jobs/NAME.png. */
    public static void draw(View decor, String name) throws Exception {
        File dir = new File("target/jobs");
        dir.mkdirs();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 2400;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // State changes (a box just checked) drawn as they end, not at their animation's first frame.
        decor.jumpDrawablesToCurrentState();
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
