/*
 * Activity subclass that adds nothing to the shared base activity.
 */
package app.navigation;

import core.BaseActivity;

public class SimpleNavigationActivity extends BaseActivity {

}
