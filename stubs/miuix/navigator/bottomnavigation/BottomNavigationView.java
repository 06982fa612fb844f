// Stand-in for the miuix UI library class miuix.navigator.bottomnavigation.BottomNavigationView, built
// on NavigationBarView: tells its listener when an item is selected; can be hidden, locked hidden,
// and keeps its blur settings.
package miuix.navigator.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;

import miuix.navigator.navigation.NavigationBarView;

public class BottomNavigationView extends NavigationBarView {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private OnNavigationItemSelectedListener listener;

    public BottomNavigationView(Context context) {
        super(context);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean onItemSelected(MenuItem item) {
        return listener != null ? listener.onNavigationItemSelected(item) : super.onItemSelected(item);
    }

    private boolean locked;
    private boolean supportBlur;
    private boolean enableBlur;

    /** Shows (true) or hides (false) the bar. */
    public void setBarVisible(boolean visible) {
        if (!locked) {
            setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** Locks the bar hidden (true) or unlocks and shows it again (false). */
    public void setBarLocked(boolean lock, boolean animate) {
        locked = lock;
        setVisibility(lock ? GONE : VISIBLE);
    }

    /** Shows the bar again unless it is locked hidden. */
    public void showBar(boolean animate) {
        if (!locked) {
            setVisibility(VISIBLE);
        }
    }

    public void setSupportBlur(boolean support) {
        supportBlur = support;
    }

    public boolean isSupportBlur() {
        return supportBlur;
    }

    /** Blur is only turned on where it is supported; the stand-in draws no blur itself. */
    public void setEnableBlur(boolean enable) {
        enableBlur = enable && supportBlur;
    }

    public boolean isEnableBlur() {
        return enableBlur;
    }
}
