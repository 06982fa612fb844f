package com.xiaomi.finddevice.v2.devicecredential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import com.xiaomi.finddevice.HostServices;
import devicecredential.DeviceIdUtil;

/**
 * An app signed like this one asks the cloud id of the phone through the
 * ContentResolver under the manifest's authority; an app signed otherwise gets nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudIdProviderJobTest {
    private static final Uri URI = Uri.parse("content://com.xiaomi.finddevice.cloudid");

    @Test
    public void answersTheCloudIdToAnAppSignedAlike() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostServices.addAccount(app);
        HostServices.addPartnerApp(app, "com.xiaomi.partner", 10123);
        ContentResolver resolver = app.getContentResolver();
        shadowOf(ShadowContentResolver.getProvider(URI)).setCallingPackage("com.xiaomi.partner");

        Bundle answer = resolver.call(URI, "getCloudId", null, null);
        String androidId = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        byte[] digest = MessageDigest.getInstance("SHA-1").digest((androidId + DeviceIdUtil.SALT).getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.getEncoder().encodeToString(digest) + "@0", answer.getString("result_id"));
        assertNull(resolver.call(URI, "getFid", null, null));

        shadowOf(app.getPackageManager()).addPackage("com.other.app");
        shadowOf(ShadowContentResolver.getProvider(URI)).setCallingPackage("com.other.app");
        assertNull(resolver.call(URI, "getCloudId", null, null));
    }
}
