/*
 * Activity that takes the navigator's o_2 interface and switches to the content-child day/night
 * theme after base creation.
 */
package app.navigation;

import android.os.Bundle;

import core.BaseActivity;

import miuix.navigator.o_2;
import miuix.navigator.R;

public class ContentChildActivity extends BaseActivity implements o_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.Theme_DayNight_ContentChild);
    }

}
