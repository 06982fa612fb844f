package app.navigation;

import core.BaseActivity;

import miuix.navigator.NavigatorPageHost;

/**
 * Adds nothing to BaseActivity except declaring that it implements NavigatorPageHost.
 */
public class NavigationActivity extends BaseActivity implements NavigatorPageHost {

}
