package com.xiaomi.finddevice.v2.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bluetooth.AppPrefs;
import app.device.common.PermissionUtil;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.v2.job.BatchJobManager;
import job.JobEvent;

/**
 * The account app's LOGIN_ACCOUNTS_POST_CHANGED broadcast on one of the maker's phones: an account
 * added turns Find Device on and tells the account app; an account removed clears what
 * the app kept for it and schedules the batch job for the change.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPostChangeJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    private static final String ACCOUNT_APP = "com.xiaomi.account";

    @Test
    public void accountAddedTurnsFindDeviceOnAndTellsTheAccountApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        Account account = HostServices.addAccount(app);
        HostServices.makersPhone(app, account);

        HostServices.sendBroadcastFrom(app, ACCOUNT_APP, postChanged(2));

        JobRun.until("status sent to the account app", () -> statusBroadcast(app) != null);
        assertTrue(statusBroadcast(app).getBooleanExtra("extra_enable_success", false));
        assertEquals(1, cloud.server().boundDevices(account.name).size());
    }

    @Test
    public void accountRemovedClearsWhatTheAppKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = JobRun.signInAndTurnOn(app);
        HostServices.makersPhone(app, account);
        PermissionUtil.saveCtaStatus(app, "key_cta_status_user_agree");
        AppPrefs.setUserEnterFindWelcomePage(app, true);
        AppPrefs.setGuideUserOpenFind(app, 2);
        AccountManager.get(app).removeAccountExplicitly(account);
        assertFalse(BatchJobManager.getExecuteReasons(app).contains(JobEvent.XIAOMI_ACCOUNT_CHANGED));

        HostServices.sendBroadcastFrom(app, ACCOUNT_APP, postChanged(1));
        JobRun.idle();

        assertFalse(PermissionUtil.isCtaAgreed(app));
        assertFalse(AppPrefs.getUserEnterFindWelcomePage(app));
        assertEquals(0, AppPrefs.getGuideUserOpenFind(app));
        assertTrue(BatchJobManager.getExecuteReasons(app).contains(JobEvent.XIAOMI_ACCOUNT_CHANGED));
        assertNotNull(app.getSystemService(android.app.job.JobScheduler.class).getPendingJob(31));
    }

    private static Intent postChanged(int updateType) {
        return new Intent("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED").putExtra("extra_update_type", updateType);
    }

    private static Intent statusBroadcast(Application app) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getComponent() != null && ACCOUNT_APP.equals(intent.getComponent().getPackageName())
                    && "com.xiaomi.account.receiver.FindDeviceStatusUpdateReceiver".equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
