package com.xiaomi.finddevice.v2.command;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.coreserver.MissionDriver;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import findcloud.FindCloudServer;

/**
 * This phone signed in with Find Device turned on through the app's own code, as the jobs of a
 * lost phone need it; the host runs the main looper and the services the app starts.
 */
public final class LostPhone {
    private LostPhone() {
    }

    /** Signs in, turns Find Device on (OpenOrCloseOperationHelper) and returns this phone's fid. */
    public static String open(FindCloudServer server) throws Exception {
        SERVICES.clear();
        // The phone's media decoder reads its sounds (as 3 s long).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // A new process: no command service start pending or finishing.
        CommandService.finishing.set(false);
        CommandService.startNum.set(0);
        CommandService.finishingListener.clear();
        CommandService.hasDestroy.set(false);
        CommandService.serviceList.clear();
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        // The phone's mobile data reaches the internet.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenOrCloseOperationHelper helper = new OpenOrCloseOperationHelper(activity,
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
                });
        helper.openPhoneFind(helper, false);
        waitFor(() -> !server.requests("/mic/find/v6.0/identified/user/share/setting/update").isEmpty());
        // The open task may still hold the status lock (it needs the main thread): the fid comes from the cloud.
        return server.boundDevices(HostServices.ACCOUNT_USER_ID).get(0).fid;
    }

    /**
     * Runs the host until the work that turning on left running (status refreshes that may still
     * answer the status from before a later command) is done: no request reaches the cloud for 20 runs.
     */
    public static void settle(FindCloudServer server) throws Exception {
        for (int quiet = 0, count = -1, i = 0; quiet < 20 && i < 600; i++) {
            idle();
            int now = server.requests().size();
            quiet = now == count ? quiet + 1 : 0;
            count = now;
        }
    }

    /** Runs the host until the condition holds (at most 60 s: a loaded CI machine is slow). */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            idle();
        }
    }

    /** The receipts the cloud got, decrypted as the server reads them: their "command" fields. */
    public static List<String> receipts(FindCloudServer server) {
        List<String> list = new java.util.ArrayList<>();
        for (JSONObject receipt : receiptContents(server)) {
            list.add(receipt.optString("command"));
        }
        return list;
    }

    /** The receipts the cloud got, decrypted, each with the msgId (the command's seq) it came under. */
    public static List<JSONObject> receiptContents(FindCloudServer server) {
        List<JSONObject> list = new java.util.ArrayList<>();
        try {
            for (JSONObject upload : server.uploads()) {
                if (upload.has("cloudsp_receiptInfo")) {
                    list.add(server.receiptContent(upload).put("msgId", new JSONObject(upload.getString("cloudsp_receiptInfo")).getLong("msgId")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** The host's GPS, on and allowed to the app, as a phone that finds itself has it. */
    public static void gpsOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(android.location.LocationManager.class)).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    }

    /** The host's GPS gives a fix at the place each second until the condition holds (at most 2 min of host time). */
    public static void locateAt(double latitude, double longitude, BooleanSupplier condition) throws Exception {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(12);
        for (int second = 0; second < 120 && !condition.getAsBoolean(); second++) {
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
    }

    /** The app's services that run, one instance each, as Android keeps them. */
    private static final java.util.Map<String, ServiceController<? extends Service>> SERVICES = new java.util.HashMap<>();
    private static int startId;

    /**
     * Runs the main looper and, as Android does, the app's own services: a start goes to the
     * running instance (made first if none), a stop (stopService or stopSelf) destroys it.
     */
    @SuppressWarnings("unchecked")
    public static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName component = MissionDriver.ownService(started);
            if (component == null) {
                continue;
            }
            String name = component.getClassName();
            ServiceController<? extends Service> service = SERVICES.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                SERVICES.put(name, service);
            }
            service.withIntent(started).startCommand(0, ++startId);
        }
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = stopped.getComponent() == null ? null
                    : SERVICES.remove(stopped.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        for (java.util.Iterator<ServiceController<? extends Service>> running = SERVICES.values().iterator(); running.hasNext(); ) {
            ServiceController<? extends Service> service = running.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                running.remove();
                service.destroy();
            }
        }
        // The services that MissionDriver started (an earlier wait of the same test) stop as they do.
        MissionDriver.runStartedServices();
        Thread.sleep(50);
        // Time passes on the main thread too (delayed messages come due).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Another device of the owner sends a command to this phone (/command/send, FindDeviceEnums code). */
    public static void sendFromOwnerDevice(FindCloudServer server, String fid, int code) throws Exception {
        String serviceToken = server.requests("/mic/find/v6.2/identified/device/bind").get(0).serviceToken;
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                "https://" + server.requests("/mic/find/v6.2/identified/device/bind").get(0).host
                        + "/mic/find/v6.0/identified/command/send").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Cookie", "serviceToken=" + serviceToken);
        connection.getOutputStream().write(("cloudsp_userId=" + HostServices.ACCOUNT_USER_ID + "&cloudsp_targetFid=" + fid
                + "&cloudsp_command=" + code).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        if (connection.getResponseCode() != 200) {
            throw new AssertionError(connection.getResponseCode());
        }
    }

    /** The owner's message and phone on the keyguard window this phone shows, or null when none is shown. */
    public static String keyguardText() {
        android.view.WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class);
        for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
            android.widget.TextView words = view.findViewById(com.xiaomi.finddevice.R.id.words);
            if (words != null) {
                return words.getText() + "|" + ((android.widget.TextView) view.findViewById(com.xiaomi.finddevice.R.id.phone)).getText();
            }
        }
        return null;
    }
}
