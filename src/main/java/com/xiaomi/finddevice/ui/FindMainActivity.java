package com.xiaomi.finddevice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.concurrent.atomic.AtomicInteger;

import app.bluetooth.AppPrefs;
import app.proxy.Logger;
import app.stat.StatTracker;

import bottomsheet.BottomSheetModalUIHelper;

import ui.FindWelcomeFragment;

/**
 * The launcher screen (also action com.xiaomi.finddevice.FINDDEVICE_MAIN and the target of every
 * notification). Until the user has entered the welcome page it shows FindWelcomeFragment, which
 * replaces itself with FindMainFragment; afterwards FindMainFragment comes straight away and takes
 * the notification extras of the intent. Pages are placed in android.R.id.content, where the
 * precise-find page is added over them.
 */
public class FindMainActivity extends StatBaseActivity {
    public static final String TAG = "FindMainActivity";
    public static final String TAG_WELCOME = "Welcome";
    public static final String TAG_MAIN = "Main";

    /**
     * Process-wide counts of the screens: created and not yet destroyed, started and not yet
     * stopped, and holding the device list page (which lists the devices shared publicly too).
     */
    public static final AtomicInteger initScreenNumber = new AtomicInteger();
    public static final AtomicInteger foregroundCount = new AtomicInteger();
    public static final AtomicInteger publicSharingCount = new AtomicInteger();

    /** Set by FindMainFragment.initViews; views of the main page reach it through the activity. */
    public BottomSheetModalUIHelper bottomSheetHelper;
    public boolean mainPageCounted = false;
    /** Set for a second while the precise-find page opens; touches are dropped meanwhile. */
    public boolean belsaDexOpening = false;

    /**
     * @param log whether to log the value read
     */
    public static int getInitScreenNumber(boolean log) {
        int number = initScreenNumber.get();
        if (log) {
            Logger.i(TAG, "initScreenNumber: " + number);
        }
        return number;
    }

    public static int getForegroundCount(boolean log) {
        int count = foregroundCount.get();
        if (log) {
            Logger.i(TAG, "foregroundCount: " + count);
        }
        return count;
    }

    public static int getPublicSharingCount(boolean log) {
        int count = publicSharingCount.get();
        if (log) {
            Logger.i(TAG, "publicSharingCount: " + count);
        }
        return count;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, which re-attaches the pages of a saved state.
        getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> {
            if (fragment instanceof FindMainFragment && !mainPageCounted) {
                mainPageCounted = true;
                publicSharingCount.incrementAndGet();
            }
        });
        super.onCreate(savedInstanceState);
        initScreenNumber.incrementAndGet();
        StatTracker.updateSource(getIntent());
        // After a recreation the fragment manager has already restored the page.
        if (savedInstanceState != null) {
            return;
        }
        Fragment page;
        String tag;
        if (AppPrefs.getUserEnterFindWelcomePage(this)) {
            page = FindMainFragment.newInstance(true, getIntent());
            tag = TAG_MAIN;
        } else {
            page = new FindWelcomeFragment();
            tag = TAG_WELCOME;
        }
        Logger.i(TAG, "onCreate show " + tag);
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, tag).commit();
    }

    /**
     * Replaces the page from with the page to. The welcome page calls this from query callbacks,
     * which may come after the state was saved.
     */
    public void showFragment(Fragment from, Fragment to, String tag) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (from != null) {
            transaction.remove(from);
        }
        transaction.add(android.R.id.content, to, tag).commitAllowingStateLoss();
    }

    public void setBottomSheetHelper(BottomSheetModalUIHelper helper) {
        this.bottomSheetHelper = helper;
    }

    public BottomSheetModalUIHelper getBottomSheetHelper() {
        return bottomSheetHelper;
    }

    public BottomSheetModalUIHelper getBottomSheetUIHelper() {
        return bottomSheetHelper;
    }

    /**
     * Hides the status and navigation bars, or shows them again.
     */
    public void setFullScreen(boolean fullScreen) {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (fullScreen) {
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    public void setBelsaDexOpening(boolean opening) {
        this.belsaDexOpening = opening;
    }

    /**
     * The same switch as setBelsaDexOpening, under the name the device detail card uses.
     */
    public void setDragEnabled(boolean enabled) {
        setBelsaDexOpening(enabled);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A second tap while the precise-find page opens would open it twice.
        if (belsaDexOpening) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The device detail card starts lost mode (100) and erase (101) from the activity; the main
     * page handles their results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment mainPage = getSupportFragmentManager().findFragmentByTag(TAG_MAIN);
        if (mainPage != null) {
            mainPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        foregroundCount.incrementAndGet();
    }

    @Override
    public void onStop() {
        super.onStop();
        foregroundCount.decrementAndGet();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        initScreenNumber.decrementAndGet();
        if (mainPageCounted) {
            mainPageCounted = false;
            publicSharingCount.decrementAndGet();
        }
    }
}
