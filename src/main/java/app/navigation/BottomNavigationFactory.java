package app.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import miuix.navigator.SinglePaneNavigator;

public class BottomNavigationFactory extends miuix.navigator.NavigatorFragment {

    /**
     * Each call builds a new BottomNavigationPresenter from the saved state and navigator fragment.
     */
    @Override
    public SinglePaneNavigator createNavigator(@Nullable Bundle savedInstanceState, @NonNull miuix.navigator.NavigatorFragment fragment) {
        return new BottomNavigationPresenter(savedInstanceState, fragment);
    }

}
