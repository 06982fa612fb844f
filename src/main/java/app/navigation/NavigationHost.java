package app.navigation;

import android.os.Bundle;

import androidx.annotation.Nullable;

import miuix.appcompat.app.PageFragment;
import miuix.navigator.l_2;

import navigation.EntryFactory;
import navigation.NavEntry;

/**
 * Source of navigator setup values. NavigationBinder calls onNavigatorCreate, then
 * onNavigatorReady, with the same saved state.
 */
public interface NavigationHost {

    Class<? extends PageFragment> getActivityClass();

    int getContainerId();

    int getSelectedTab();

    EntryFactory getTabProvider();

    void onNavigatorCreate(l_2 navigator, Bundle savedInstanceState);

    void onNavigatorReady(l_2 navigator, Bundle savedInstanceState);

    l_2 getNavigator();

    miuix.navigator.f_2 getNavigatorFactory();

    @Nullable
    Bundle getArguments();

    l_2.b_2 createTabItem(String tag, NavEntry entry);

    l_2.b_2 createTabItemWithId(String tag, int tabId, NavEntry entry);

}
