package com.xiaomi.finddevice.coreserver.business.openOrClose.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.xiaomi.finddevice.HostServices;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Turning Find Device on with no account signed in asks to sign in; declining ends the open as failed. */
@RunWith(RobolectricTestRunner.class)
public class OpenOrCloseOperationHelperTest {

    @Test
    public void openWithoutAccountAsksToSignInAndDecliningFails() {
        HostServices.addDeviceIdle(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        OpenOrCloseOperationHelper helper = new OpenOrCloseOperationHelper(activity,
                new OpenOrCloseOperationHelper.OpenOrCloseOperationHelperListener() {
                    @Override
                    public void onOpenPhoneFindEndAction(boolean isSuccess) {
                        results.add(isSuccess);
                    }
                });

        helper.openPhoneFind(helper, false);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(false), results);
    }
}
