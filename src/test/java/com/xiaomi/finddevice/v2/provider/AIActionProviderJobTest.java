package com.xiaomi.finddevice.v2.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import com.xiaomi.finddevice.AppDriver;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.CloudRule;
import com.xiaomi.finddevice.HostServices;

import app.device.common.PermissionUtil;

/**
 * The system assistant (com.xiaomi.aicr, holding hyperos.permission.READ_AIACTION) runs the app's
 * AI actions through the ContentResolver under the manifest's authority: open the
 * main page, open the settings page, ask whether find is on; each result reaches the assistant's
 * callback provider. Another app is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AIActionProviderJobTest {
    private static final Uri URI = Uri.parse("content://com.xiaomi.finddevice.aiaction");
    private static final String URN = "urn:aiot-spec-v3:com.mi.phones:";

    @Rule
    public CloudRule cloud = new CloudRule();

    private final List<Bundle> callbacks = new CopyOnWriteArrayList<>();

    @Test
    public void runsTheThreeActionsForTheAssistant() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver.turnFindDeviceOn(cloud.server());
        shadowOf(app.getPackageManager()).addPackage("com.miui.findmy");
        ShadowContentResolver.registerProviderInternal("com.xiaomi.aicr.callback", new CallbackProvider());

        // Robolectric checks a caller's permission against this process.
        shadowOf(app).grantPermissions("hyperos.permission.READ_AIACTION");
        HostServices.addPartnerApp(app, "com.other.app", 10201);
        assertNull(execute(app, "action:[com.xiaomi.finddevice/jumppage/findmain]"));

        HostServices.addPartnerApp(app, "com.xiaomi.aicr", 10200);
        execute(app, "action:[com.xiaomi.finddevice/jumppage/findmain]");
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals("com.xiaomi.finddevice.FINDDEVICE_MAIN", main.getAction());
        assertEquals("from_aiar", main.getStringExtra("intent_source"));
        execute(app, "action:[com.xiaomi.finddevice/jumppage/settingpage]");
        assertEquals("com.xiaomi.finddevice.FINDDEVICE_STATUS", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(0, execute(app, "property:[com.xiaomi.finddevice/status/enabled]").getInt("findstatus"));
        execute(app, "action:[com.xiaomi.finddevice/jumppage/unknown]");


        // Each result reaches the callback under its request id: status, and find status once asked.
        String[] expected = {"{\"status\":0,\"findstatus\":-1}", "{\"status\":0,\"findstatus\":-1}",
                "{\"status\":0,\"findstatus\":0}", "{\"status\":-1,\"findstatus\":0}"};
        assertEquals(4, callbacks.size());
        for (int i = 0; i < 4; i++) {
            assertEquals("request" + i, callbacks.get(i).getString("target_response_id"));
            assertEquals(expected[i], callbacks.get(i).getString("target_out"));
        }
    }

    @Test
    public void opensNoPageWithoutTheUsersConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addDeviceIdle(app);
        shadowOf(app.getPackageManager()).addPackage("com.miui.findmy");
        ShadowContentResolver.registerProviderInternal("com.xiaomi.aicr.callback", new CallbackProvider());
        shadowOf(app).grantPermissions("hyperos.permission.READ_AIACTION");
        HostServices.addPartnerApp(app, "com.xiaomi.aicr", 10200);
        PermissionUtil.saveCtaStatus(app, "key_cta_status_user_not_agree");

        execute(app, "action:[com.xiaomi.finddevice/jumppage/findmain]");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("{\"status\":-103,\"findstatus\":-1}", callbacks.get(0).getString("target_out"));
    }

    private Bundle execute(Application app, String type) throws Exception {
        int answered = callbacks.size();
        Bundle extras = new Bundle();
        extras.putString("type", URN + type + ":0:1.0");
        extras.putString("action_request_id", "request" + answered);
        extras.putString("action_callback_uri", "content://com.xiaomi.aicr.callback");
        Bundle reply = app.getContentResolver().call(URI, "execute_action", null, extras);
        if (reply != null) {
            JobRun.until("answered", () -> callbacks.size() > answered);
        }
        return reply;
    }

    /** The assistant's provider that takes the action results. */
    private final class CallbackProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("action_result".equals(method)) {
                callbacks.add(extras);
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
