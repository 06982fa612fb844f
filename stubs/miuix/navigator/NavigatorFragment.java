// Stand-in for the miuix UI library's navigator fragment, named NavigatorFragment here: the host
// fragment a navigation activity puts in its content view, built on Fragment. It creates its root
// navigator with createNavigator when created, sets the navigator's bar up once its view exists,
// and keeps the bottom navigation view it is given.
package miuix.navigator;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class NavigatorFragment extends Fragment {
    private SinglePaneNavigator navigator;
    private View bottomNavigation;

    /** Creates the root navigator of this fragment; the plain fragment has none. */
    public SinglePaneNavigator createNavigator(@Nullable Bundle savedInstanceState, @NonNull NavigatorFragment fragment) {
        return null;
    }

    public SinglePaneNavigator getNavigator() {
        return navigator;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = createNavigator(savedInstanceState, this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (navigator != null) {
            navigator.setUpNavigationBar();
        }
    }

    public View getBottomNavigation() {
        return bottomNavigation;
    }

    public void setBottomNavigation(View bottomNavigation) {
        this.bottomNavigation = bottomNavigation;
    }
}
