package com.xiaomi.finddevice.ui.findstatuspage;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.ActionBarStrategy;

/**
 * Keeps the action bar title collapsed on text pages (the license pages): expand state 0 and not
 * resizable, so scrolling the page never expands the title.
 */
public class CollapseTitleActionBarStrategy implements ActionBarStrategy {
    @Override
    public void config(ActionBar actionBar) {
        actionBar.setExpandState(0);
        actionBar.setResizable(false);
    }
}
