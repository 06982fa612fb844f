package com.xiaomi.finddevice;

import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.app.Application;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The process start: Robolectric creates the manifest's Application, whose onCreate runs to its
 * end and releases its init latch. The app's Application class is still on the staging list, so it
 * is reached by name; until the manifest names it, the test is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    private static final String APPLICATION_CLASS = "com.xiaomi.finddevice.Application";

    @Test
    public void onCreateReleasesTheInitLatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assumeTrue("the manifest does not name " + APPLICATION_CLASS,
                APPLICATION_CLASS.equals(app.getClass().getName()));
        // The latch is counted down as the last step of onCreate, so a step that throws leaves it
        // at 1 and this wait fails.
        CountDownLatch initLatch = (CountDownLatch) app.getClass().getField("initLatch").get(null);
        assertTrue(initLatch.await(5, TimeUnit.SECONDS));
    }
}
