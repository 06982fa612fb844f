/*
 * An abstract activity that places a navigator fragment in the window's content container and
 * offers NavigatorApi helpers for building tab items on top of it. On a first create, unless a
 * subclass makes isNavHostDisabled return true, it commits a BottomNavigationFactory fragment
 * there synchronously. It then looks up whatever fragment holds that container, keeps it as
 * navigatorFragment, and hands itself and the saved state to a NavigationBinder view model. The
 * tab-item helpers reach the navigator through navigatorFragment, so they need onCreate to have
 * run first.
 */
package miuix.navigator.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.navigation.BottomNavigationFactory;
import app.navigation.NavigationBinder;
import app.navigation.NavigationHost;
import app.navigator.items.EditableNavigatorAdapter;
import app.navigator.items.SelectableAdapter;
import app.ui.compat.ThemeAttrs;

import java.util.List;

import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.BuildRegionProvider;
import miuix.navigator.AppResources;
import miuix.navigator.NavigatorFragment;
import miuix.navigator.NavigatorApi;

import navigation.NavEntry;

public abstract class NavigatorActivity extends AppCompatActivity implements NavigationHost {
    public NavigationBinder viewModel;
    public NavigatorFragment navigatorFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BuildRegionProvider.apply(this);

        boolean isNavHostDisabled = isNavHostDisabled();
        // Only on a first create: after recreation the fragment manager restores the fragment
        // itself, and replacing it again would discard that restored instance.
        if (savedInstanceState == null && !isNavHostDisabled) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                            Window.ID_ANDROID_CONTENT,
                            BottomNavigationFactory.class,
                            getArguments(),
                            "miuix.navHostFragment")
                    .commitNow();
        }
        // commitNow above is synchronous, so the fragment just added is already found here; when
        // none was added and none is restored, this is null.
        navigatorFragment = findContentFragment();

        // Scoped to this activity, so the same NavigationBinder instance is returned again after a
        // configuration change recreates the activity.
        viewModel = new ViewModelProvider(this).get(NavigationBinder.class);
        viewModel.setUpNavigator(this, savedInstanceState);
    }

    @Override
    public NavigatorApi getNavigator() {
        return NavigatorApi.get(getNavigatorFactory());
    }

    @Override
    public NavigatorFragment getNavigatorFactory() {
        return navigatorFragment;
    }

    public boolean isNavHostDisabled() {
        return false;
    }

    @Override
    public NavigatorApi.TabItem createTabItem(String title, NavEntry entry) {
        // Passes -1 as the icon resource id for items created without an icon.
        return createTabItemWithId(title, -1, entry);
    }

    @Override
    public NavigatorApi.TabItem createTabItemWithId(
            String title, int iconResId, NavEntry entry) {
        // The item is keyed by the entry's id and fully populated before addItem is called, so it
        // is added with its title, icon and entry already set.
        NavigatorApi navigator = getNavigator();
        NavigatorApi.TabItem tabItem = navigator.createItem(entry.getId());
        tabItem.setTitle(title);
        tabItem.setIcon(iconResId);
        tabItem.setEntry(entry);
        navigator.addItem(tabItem);
        return tabItem;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BuildRegionProvider.apply(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BuildRegionProvider.apply(this);
    }

    @Override
    public void checkThemeLegality() {
        int resourceId =
                ThemeAttrs.resolveResourceId(this, AppResources.attr.isNavigatorTheme);
        // A negative resolved id means the theme does not carry the navigator attribute; failing
        // here stops the activity from running with a non-navigator theme.
        if (resourceId < 0) {
            throw new IllegalStateException(
                    "You need to use a  Theme.Light/Dark.Navigator theme (or descendant) with this"
                            + " fragment."
            );
        }
    }

    /**
     * Appends to the caller's list and returns the same item, so the caller can configure it
     * further; the list stays owned by the caller.
     */
    public SelectableAdapter.SelectableItem addNavItem(
            List<SelectableAdapter.SelectableItem> items, String title, int imageResId) {
        SelectableAdapter.SelectableItem item =
                new SelectableAdapter.SelectableItem(title, imageResId);
        items.add(item);
        return item;
    }

    public EditableNavigatorAdapter.SwitchItem addTabItem(
            List<EditableNavigatorAdapter.SwitchItem> items, String title, int imageResId) {
        EditableNavigatorAdapter.SwitchItem item = new EditableNavigatorAdapter.SwitchItem(title, imageResId);
        items.add(item);
        return item;
    }

    /**
     * The cast fails with ClassCastException if a subclass puts a fragment of another type into
     * the content container.
     */
    public NavigatorFragment findContentFragment() {
        return (NavigatorFragment) getSupportFragmentManager().findFragmentById(Window.ID_ANDROID_CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
