/*
 * Adapts a RootNavigator to the NavigatorApi surface: most queries and setters forward unchanged
 * to the wrapped navigator. Fragment work instead runs through a NavigatorFragmentHelper, built in
 * the constructor with this wrapper. Boolean shortcuts such as expandNavigation call this class's
 * own setters with true. restoreState installs bindFragmentListener on the helper before restoring
 * and initializing fragments, so each fragment then gets a state object chosen by the concrete
 * wrapper type. Subclasses supply the abstract pieces, such as interception, splitting,
 * transitions and the navigation tag, and may override the empty view and state hooks.
 */
package miuix.navigator;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import miuix.appcompat.app.b0_2;
import miuix.navigator.navigation.NavigationBarView;

import navigation.EntryFactory;
import navigation.NavEntry;

import items.NavigatorItem;

import navigators.NavigationMode;
import navigators.PhoneNavigator;
import navigators.ResId;
import navigators.TabletNavigator;

public abstract class NavigatorWrapper extends NavigatorApi {
    /**
     * The root navigator that receives almost every forwarded call; being final, a wrapper stays
     * tied to the one navigator passed to the constructor.
     */
    public final RootNavigator navigator;
    /**
     * Created in the constructor with this wrapper as its owner; fragment manager lookup, page
     * selection and saving or restoring fragments all go through it rather than through the
     * navigator.
     */
    public final NavigatorFragmentHelper fragmentHelper;

    public NavigatorWrapper(RootNavigator navigator) {
        this.navigator = navigator;
        fragmentHelper = new NavigatorFragmentHelper(this);
    }

    /**
     * The layout id is accepted but ignored: the method returns without forwarding anything to the
     * wrapped navigator.
     */
    @Override
    public void setLayoutResId(@ResId int resId) {
        return;
    }

    @Override
    public void removeNavigatorCallback(NavigatorCallback callback) {
        // Listener and callback registration here keeps no local list; every add and remove pair
        // in this class hands the work to the root navigator.
        navigator.removeNavigatorCallback(callback);
    }

    @Override
    public void addNavigatorListener(NavigationMode navigatorListener) {
        navigator.addNavigatorListener(navigatorListener);
    }

    @Override
    public void addNavigatorListenerWithFlag(NavigationMode navigatorListener, int index) {
        navigator.addNavigatorListenerWithFlag(navigatorListener, index);
    }

    /**
     * Left to each concrete wrapper, as are getNavigationTag, isTransitioning, canNavigateBack and
     * isSplitEnabled; this class gives no default.
     */
    @Override
    public abstract void setInterceptEnabled(boolean isEnabled);

    @Override
    public void setEditingMode(boolean editingMode) {
        navigator.setEditingMode(editingMode);
    }

    @Override
    public void setCheckedMenuItem(int id) {
        navigator.setCheckedMenuItem(id);
    }

    /**
     * Like setLayoutResId, the menu id is dropped here and the wrapped navigator is not told about
     * it.
     */
    @Override
    public void setMenuResId(@ResId int resId) {
        return;
    }

    @Override
    public void setMenuEnabled(boolean isMenuEnabled) {
        navigator.setMenuEnabled(isMenuEnabled);
    }

    @Override
    public boolean isNavigationOpen() {
        return navigator.isNavigationOpen();
    }

    @Override
    public void addEntryFactory(int viewType, EntryFactory factory) {
        navigator.addEntryFactory(viewType, factory);
    }

    /**
     * Goes through this class's own setNavigationExpanded instead of the navigator, so a subclass
     * overriding the setter also changes this shortcut; showNavigation, dismissNavigation,
     * openNavigation, closeNavigation and collapseNavigation follow the same pattern.
     */
    @Override
    public void expandNavigation() {
        setNavigationExpanded(true);
    }

    @Override
    public void setNavigationMaxWidth(int navigationMaxWidth) {
        navigator.setNavigationMaxWidth(navigationMaxWidth);
    }

    @Override
    public void setContentExpandedMaxWidth(int contentMaxWidth) {
        navigator.setContentExpandedMaxWidth(contentMaxWidth);
    }

    @Override
    public void setNavigationExpanded(boolean expandNavigation) {
        navigator.setNavigationExpanded(expandNavigation);
    }

    @Override
    public void setContentExpandedPadding(int contentPadding) {
        navigator.setContentExpandedPadding(contentPadding);
    }

    @Override
    public void collapseNavigation() {
        setNavigationCollapsed(true);
    }

    @Override
    public void setNavigationPadding(int navigationPadding) {
        navigator.setNavigationPadding(navigationPadding);
    }

    @Override
    public void setNavigationCollapsed(boolean collapseNavigation) {
        navigator.setNavigationCollapsed(collapseNavigation);
    }

    @Override
    public void setNavigationView(View navigationView) {
        navigator.setNavigationView(navigationView);
    }

    @Override
    public void setNavigatorItem(NavigatorItem item) {
        navigator.setNavigatorItem(item);
    }

    @Override
    public void setOptionsMenuVersion(int version) {
        navigator.setOptionsMenuVersion(version);
    }

    @Override
    public Menu getMenu() {
        return navigator.getMenu();
    }

    @Override
    public void addNavigatorStateListener(@NonNull NavigatorStateListener navigatorStateListener) {
        navigator.addNavigatorStateListener(navigatorStateListener);
    }

    @Override
    public NavigationBarView getNavigationBarView() {
        return navigator.getNavigationBarView();
    }

    @Override
    public void setNavigationColors(int background, int navigationColor, int iconColor) {
        navigator.setNavigationColors(background, navigationColor, iconColor);
    }

    /**
     * A null tag is allowed by the annotation and is handed to the root navigator unchanged; the
     * lookup itself happens there.
     */
    @Override
    public NavigatorApi findNavigator(@Nullable String tag) {
        return navigator.findNavigator(tag);
    }

    @Override
    public void setNavigationWidth(int width) {
        navigator.setNavigationWidth(width);
    }

    @Override
    public int getNavigationCount() {
        return navigator.getNavigationCount();
    }

    @Override
    public void setNavigationIndex(int positionIndex) {
        navigator.setNavigationIndex(positionIndex);
    }

    @Override
    public NavEntry getCurrentEntry() {
        return navigator.getCurrentEntry();
    }

    @Override
    public void setStrategy(NavigatorStrategy NavigatorStrategy) {
        navigator.setStrategy(NavigatorStrategy);
    }

    /**
     * Unlike most getters here, the fragment manager comes from the fragment helper, so it
     * reflects whatever manager the helper holds rather than anything the navigator reports.
     */
    @Override
    public FragmentManager getFragmentManager() {
        return getFragmentHelper().getFragmentManager();
    }

    @Override
    public void addNavigatorEventListener(NavigatorEvents.ItemListener itemListener) {
        navigator.addNavigatorEventListener(itemListener);
    }

    @Override
    public NavigatorItem getNavigatorItems() {
        return navigator.getNavigatorItems();
    }

    @Override
    public void showNavigation() {
        setNavigationShown(true);
    }

    @Override
    public int getNavigationIndex() {
        return navigator.getNavigationIndex();
    }

    @Override
    public void setNavigationShown(boolean showNavigation) {
        navigator.setNavigationShown(showNavigation);
    }

    @Override
    public NavigatorStateListener getStateListener() {
        return navigator.getStateListener();
    }

    @Override
    public void dismissNavigation() {
        setNavigationDismissed(true);
    }

    @Override
    public int getNavigationWidth() {
        return navigator.getNavigationWidth();
    }

    @Override
    public void setNavigationDismissed(boolean dismissNavigation) {
        navigator.setNavigationDismissed(dismissNavigation);
    }

    @Override
    public OnBackPressedDispatcher getBackPressedDispatcher() {
        return navigator.getBackPressedDispatcher();
    }

    /**
     * Empty hook; the view and hover targets are ignored unless a subclass overrides it.
     */
    public void onViewAttached(@NonNull View rootView, HoverTargets targets) {

    }

    @Override
    public int getNavigationPosition() {
        return navigator.getNavigationPosition();
    }

    @Override
    public RootNavigator getNavigator() {
        return navigator;
    }

    @Override
    public NavigatorStrategy getNavigatorStrategy() {
        return navigator.getNavigatorStrategy();
    }

    public NavigatorFragmentHelper getFragmentHelper() {
        return fragmentHelper;
    }

    @Override
    public abstract String getNavigationTag();

    public abstract boolean isTransitioning();

    /**
     * Registers the state-factory callback on the helper's fragment manager; restoreState hands
     * this method to the helper as its fragment listener.
     */
    public void bindFragmentListener(NavigatorFragmentHelper helper) {
        // The fragment state type follows the concrete navigator type
        helper.getFragmentManager().W1(new b0_2() {
            @Override
            public miuix.appcompat.app.g0_2 e(Fragment fragment) {
                // The checks run in order and the first match wins, so a wrapper that is an
                // instance of more than one listed type gets the earliest one's state; each state
                // receives this wrapper and the fragment.
                if (NavigatorWrapper.this instanceof PhoneNavigator) {
                    return new PhoneFragmentState(NavigatorWrapper.this, fragment);
                } else if (NavigatorWrapper.this instanceof TabletNavigator) {
                    return new TabletFragmentState(NavigatorWrapper.this, fragment);
                } else if (NavigatorWrapper.this instanceof DecorNavigator) {
                    return new DecorFragmentState(NavigatorWrapper.this, fragment);
                }
                // Any wrapper that is none of the three types falls back to the default state.
                return new DefaultFragmentState(NavigatorWrapper.this, fragment);
            }
        });
    }

    /**
     * Empty hook, like onViewAttached; the bound view is unused at this level.
     */
    public void onViewBound(View view) {

    }

    @Override
    public void setNavigationHidden(boolean hide) {
        navigator.setNavigationHidden(hide);
    }

    public abstract boolean canNavigateBack(boolean checkTransition);

    @Override
    public boolean isNavigationVisible() {
        return navigator.isNavigationVisible();
    }

    /**
     * Page selection goes to the fragment helper, not the navigator, unlike setNavigationPageIndex
     * and setNavigationIndex, which forward to the root navigator.
     */
    public void selectPage(int index) {
        getFragmentHelper().selectPage(index);
    }

    @Override
    public abstract boolean isSplitEnabled();

    @Override
    public boolean isNavigationExpanded() {
        return navigator.isNavigationExpanded();
    }

    @Override
    public boolean isNavigationCollapsed() {
        return navigator.isNavigationCollapsed();
    }

    @Override
    public boolean isNavigationDismissed() {
        return navigator.isNavigationDismissed();
    }

    /**
     * Forwards to handleNavigatorInfo with this wrapper as second argument, so the root navigator
     * learns which wrapper passed the entry on; a null entry is passed as is.
     */
    @Override
    public void handleNavEntry(@Nullable NavEntry navEntry) {
        navigator.handleNavigatorInfo(navEntry, this);
    }

    @Override
    public NavigatorItemListener getNavigatorItem(int index) {
        return navigator.getNavigatorItem(index);
    }

    @Override
    public NavigatorItemListener findNavigatorItem(int index, int itemId) {
        return navigator.findNavigatorItem(index, itemId);
    }

    /**
     * No-op at this level; the shown flag and duration are ignored.
     */
    @Override
    public void onNavigationStateChanged(boolean shown, int transitionDuration) {

    }

    @Override
    public NavigatorPageListener getNavigatorPage(int index) {
        return navigator.getNavigatorPage(index);
    }

    @Override
    public NavigationMode getNavigationMode() {
        return navigator.getNavigationMode();
    }

    /**
     * Configuration changes are ignored here and not forwarded to the root navigator.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Order matters: the listener is installed first so bindFragmentListener is already on the
     * helper when fragments are restored from the bundle, and init runs only after restoration; a
     * null bundle is passed straight to restoreFragments.
     */
    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        getFragmentHelper().setFragmentListener(this::bindFragmentListener);
        getFragmentHelper().restoreFragments(savedInstanceState);
        getFragmentHelper().init();
    }

    /**
     * Counterpart of restoreState: only the helper's fragments are written into the bundle,
     * nothing from the root navigator.
     */
    @Override
    public void saveState(@NonNull Bundle outBundle) {
        getFragmentHelper().saveFragments(outBundle);
    }

    @Override
    public void openNavigation() {
        setNavigationOpen(true);
    }

    @Override
    public void addItemListener(NavigatorItemListener itemListener) {
        navigator.addItemListener(itemListener);
    }

    @Override
    public void setNavigationOpen(boolean openNavigation) {
        navigator.setNavigationOpen(openNavigation);
    }

    @Override
    public void addItemListenerWithFlag(NavigatorItemListener itemListener, int index) {
        navigator.addItemListenerWithFlag(itemListener, index);
    }

    @Override
    public void closeNavigation() {
        setNavigationClosed(true);
    }

    /**
     * Empty hook; both the previous and new state are ignored.
     */
    @Override
    public void onStateChanged(NavigatorStateListener prevState, NavigatorStateListener newState) {

    }

    @Override
    public void setNavigationClosed(boolean closeNavigation) {
        navigator.setNavigationClosed(closeNavigation);
    }

    @Override
    public void addPageListener(NavigatorPageListener itemListener) {
        navigator.addPageListener(itemListener);
    }

    @Override
    public void setNavigationPageIndex(int index) {
        navigator.setNavigationPageIndex(index);
    }

    /**
     * The position is dropped without forwarding, whereas getNavigationPosition reads its value
     * from the root navigator.
     */
    @Override
    public void setNavigationPosition(@ResId int position) {
        return;
    }

    @Override
    public void removeItemListener(NavigatorApi.NavigatorItemListener itemListener) {
        navigator.removeItemListener(itemListener);
    }

    @Override
    public void addPageListenerWithFlag(NavigatorPageListener itemListener, int index) {
        navigator.addPageListenerWithFlag(itemListener, index);
    }

    @Override
    public void setNavigationTheme(int theme) {
        navigator.setNavigationTheme(theme);
    }

    @Override
    public void addOnStateChangeListener(OnStateChangeListener listener) {
        navigator.addOnStateChangeListener(listener);
    }

    @Override
    public void removePageListener(NavigatorPageListener pageListener) {
        navigator.removePageListener(pageListener);
    }

    @Override
    public void addNavigatorCallback(NavigatorCallback navigatorCallback) {
        navigator.addNavigatorCallback(navigatorCallback);
    }

    @Override
    public void removeOnStateChangeListener(OnStateChangeListener listener) {
        navigator.removeOnStateChangeListener(listener);
    }
}
