package com.xiaomi.finddevice.v2.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.AppDriver;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.CloudRule;

/**
 * Another app reads the cloud-control config through the ContentResolver under the
 * manifest's authority, after the phone fetched it with its status from the cloud (turning Find
 * Device on); a request without keys is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudControlConfigProviderJobTest {
    private static final Uri URI = Uri.parse("content://com.xiaomi.finddevice.cloudcontrolconfig");

    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void answersTheFetchedConfigValues() throws Exception {
        cloud.server().setCloudControl("fcsnAssistEnable", "true");
        AppDriver.turnFindDeviceOn(cloud.server());

        Bundle extras = new Bundle();
        extras.putStringArrayList("configKeys", new ArrayList<>(Arrays.asList("fcsnAssistEnable", "fcsnStatus")));
        Bundle answer = RuntimeEnvironment.getApplication().getContentResolver().call(URI, "get", null, extras);
        assertTrue(answer.getBoolean("result"));
        assertEquals(Arrays.asList("true", "off"), answer.getStringArrayList("configValues"));

        Bundle refused = RuntimeEnvironment.getApplication().getContentResolver().call(URI, "get", null, new Bundle());
        assertFalse(refused.getBoolean("result"));
        assertEquals("nonempty configKeys is needed", refused.getString("message"));
    }
}
