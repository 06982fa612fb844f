package com.xiaomi.finddevice.ui.preciselocation;

import android.app.Activity;
import android.os.Bundle;

/**
 * Blank screen that ArCoreChecker stacks on top of the ARCore download screen while ARCore
 * updates; ArCoreChecker watches its lifecycle to run the finish callback and to bring
 * FindMainActivity back, so it does no work of its own.
 */
public class ARCoreLoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
