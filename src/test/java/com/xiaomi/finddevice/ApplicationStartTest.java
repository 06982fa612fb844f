package com.xiaomi.finddevice;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The process start: Robolectric creates the Application that the manifest names, whose onCreate
 * runs to its end and releases its init latch.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    @Test
    public void onCreateReleasesTheInitLatch() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), Application.getInstance());
        // The latch is counted down as the last step of onCreate, so a step that throws leaves it
        // at 1 and this wait fails.
        assertTrue(Application.awaitInitWithTimeout(5, TimeUnit.SECONDS));
    }
}
