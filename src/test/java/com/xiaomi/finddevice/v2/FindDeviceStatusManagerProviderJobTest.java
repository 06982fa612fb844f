package com.xiaomi.finddevice.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.AppDriver;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.CloudRule;

/**
 * The status provider that other apps query, through the ContentResolver under the
 * manifest's authority, once Find Device is on for the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceStatusManagerProviderJobTest {
    @Rule
    public CloudRule cloud = new CloudRule();

    @Test
    public void answersEachPathAndNoneForAnUnknownOne() throws Exception {
        android.accounts.Account account = AppDriver.turnFindDeviceOn(cloud.server());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        assertEquals("1", query(resolver, "isOpen"));
        assertEquals("1", query(resolver, "isLastStatusOpen"));
        assertEquals("0", query(resolver, "isLocked"));
        assertEquals("0", query(resolver, "isLastStatusLocked"));
        assertEquals(account.name, query(resolver, "lastSessionUserId"));
        assertNull(resolver.query(Uri.parse("content://com.xiaomi.finddevice.provider/isClosed"), null, null, null, null));
    }

    private static String query(ContentResolver resolver, String path) {
        try (Cursor cursor = resolver.query(Uri.parse("content://com.xiaomi.finddevice.provider/" + path), null, null, null, null)) {
            assertEquals(path, cursor.getColumnName(0));
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
