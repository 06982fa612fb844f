// Part of the stand-in for the miuix UI library's search action mode (miuix.view.SearchActionMode),
// built on android.view.ActionMode: a SearchActionModeView (id search_panel when the app's resources
// define that id) at the top of the activity's content while the mode runs; the anchor view is
// hidden meanwhile.
package miuix.appcompat.app;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.view.menu.MenuBuilder;

import miuix.appcompat.internal.app.widget.SearchActionModeView;
import miuix.view.SearchActionMode;

@android.annotation.SuppressLint("RestrictedApi")
class SearchModeStandIn extends ActionMode implements SearchActionMode {
    private final Activity activity;
    private final ActionMode.Callback callback;
    private final SearchActionModeView panel;
    private final Menu menu;
    private View anchor;
    private CharSequence title;
    private CharSequence subtitle;
    private View customView;
    private boolean finished;

    SearchModeStandIn(Activity activity, ActionMode.Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.panel = new SearchActionModeView(activity);
        int panelId = activity.getResources().getIdentifier("search_panel", "id", activity.getPackageName());
        if (panelId != 0) {
            panel.setId(panelId);
        }
        this.menu = new MenuBuilder(activity);
    }

    boolean start() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        if (!callback.onCreateActionMode(this, menu)) {
            content.removeView(panel);
            return false;
        }
        panel.getSearchInput().requestFocus();
        return true;
    }

    @Override
    public EditText getSearchInput() {
        return panel.getSearchInput();
    }

    @Override
    public void setAnchorView(View anchor) {
        this.anchor = anchor;
        if (anchor != null) {
            anchor.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setResultView(View results) {
        if (results != null) {
            results.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        callback.onDestroyActionMode(this);
        ViewGroup parent = (ViewGroup) panel.getParent();
        if (parent != null) {
            parent.removeView(panel);
        }
        if (anchor != null) {
            anchor.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void invalidate() {
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    @Override
    public void setTitle(int resId) {
        this.title = activity.getText(resId);
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void setSubtitle(int resId) {
        this.subtitle = activity.getText(resId);
    }

    @Override
    public void setCustomView(View view) {
        this.customView = view;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public CharSequence getSubtitle() {
        return subtitle;
    }

    @Override
    public View getCustomView() {
        return customView;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return activity.getMenuInflater();
    }
}
