/*
 * Contract a screen fulfils so that NavigationBinder can configure its navigator. The screen
 * supplies the container id and the tab value and entry factory that go to setTabs, and it
 * receives the create and ready callbacks in that order. It also exposes a navigator factory, its
 * arguments and builders for tab items made from a tag, an optional tab id and an entry.
 */
package app.navigation;

import android.os.Bundle;

import androidx.annotation.Nullable;

import miuix.appcompat.app.PageFragment;
import miuix.navigator.NavigatorApi;

import navigation.EntryFactory;
import navigation.NavEntry;

public interface NavigationHost {

    Class<? extends PageFragment> getActivityClass();

    int getContainerId();

    int getSelectedTab();

    EntryFactory getTabProvider();

    void onNavigatorCreate(NavigatorApi navigator, Bundle savedInstanceState);

    void onNavigatorReady(NavigatorApi navigator, Bundle savedInstanceState);

    NavigatorApi getNavigator();

    miuix.navigator.NavigatorFragment getNavigatorFactory();

    @Nullable
    Bundle getArguments();

    NavigatorApi.TabItem createTabItem(String tag, NavEntry entry);

    NavigatorApi.TabItem createTabItemWithId(String tag, int tabId, NavEntry entry);

}
