/*
 * Factory subclass whose Q override returns a new BottomNavigationPresenter built from the
 * saved-state bundle and the navigator object it receives.
 */
package app.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import miuix.navigator.p_2;

public class BottomNavigationFactory extends miuix.navigator.f_2 {

    @Override
    public p_2 Q(@Nullable Bundle savedInstanceState, @NonNull miuix.navigator.f_2 navigatorApi) {
        return new BottomNavigationPresenter(savedInstanceState, navigatorApi);
    }

}
