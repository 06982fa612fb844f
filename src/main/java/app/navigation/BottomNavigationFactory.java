package app.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import miuix.navigator.SinglePaneNavigator;

public class BottomNavigationFactory extends miuix.navigator.NavigatorFragment {

    /**
     * Each call builds a new BottomNavigationPresenter from the saved state and navigator API.
     */
    @Override
    public SinglePaneNavigator Q(@Nullable Bundle savedInstanceState, @NonNull miuix.navigator.NavigatorFragment navigatorApi) {
        return new BottomNavigationPresenter(savedInstanceState, navigatorApi);
    }

}
