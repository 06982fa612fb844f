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

import com.xiaomi.finddevice.HostServices;
import com.xiaomi.finddevice.JobRun;
import com.xiaomi.finddevice.R;
import com.xiaomi.finddevice.ui.preciselocation.anim.sub.BelsaDexInitAnimView;

/**
 * The precise-find animation test page (JOBS.md G.9), opened as the manifest declares it: it shows
 * the connecting animation in its container and the first UWB code, direction and distance; its
 * buttons step the UWB code and switch to the error layer, which shows that code's tip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UWBAnimTestActivityJobTest {
    @Test
    public void opensWithTheConnectingAnimationAndItsButtonsSwitchTheLayer() throws Exception {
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
    }
}
