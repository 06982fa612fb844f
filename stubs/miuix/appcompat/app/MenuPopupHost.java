// Stand-in for a miuix UI library interface, named MenuPopupHost here by its use: what a popup menu
// needs of its activity. AppCompatActivity implements it.
package miuix.appcompat.app;

import android.content.Context;
import android.view.MenuItem;

public interface MenuPopupHost {

    Context getThemedContext();

    boolean onMenuItemSelected(int featureId, MenuItem item);
}
