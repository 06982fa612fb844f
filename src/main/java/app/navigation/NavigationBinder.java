/*
 * Configures a host's navigator. It sets the container id and tabs from the host, then calls
 * onNavigatorCreate and then onNavigatorReady, passing the same saved state to both.
 */
package app.navigation;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

public class NavigationBinder extends ViewModel {
    public void setUpNavigator(NavigationHost host, Bundle savedState) {
        final var navigator = host.getNavigator();
        navigator.setContainerId(host.getContainerId());
        navigator.setTabs(host.getSelectedTab(), host.getTabProvider());
        host.onNavigatorCreate(navigator, savedState);
        host.onNavigatorReady(navigator, savedState);
    }
}
