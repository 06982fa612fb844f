// Stand-in for the miuix UI library interface miuix.view.SearchActionMode: an action mode that shows
// a search field; AppCompatActivity starts one for a SearchActionMode.Callback.
package miuix.view;

import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;

public interface SearchActionMode {

    interface Callback extends ActionMode.Callback {
    }

    /** The search field. */
    EditText getSearchInput();

    /** The view the search field replaces while searching. */
    void setAnchorView(View anchor);

    /** The view that shows the results. */
    void setResultView(View results);
}
