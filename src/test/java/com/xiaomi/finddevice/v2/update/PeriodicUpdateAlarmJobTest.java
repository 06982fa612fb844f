package com.xiaomi.finddevice.v2.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.v2.job.JobDriver;
import findcloud.FindCloudServer;

/**
 * The periodic update alarm: a clock change (TIME_SET) makes TimeChangeReceiver set
 * the daily alarm for PeriodicUpdateTaskReceiver; when AlarmManager fires it, the credential and
 * status updates ask the cloud and the alarm is set again.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriodicUpdateAlarmJobTest {
    private static final String STATUS = "/mic/find/v6.2/anonymous/device/status";

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void timeChangeSetsTheAlarmWhoseFiringUpdatesTheStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        HostServices.addAccount(app);
        FindCloudServer server = cloud.server();
        JobDriver.turnFindDeviceOn(server);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED).setPackage(app.getPackageName()));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (int i = 0; i < 200 && (alarm = updateAlarm(alarms)) == null; i++) {
            JobDriver.idle();
        }
        assertNotNull(alarm);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        int statusCalls = server.requests(STATUS).size();

        alarms.fireAlarm(alarm);
        for (int i = 0; i < 200 && server.requests(STATUS).size() == statusCalls; i++) {
            JobDriver.idle();
        }

        assertTrue(server.requests(STATUS).size() > statusCalls);
        FindCloudServer.Request status = server.requests(STATUS).get(server.requests(STATUS).size() - 1);
        assertEquals(server.boundDevices(HostServices.ACCOUNT_USER_ID).get(0).fid, status.fid());
    }

    /** The alarm set for PeriodicUpdateTaskReceiver, if any. */
    private static ShadowAlarmManager.ScheduledAlarm updateAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && PeriodicUpdateTaskReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }
}
