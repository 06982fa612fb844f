/*
 * An activity base that uses the runtime class's simple name as its page name and reports its stat
 * toggle as off. Its click handler does nothing until a subclass overrides it.
 */
package com.xiaomi.finddevice.ui;

import android.view.View;

import app.stat.Toggle;

public class StatBaseActivity extends DynamicThemeActivity implements View.OnClickListener, Toggle {

    public String getPageName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public boolean isOn() {
        return false;
    }

    @Override
    public void onClick(View view) {
    }
}
