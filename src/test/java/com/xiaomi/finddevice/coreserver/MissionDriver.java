package com.xiaomi.finddevice.coreserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.mission.OpenPhoneFindMission;

import findcloud.FindCloudServer;

/**
 * Runs what Android runs for the app in the background while a test waits: the main looper, the
 * app's own services that it asked to start (CoreWorkService for normal missions; destroyed once
 * they stop themselves), and the due
 * JobScheduler jobs of CoreWorkJobService (simple missions), each started as the system starts it.
 */
public final class MissionDriver {
    private static final List<ServiceController<? extends Service>> RUNNING = new ArrayList<>();

    private MissionDriver() {
    }

    public static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(CoreWorkJobService.class.getName())) {
                scheduler.cancel(job.getId());
                Robolectric.buildService(CoreWorkJobService.class).create().get().onStartJob(new JobParameters(null,
                        null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
            }
        }
        Thread.sleep(50);
    }

    /**
     * Starts the app's own services that it asked to start and, as Android does, destroys those
     * that stopped themselves (a stopped CoreWorkService left alive would still hear mission ends
     * and mark the service as finishing, so no later mission would start).
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName component = ownService(started);
            if (component == null) {
                continue;
            }
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(component.getClassName());
            RUNNING.add(Robolectric.buildService(service, started).create().startCommand(0, 1));
        }
        // As Android does, a service that stopped itself is destroyed.
        for (ServiceController<? extends Service> running : new ArrayList<>(RUNNING)) {
            if (shadowOf(running.get()).isStoppedBySelf()) {
                RUNNING.remove(running);
                running.destroy();
            }
        }
    }

    /**
     * The app's own service that a start reaches, as Android resolves it: the component it names,
     * else (an action and package) the service whose intent filter in the manifest matches; null
     * for another app's service or none.
     */
    public static ComponentName ownService(Intent started) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = started.getComponent();
        if (component == null) {
            ResolveInfo resolved = app.getPackageManager().resolveService(started, 0);
            component = resolved == null ? null : new ComponentName(resolved.serviceInfo.packageName, resolved.serviceInfo.name);
        }
        return component != null && app.getPackageName().equals(component.getPackageName()) ? component : null;
    }

    /**
     * The previous test's services are gone with its process, and so are the mission ends they
     * heard and its missions (one left waiting for its account service would seem to run on).
     */
    public static void forgetServices() {
        RUNNING.clear();
        try {
            java.lang.reflect.Field listeners = MissionRunnerManager.class.getDeclaredField("endListeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(MissionRunnerManager.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        java.util.Map<?, Mission> missions = runningMissions();
        synchronized (missions) {
            missions.clear();
        }
        // and so are their threads: a timer mission's tick left running (it asks for the Bluetooth adapter, which asks
        // for the application) would meet this test's application being created, which asks for the adapter too, in a
        // lock-order deadlock that a phone's new process never has
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().startsWith("Mission: ")) {
                ((HandlerThread) thread).quit();
                try {
                    thread.join(10_000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Idles until the condition holds (at most about a minute); returns whether it does. */
    public static boolean idleUntil(BooleanSupplier condition) throws Exception {
        // true once it held: a table the app clears and rewrites may lack the row for a moment after
        for (int i = 0; i < 1200; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle();
        }
        return condition.getAsBoolean();
    }

    /** Turns Find Device on as the user does (TurnFindDeviceOnJobTest), the account signed in. */
    public static void turnFindDeviceOn(FindCloudServer server) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenOrCloseOperationHelper helper = new OpenOrCloseOperationHelper(activity,
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
                });
        helper.openPhoneFind(helper, false);
        idleUntil(() -> !server.requests("/mic/find/v6.0/identified/user/share/setting/update").isEmpty());
        // The open mission hands its end to the activity's main thread (an offline-find dialog) in this test, not the next one's start.
        idleUntil(() -> !isRunning(OpenPhoneFindMission.class));
        idle();
    }

    /** Whether a mission of that type runs now. */
    public static boolean isRunning(Class<? extends Mission> type) {
        return missions().stream().anyMatch(type::isInstance);
    }

    private static List<Mission> missions() {
        java.util.Map<?, Mission> missions = runningMissions();
        synchronized (missions) {
            return new ArrayList<>(missions.values());
        }
    }

    @SuppressWarnings("unchecked")
    private static java.util.Map<?, Mission> runningMissions() {
        try {
            java.lang.reflect.Field running = MissionRunnerManager.class.getDeclaredField("runningMissions");
            running.setAccessible(true);
            return (java.util.Map<?, Mission>) running.get(MissionRunnerManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
