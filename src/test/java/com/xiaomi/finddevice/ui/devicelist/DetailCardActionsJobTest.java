package com.xiaomi.finddevice.ui.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.coreserver.business.noise.NoiseBusiness;
import com.xiaomi.finddevice.coreserver.business.openOrClose.phone.OpenOrCloseOperationHelper;
import com.xiaomi.finddevice.coreserver.business.smsLocate.SmsLocateBusiness;
import com.xiaomi.finddevice.protocol.FDevice;
import findcloud.FindCloudServer;

/**
 * The detail card's actions on another phone of the account that open no page of their own:
 * ring it (JOBS.md B.1), locate it by SMS (B.5), remove it (B.6). Each starts from the call that
 * the card's button makes (FindDeviceDetailView.toggleRemotePhoneNoise, sendSmsLocate,
 * confirmXiaomiAccountForClose; the card's layouts belong to the main page), with the device as the
 * app loads it from the cloud, and ends in what the cloud stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailCardActionsJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    private Application app;
    private FindCloudServer.Device other;
    private FDevice device;

    @Before
    public void otherPhoneOfTheAccount() throws Exception {
        app = RuntimeEnvironment.getApplication();
        JobRun.signInAndTurnOn(app);
        other = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Other phone");
        other.setLocation(39.9, 116.4, 20, System.currentTimeMillis());
        device = JobRun.device(other.fid);
    }

    @Test
    public void ringSendsNoiseToTheOtherPhone() throws Exception {
        NoiseBusiness.getInstance(app).doRemotePhoneNoise(device, true);
        JobRun.until("a NOISE command", () -> !cloud.server().commands().isEmpty());
        JSONObject command = cloud.server().commands().get(0);
        assertEquals(other.fid, command.getString("cloudsp_targetFid"));
        assertEquals("6", command.getString("cloudsp_command"));
    }

    @Test
    public void smsLocateAsksTheCloudToLocateByText() throws Exception {
        SmsLocateBusiness.getInstance(app).sendSmsLocateCommand(device);
        JobRun.until("a LOCATION command", () -> !cloud.server().commands().isEmpty());
        JSONObject command = cloud.server().commands().get(0);
        assertEquals(other.fid, command.getString("cloudsp_targetFid"));
        assertEquals("34", command.getString("cloudsp_command"));
        assertEquals("sms", command.getString("cloudsp_channel"));
    }

    @Test
    public void removeAfterPasswordCheckUnbindsTheOtherPhone() throws Exception {
        shadowOf(AccountManager.get(app)).addAuthenticator("com.xiaomi");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenOrCloseOperationHelper helper = new OpenOrCloseOperationHelper(activity,
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
                });
        helper.closePhoneFind(helper, other.fid, true);
        JobRun.until("the password check", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // The card's activity hands the check's result to the helper.
        helper.onReceiveRequestCode(helper, requestCode, Activity.RESULT_OK, null);
        JobRun.until("the other phone unbound", () -> !cloud.server().device(other.fid).bound);
        assertEquals(1, cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).size());
        assertFalse(cloud.server().boundDevices(HostServices.ACCOUNT_USER_ID).get(0).fid.equals(other.fid));
    }
}
