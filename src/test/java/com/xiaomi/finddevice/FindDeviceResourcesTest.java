package com.xiaomi.finddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fixed ids that the code reads from FindDeviceResources name the resources that aapt built. */
@RunWith(RobolectricTestRunner.class)
public class FindDeviceResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void welcomePageInflatesWithTheViewsItsFragmentLooksUp() {
        View v = LayoutInflater.from(context).inflate(FindDeviceResources.Layout.fragment_find_welcome, null);
        assertTrue(v.findViewById(FindDeviceResources.Id.btn_open_find) instanceof Button);
        assertTrue(v.findViewById(FindDeviceResources.Id.btn_not_open_find) instanceof Button);
        assertTrue(v.findViewById(FindDeviceResources.Id.find_welcome_family_content) instanceof LinearLayout);
        assertTrue(v.findViewById(FindDeviceResources.Id.find_welcome_share_location_content) instanceof LinearLayout);
        assertTrue(v.findViewById(FindDeviceResources.Id.sms_hint) instanceof TextView);
        assertNotNull(v.findViewById(FindDeviceResources.Id.space_margin_bottom));
    }

    @Test
    public void animationIdsStayAnimationsAfterTheTypeSwap() {
        Resources res = context.getResources();
        assertEquals("anim", res.getResourceTypeName(FindDeviceResources.Animation.bottom_in));
        assertEquals("bottom_in", res.getResourceEntryName(FindDeviceResources.Animation.bottom_in));
        assertNotNull(AnimationUtils.loadAnimation(context, FindDeviceResources.Animation.bottom_in));
        assertEquals("find_welcome_fragment_button_open_find",
                res.getResourceEntryName(FindDeviceResources.StringRes.find_welcome_fragment_button_open_find));
    }
}
