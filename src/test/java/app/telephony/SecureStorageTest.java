package app.telephony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.xiaomi.finddevice.v2.FindDeviceStatusManagerInternal;
import com.xiaomi.finddevice.v2.FindDeviceStorage;

/**
 * The phone's secure storage answers: the status and credential reads, which wait for that service,
 * return on a fresh phone with nothing stored, and a stored blob reads back as it was written.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {
    @Test(timeout = 20000)
    public void statusAndCredentialReadsReturnAndWritesReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        assertFalse(FindDeviceStatusManagerInternal.get(app).isOpen());
        assertNull(FindDeviceStorage.getSoftwareDeviceCredential(app));

        byte[] mark = {7, 1, 9};
        FindDeviceStorage.saveDeviceCredentialTypeMark(app, mark);
        assertArrayEquals(mark, FindDeviceStorage.getDeviceCredentialTypeMark(app));
        FindDeviceStorage.saveDeviceCredentialTypeMark(app, null);
        assertNull(FindDeviceStorage.getDeviceCredentialTypeMark(app));
    }
}
