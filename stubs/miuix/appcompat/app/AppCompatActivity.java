// Stand-in for the miuix UI library class miuix.appcompat.app.AppCompatActivity, built on
// androidx.appcompat.app.AppCompatActivity.
package miuix.appcompat.app;

import android.content.Context;
import android.view.ActionMode;

import miuix.view.SearchActionMode;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity implements MenuPopupHost {

    /** The action bar of this activity, or null when the theme has none. */
    public ActionBar getAppCompatActionBar() {
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    /** A SearchActionMode.Callback gets a search mode; other callbacks the androidx one. */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        if (callback instanceof SearchActionMode.Callback) {
            SearchModeStandIn mode = new SearchModeStandIn(this, callback);
            return mode.start() ? mode : null;
        }
        return super.startActionMode(callback);
    }

    /**
     * Checks that the activity's theme suits it; the plain activity takes any theme, activities
     * that need a theme of their own override this.
     */
    public void checkThemeLegality() {
    }

    @Override
    public Context getThemedContext() {
        return this;
    }
}
