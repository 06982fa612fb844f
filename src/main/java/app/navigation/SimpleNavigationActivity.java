package app.navigation;

import core.BaseActivity;

/**
 * Plain BaseActivity subclass; unlike NavigationActivity it does not implement NavigatorPageHost.
 */
public class SimpleNavigationActivity extends BaseActivity {

}
