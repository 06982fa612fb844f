/*
 * Activity for child content pages that applies the navigator's DayNight content-child theme once
 * the base onCreate has run.
 */
package app.navigation;

import android.os.Bundle;

import core.BaseActivity;

import miuix.navigator.NavigatorPageHost;
import miuix.navigator.R;

public class ContentChildActivity extends BaseActivity implements NavigatorPageHost {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.Theme_DayNight_ContentChild);
    }

}
