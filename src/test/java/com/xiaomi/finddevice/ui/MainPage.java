package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.mission.OpenPhoneFindMission;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.bluetooth.AppPrefs;
import findcloud.FindCloudServer;

/**
 * The main page as the user reaches it: the phone signed in, the welcome page already seen, the
 * launcher activity started; then taps on what the screen shows.
 */
public final class MainPage {
    final ActivityController<? extends Activity> controller;

    private MainPage(ActivityController<? extends Activity> controller) {
        this.controller = controller;
    }

    public static MainPage start(FindCloudServer cloud) throws Exception {
        return start(cloud, null);
    }

    /** Starts the main page with the given intent (a notification's), or from the launcher. */
    static MainPage start(FindCloudServer cloud, Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app);
        // Find Device is on for this phone: turned on through the app's own open operation.
        OpenOrCloseOperationHelper helper = new OpenOrCloseOperationHelper(
                Robolectric.buildActivity(Activity.class).setup().get(),
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
                });
        helper.openPhoneFind(helper, false);
        // To the open mission's end: it holds the credential lock, which the list's rows take on the main thread, while
        // it waits for the account service's connection on the main thread. Waited with step(), which moves the clock:
        // under a paused choreographer the helper activity's pending frame keeps a sync barrier at the head of the main
        // queue, which MissionDriver.idle() alone never lets the connection past.
        for (int i = 0; i < 1200 && (cloud.requests("/mic/find/v6.0/identified/user/share/setting/update").isEmpty()
                || com.xiaomi.finddevice.coreserver.MissionDriver.isRunning(OpenPhoneFindMission.class)); i++) {
            step();
        }
        org.junit.Assert.assertFalse("Find Device is still turning on",
                com.xiaomi.finddevice.coreserver.MissionDriver.isRunning(OpenPhoneFindMission.class));
        AppPrefs.setUserEnterFindWelcomePage(app, true);
        return launch(intent);
    }

    /** The first start of the app on a signed-in phone with Find Device off: the launcher activity. */
    static MainPage firstRun() throws Exception {
        signIn(RuntimeEnvironment.getApplication());
        return launch(null);
    }

    private static void signIn(Application app) throws ReflectiveOperationException {
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        // The phone's network reaches the internet.
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities internet = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // A new process: the lists a previous test loaded are not fresh (their two-minute throttles).
        forget(com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness.getInstance(), "lastUpdateTime");
        forget(com.xiaomi.finddevice.coreserver.business.sharedmember.SharedMemberBusiness.getInstance(), "lastUpdateTime");
        com.xiaomi.finddevice.coreserver.business.sharedmember.SharedMemberBusiness.getInstance().getMemberList().clear();
    }

    /** The launcher activity opened again minutes later, on a phone already set up: its device list is no longer fresh. */
    public static MainPage reopen() throws Exception {
        forget(com.xiaomi.finddevice.coreserver.business.device.DeviceListBusiness.getInstance(), "lastUpdateTime");
        AppPrefs.setUserEnterFindWelcomePage(RuntimeEnvironment.getApplication(), true);
        return launch(null);
    }

    private static MainPage launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        launch.setClassName(app, name).setPackage(null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(name);
        MainPage page = new MainPage(Robolectric.buildActivity(launcher, intent != null ? intent : launch).setup());
        page.idle();
        return page;
    }

    private static void forget(Object owner, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.setLong(owner, 0L);
    }

    /** Runs the main looper, giving work posted from background threads time to arrive. */
    void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    /** Runs the main looper and, as Android does, the app's own services that it asked to start (MissionDriver). */
    private static void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        com.xiaomi.finddevice.coreserver.MissionDriver.runStartedServices();
        Thread.sleep(50);
    }

    FindMainFragment fragment() {
        return (FindMainFragment) ((androidx.fragment.app.FragmentActivity) controller.get())
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Waits until a shown text view reads the text (or contains it), then returns it. */
    TextView text(String text) throws Exception {
        for (int i = 0; i < 30; i++) {
            for (View root : roots()) {
                TextView found = find(root, text);
                if (found != null) {
                    return found;
                }
            }
            for (View root : roots()) {
                scrollLists(root);
            }
            idle();
        }
        throw new AssertionError("no shown text \"" + text + "\"\n" + tree());
    }

    /** Taps a shown view: the text view with the text, or the first clickable view holding it. */
    public void tap(String text) throws Exception {
        View view = text(text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Taps the bottom navigation's tab of that menu id, by its title. */
    void tapTab(int menuId) throws Exception {
        miuix.navigator.bottomnavigation.BottomNavigationView nav = controller.get().getWindow().getDecorView().getRootView()
                .findViewById(com.xiaomi.finddevice.FindDeviceResources.Id.bottom_nav_view);
        if (nav == null) {
            for (View root : roots()) {
                nav = nav != null ? nav : root.findViewById(com.xiaomi.finddevice.FindDeviceResources.Id.bottom_nav_view);
            }
        }
        tap(nav.getMenu().findItem(menuId).getTitle().toString());
    }

    /** The page that the main page started for a result, started as Android starts it and shown. */
    <T extends Activity> ActivityController<T> started(Class<T> type) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertNotNull("no page started", started);
        org.junit.Assert.assertEquals(type.getName(), started.intent.getComponent().getClassName());
        ActivityController<T> page = Robolectric.buildActivity(type, started.intent).setup();
        idle();
        return page;
    }

    /** Taps a shown view of that id. */
    void tap(int id) throws Exception {
        View view = null;
        for (View root : roots()) {
            view = view != null ? view : shownById(root, id);
        }
        assertNotNull("no shown view " + id + "\n" + tree(), view);
        view.performClick();
        idle();
    }

    /** Scrolls the shown lists on by half their height, as a swipe would, to bring more rows in. */
    private static void scrollLists(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView && shown(view)) {
            view.scrollBy(0, view.getHeight() / 2);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scrollLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View shownById(View view, int id) {
        if (!shown(view)) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownById(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView find(View view, String text) {
        if (!shown(view)) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)
                && view.getWidth() > 0 && view.getHeight() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shown(View view) {
        return view.isShown();
    }

    /** The windows on screen: the activity's and the dialogs' over it. */
    @SuppressWarnings("unchecked")
    static List<View> roots() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field field = global.getClass().getDeclaredField("mViews");
            field.setAccessible(true);
            return new ArrayList<>((List<View>) field.get(global));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the windows on screen (dialogs centred over the activity) into target/jobs/NAME.png (GraphicsMode NATIVE). */
    static void draw(String name) throws Exception {
        List<View> windows = roots();
        View base = windows.get(0);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(base.getWidth(), base.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        for (View window : windows) {
            if (window.getLayoutParams() instanceof android.view.WindowManager.LayoutParams) {
                android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
                if ((params.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    // A dialog: the screen dimmed behind it, and its panel's light background.
                    canvas.drawColor(android.graphics.Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
                    float left = (base.getWidth() - window.getWidth()) / 2f;
                    float top = (base.getHeight() - window.getHeight()) / 2f;
                    android.graphics.Paint panel = new android.graphics.Paint();
                    panel.setColor(android.graphics.Color.WHITE);
                    canvas.drawRect(left, top, left + window.getWidth(), top + window.getHeight(), panel);
                }
            }
            canvas.save();
            canvas.translate((base.getWidth() - window.getWidth()) / 2f, (base.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        new java.io.File("target/jobs").mkdirs();
        try (java.io.OutputStream out = new java.io.FileOutputStream("target/jobs/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    String tree() {
        StringBuilder out = new StringBuilder();
        for (View root : roots()) {
            dump(root, 0, out);
        }
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" id=0x").append(Integer.toHexString(view.getId()));
            }
        }
        out.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view.getVisibility() != View.VISIBLE) {
            out.append(view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), depth + 1, out);
            }
        }
    }
}
