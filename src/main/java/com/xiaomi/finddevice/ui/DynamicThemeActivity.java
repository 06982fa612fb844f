package com.xiaomi.finddevice.ui;

import android.os.Bundle;

import androidx.core.view.WindowCompat;

import com.xiaomi.finddevice.R;

import miuix.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. Web pages ask for the hybrid day/night theme, which replaces the
 * manifest theme before the window is created; other screens keep their manifest theme. Unless a
 * screen opts out, the content is laid out behind the status and navigation bars and the screen
 * pads itself with the window insets; the web pages, which don't, opt out.
 */
public class DynamicThemeActivity extends AppCompatActivity {

    public boolean shouldUseHybridTheme() {
        return false;
    }

    public boolean shouldAddFlag() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (shouldUseHybridTheme()) {
            setTheme(R.style.Find_HybridThemeDayNight);
        }
        super.onCreate(savedInstanceState);
        if (shouldAddFlag()) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
    }
}
