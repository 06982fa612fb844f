package com.xiaomi.finddevice;

import android.app.Activity;
import android.app.Application;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import findcloud.FindCloudServer;

/** Turns Find Device on for the tests of jobs that other apps start. */
public final class AppDriver {
    private AppDriver() {
    }

    /**
     * Signs the phone in and turns Find Device on as the settings page does (TurnFindDeviceOnJobTest),
     * until the open task's last call (the share setting) has reached the cloud and the status lock
     * is free again for the callers' reads.
     */
    public static android.accounts.Account turnFindDeviceOn(FindCloudServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        android.accounts.Account account = HostServices.addAccount(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenOrCloseOperationHelper helper = new OpenOrCloseOperationHelper(activity,
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
                });
        helper.openPhoneFind(helper, false);
        JobRun.until("open task done", () -> !server.requests("/mic/find/v6.0/identified/user/share/setting/update").isEmpty());
        return account;
    }
}
