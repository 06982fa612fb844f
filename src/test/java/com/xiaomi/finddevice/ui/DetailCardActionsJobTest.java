package com.xiaomi.finddevice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.mipush.sdk.MiPushMessage;
import findcloud.FindCloudServer;

/**
 * The detail card's actions on another phone of the account (ring it, locate it by
 * SMS, remove it), as the owner does them: on the main page's list of the account's phones, a
 * tap on the phone, then on the card's button and the dialogs that follow; each ends in what the
 * cloud stand-in received and what the card or the list shows after.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailCardActionsJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    private Application app;
    private FindCloudServer.Device other;
    private FindCloudServer.Device old;

    @Before
    public void phonesOfTheAccount() {
        app = RuntimeEnvironment.getApplication();
        other = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Other phone");
        other.setLocation(39.9, 116.4, 20, System.currentTimeMillis());
        cloud.server().addPlace(39.9, 116.4, "1 Palace Street", "Dongcheng");
        // A phone without network for two days, which the cloud can still reach by text message.
        old = cloud.server().bindDevice(HostServices.ACCOUNT_USER_ID, "phone", "Old phone");
        old.setLocation(39.95, 116.3, 20, System.currentTimeMillis() - 2 * 24 * 3600_000L);
        old.offline = true;
        old.supportSms = true;
    }

    @Test
    public void soundButtonRingsTheOtherPhone() throws Exception {
        MainPage page = MainPage.start(cloud.server());
        page.text("Old phone");
        page.tap("Other phone");
        JobRun.draw(page.controller.get(), "detail-card-phone");
        page.tap(app.getString(FindDeviceResources.StringRes.start_noise));
        JobRun.until("a NOISE command", () -> !cloud.server().commands().isEmpty());
        JSONObject command = cloud.server().commands().get(0);
        assertEquals(other.fid, command.getString("cloudsp_targetFid"));
        assertEquals("6", command.getString("cloudsp_command"));

        // The other phone rings and reports it; the cloud pushes its noise status to this phone.
        MiPushMessage push = new MiPushMessage();
        push.setContent(new JSONObject().put("type", "notice").put("name", "device.detail.update").put("item", "noiseStatus")
                .put("fid", other.fid).put("noiseStatus", "playing").put("noiseEndTime", System.currentTimeMillis() + 60_000)
                .put("noiseMsgId", command.getString("msgId")).toString());
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName()).putExtra("key_message", push));
        View status = page.text(app.getString(FindDeviceResources.StringRes.play_audio_status_playing));
        assertEquals(FindDeviceResources.Id.play_sound_text_tip, status.getId());
        View card = page.controller.get().findViewById(FindDeviceResources.Id.play_sound_container);
        assertTrue("the sound button is not in its ringing state", card.isActivated());
        JobRun.draw(page.controller.get(), "detail-card-phone-ringing");
    }

    @Test
    public void smsLocateDialogSendsLocationByText() throws Exception {
        MainPage page = MainPage.start(cloud.server());
        page.tap("Old phone");
        page.tap(FindDeviceResources.Id.ll_send_message_tip);
        MainPage.draw("sms-locate-dialog");
        page.tap(app.getString(FindDeviceResources.StringRes.location_now));
        // The card shows the phone being located by text (for up to eight seconds).
        page.text(app.getString(FindDeviceResources.StringRes.locating_by_message));
        JobRun.draw(page.controller.get(), "sms-locating");
        JobRun.until("a LOCATION command", () -> !cloud.server().commands().isEmpty());
        JSONObject command = cloud.server().commands().get(0);
        assertEquals(old.fid, command.getString("cloudsp_targetFid"));
        assertEquals("34", command.getString("cloudsp_command"));
        assertEquals("sms", command.getString("cloudsp_channel"));
    }

    @Test
    public void removeAfterPasswordCheckUnbindsTheOtherPhone() throws Exception {
        // The account app's authenticator, which answers a credential check with its password screen.
        shadowOf(AccountManager.get(app)).addAuthenticator("com.xiaomi");
        MainPage page = MainPage.start(cloud.server());
        page.tap("Other phone");
        page.tap(app.getString(FindDeviceResources.StringRes.remove_device));
        Activity activity = page.controller.get();
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        // The owner types the password: the account app answers OK.
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, null);
        JobRun.until("the other phone unbound", () -> !cloud.server().device(other.fid).bound);
        JobRun.until("the list without the removed phone", () -> !page.tree().contains("Other phone"));
        page.text("Old phone");
        JobRun.draw(activity, "phone-removed");
    }
}
