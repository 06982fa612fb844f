package app.navigation;

import android.os.Bundle;

import core.BaseActivity;

import miuix.navigator.o_2;
import miuix.navigator.q_2;

public class ContentChildActivity extends BaseActivity implements o_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content-child day/night theme after the base onCreate has run.
        setThemeRes(q_2.q_3.Theme_DayNight_ContentChild);
    }

}
