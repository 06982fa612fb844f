// Stand-in for the miuix UI library class miuix.navigator.bottomnavigation.BottomNavigationView, built
// on NavigationBarView: tells its listener when an item is selected.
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
        return listener == null || listener.onNavigationItemSelected(item);
    }
}
