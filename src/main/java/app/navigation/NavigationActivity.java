/*
 * Base activity that adds only the navigator's o_2 interface.
 */
package app.navigation;

import core.BaseActivity;

import miuix.navigator.o_2;

public class NavigationActivity extends BaseActivity implements o_2 {

}
