package com.xiaomi.finddevice.test.debug;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.ui.preciselocation.anim.sub.BelsaDexInitAnimView;
import com.xiaomi.finddevice.ui.preciselocation.anim.sub.BelsaDexUwbTargetAnimView;
import com.xiaomi.finddevice.ui.preciselocation.anim.sub.BelsaDexWaveAnimView;

/**
 * The precise-find animation test page, opened as the manifest declares it: it shows
 * the connecting animation in its container and the first UWB code, direction and distance; its
 * buttons step the UWB code and switch to the error layer, which shows that code's tip, and from the
 * target layer, whose cycle repeats for good, to a wave.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UWBAnimTestActivityJobTest {
    @Test
    public void opensWithTheConnectingAnimationAndItsButtonsSwitchTheLayer() throws Exception {
        // Frames come as the test moves the clock, as on a phone: Robolectric otherwise moves the clock on at
        // each frame, and the wave's endless pulses would keep one idle running for ever.
        ShadowChoreographer.setPaused(true);
        HostServices.addDeviceIdle(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), UWBAnimTestActivity.class.getName());
        Activity activity = Robolectric.buildActivity(UWBAnimTestActivity.class, intent).setup().get();

        assertEquals("uwbCode: OTHER", ((TextView) activity.findViewById(R.id.uwb_code)).getText().toString());
        assertEquals("当前方向为0.0", ((TextView) activity.findViewById(R.id.direction)).getText().toString());
        assertEquals("当前距离为0.0", ((TextView) activity.findViewById(R.id.distance)).getText().toString());
        FrameLayout container = activity.findViewById(R.id.container);
        BelsaDexInitAnimView connecting = (BelsaDexInitAnimView) container.getChildAt(0);
        assertEquals(View.VISIBLE, connecting.getVisibility());
        assertEquals(activity.getString(R.string.precise_find_connecting), connecting.getTextConnecting().getText().toString());

        // The next UWB code, then the error layer that shows its tip.
        JobRun.tap(activity.getWindow().getDecorView(), "Status");
        assertEquals("uwbCode: EXCESSIVE_MOTION", ((TextView) activity.findViewById(R.id.uwb_code)).getText().toString());
        JobRun.tap(activity.getWindow().getDecorView(), "Error");
        String tip = activity.getString(R.string.precise_find_uwb_tip_move_slow);
        JobRun.until("the error layer shows the tip", () -> JobRun.texts(container).contains(tip));
        JobRun.draw(activity, "uwb-anim-test-error");

        // Target: once its entry has ended its own cycle plays on; Strong then brings the wave in.
        JobRun.tap(activity.getWindow().getDecorView(), "Target");
        JobRun.until("the target's cycle plays", () -> {
            BelsaDexUwbTargetAnimView target = layer(container, BelsaDexUwbTargetAnimView.class);
            return target != null && !target.isTransitioning() && target.isActive();
        });
        JobRun.tap(activity.getWindow().getDecorView(), "Strong");
        JobRun.until("the wave replaces the target", () -> layer(container, BelsaDexWaveAnimView.class) != null
                && layer(container, BelsaDexUwbTargetAnimView.class).getVisibility() == View.GONE);
    }

    private static <T extends View> T layer(FrameLayout container, Class<T> type) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (type.isInstance(container.getChildAt(i))) {
                return type.cast(container.getChildAt(i));
            }
        }
        return null;
    }
}
