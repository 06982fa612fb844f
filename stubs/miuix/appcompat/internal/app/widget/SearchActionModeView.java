// Stand-in for the miuix UI library class miuix.appcompat.internal.app.widget.SearchActionModeView
// (the bar of a search action mode), built on android.widget.FrameLayout holding the search field.
package miuix.appcompat.internal.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

public class SearchActionModeView extends FrameLayout {
    private final EditText searchInput;

    public SearchActionModeView(Context context) {
        this(context, null);
    }

    public SearchActionModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchInput = new EditText(context);
        searchInput.setSingleLine(true);
        addView(searchInput, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getSearchInput() {
        return searchInput;
    }
}
