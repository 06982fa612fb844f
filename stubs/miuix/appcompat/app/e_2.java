// Stand-in for the miuix UI library interface miuix.appcompat.app.e_2 (what a popup menu needs of its
// activity); AppCompatActivity implements it.
package miuix.appcompat.app;

import android.content.Context;
import android.view.MenuItem;

public interface e_2 {

    Context getThemedContext();

    boolean onMenuItemSelected(int featureId, MenuItem item);
}
