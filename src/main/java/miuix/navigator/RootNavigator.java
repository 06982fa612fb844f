/*
 * Coordinates a three-pane navigation screen: the constructor builds a navigation, a content and a
 * secondary-content navigator, and this root saves, restores and resets their state, routes input
 * events to their fragment managers and passes responsive-layout changes on to their fragments.
 * Values set before the MiuixNavigationLayout view exists are held in fields: width config, cross
 * background, switch view, registered view states, layout bundle and initial-open flag.
 * onLayoutViewCreated replays them onto the layout, and onLayoutDetached lets it go again.
 * Size-class and mode changes are fanned out to GuestCallback listeners, and layout animation and
 * slide events to NavigatorStateListener listeners. refreshMenuState keeps the back callback
 * enabled only while a pane can be closed or popped, and navigator lists, entries and identities
 * are delegated to InfoHelper.
 */
package miuix.navigator;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.annotation.RestrictTo;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import info.InfoHelper;
import info.NavigatorEvent;
import info.NavigatorIdentity;

import app.navigator.items.NavigatorAdapter;
import items.NavigatorItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import miuix.appcompat.app.FragmentInputDispatcher;
import miuix.appcompat.app.MenuFragment;
import miuix.appcompat.app.ResponsiveFragment;
import miuix.navigator.navigation.NavigationBarView;

import navigators.BuildRegionProvider;
import navigators.ContentNavigator;
import navigators.DeviceTypeRegistry;
import navigators.NavigatorEntry;

import responsive.ResponsiveState;

import responsivedispatch.ResponsiveDispatcher;

/**
 * Serves as the root ClientConnectionListener. It also receives size-class callbacks as a
 * GuestCallback and layout events as a NavigatorStateListener, and relays both to its own
 * registered listeners.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RootNavigator extends ClientConnectionListener implements GuestCallback, ClientConnectionListener.NavigatorStateListener {
    /**
     * saveState writes the InfoHelper bundle under this key, but restoreState reads it with the
     * same literal string, so the constant and the literal must change together.
     */
    public static final String NAVIGATOR_INFO_STATE_KEY = "miuix:navigatorInfoState";
    /**
     * restoreState and saveState both spell this key out as a literal rather than using this
     * constant, so all three must stay equal.
     */
    public static final String NAVIGATION_LAYOUT_STATE_KEY = "miuix:navigationLayoutState";
    public static final boolean DEBUG = false;
    /**
     * Each child navigator receives this root in the constructor. forEachNavigator visits
     * navigation, content and secondary content, in that order.
     */
    public final ContentNavigator contentNavigator;
    /**
     * The back stack of this navigator's fragment manager drives isNavigationOpen and is what the
     * back callback pops.
     */
    public final BuildRegionProvider secondaryContentNavigator;
    public final LogUtils navigationNavigator;
    /**
     * Host fragment. Its child fragment manager is this root's fragment manager, and its
     * responsive state and info feed the strategy.
     */
    public final AccountCallback fragment;
    /**
     * Copy-on-write lists let a listener add or remove listeners during a dispatch loop without
     * ConcurrentModificationException; the running loop keeps the snapshot it started with.
     */
    public final List<GuestCallback> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * The layout is given this object as its state listener only while this list is non-empty; see
     * setNavigatorStateListener and removeNavigatorStateListener.
     */
    public final List<NavigatorStateListener> navigatorStateListeners = new CopyOnWriteArrayList<>();
    /**
     * Starts in mode C until the strategy or restored state selects another; onLayoutViewCreated
     * hands the current value to the layout through initNavigatorMode.
     */
    public ClientConnectionListener.NavigatorMode navigatorMode = NavigatorMode.C;
    /**
     * Non-null at the end of the constructor: taken from the bundle when present, otherwise a new
     * default NavigatorStrategy.
     */
    public NavigatorStrategy strategy;
    /**
     * The two setCrossBackground overloads each clear the other field, so at most one of the view
     * and the resource is in effect; onLayoutViewCreated checks the view first.
     */
    public View crossBackgroundView;
    @LayoutRes
    public int crossBackgroundRes;
    /**
     * Kept so onLayoutViewCreated can hand it to a layout created later; onLayoutDetached nulls
     * it.
     */
    public View navigationSwitchView;
    /**
     * Null until onLayoutViewCreated and again after onLayoutDetached. Many methods below
     * dereference it without a check, so they may only be called while a layout is attached.
     */
    public MiuixNavigationLayout navigationLayout;
    /**
     * Layout state held while no layout is attached. restoreState and setSecondaryOnTop fill it,
     * isSecondaryOnTop reads it, and onLayoutViewCreated applies it and then nulls it.
     */
    public Bundle layoutStateBundle;
    /**
     * Last width config set while detached; applied once by onLayoutViewCreated and then cleared.
     */
    public MiuixNavigationLayout.WidthConfig pendingWidthConfig;

    /**
     * Null means no saved initial-open flag; otherwise onLayoutViewCreated passes the value to the
     * layout once and resets the field to null.
     */
    public Boolean pendingNavigationInitOpen = null;
    /**
     * While true, isNavigationVisible reports false, so the back callback never takes its
     * close-navigation branch during editing.
     */
    public boolean editingMode;

    /**
     * Each of the three class fields is compared in its change handler so that repeats are
     * dropped; until a change arrives they hold the int default 0, which is what addStateListener
     * reports to early listeners.
     */
    @DeviceTypeRegistry
    public int screenWidthClass;

    @DeviceTypeRegistry
    public int screenHeightClass;

    @DeviceTypeRegistry
    public int screenSizeClass;

    /**
     * Compared in setOptionsMenuVersion so the navigation fragment's menu is invalidated only when
     * the value actually changes.
     */
    public int optionsMenuVersion;
    /**
     * Built last in the constructor, after the navigators and the strategy are in place.
     */
    public final InfoHelper infoHelper;

    /**
     * Non-null while an action mode started through startActionMode is active; it blocks a second
     * start and is reset in onDestroyActionMode.
     */
    @Deprecated
    public ActionMode.Callback actionModeCallback = null;

    // Views registered before the layout exists; handed over once it is created
    public final Map<View, ViewState> pendingViewStates = new v.a_2<>();
    /**
     * Kept apart from pendingViewStates because these entries reach the layout through
     * addFragmentViewState rather than addViewState.
     */
    public final Map<View, ViewState> pendingFragmentViewStates = new v.a_2<>();

    /**
     * Constructed disabled; only refreshMenuState changes its enabled flag afterwards.
     */
    public final OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            // While the navigation pane is showing as an overlay in a split layout, back closes
            // the navigation instead of popping a fragment.
            if (RootNavigator.this.isNavigationVisible()) {
                RootNavigator.this.setNavigationOpenAnimated(false);
            } else {
                // Otherwise back pops one entry from the secondary-content navigator's back stack.
                FragmentManager fm = RootNavigator.this.secondaryContentNavigator.getFragmentManager();
                // FragmentManager throws IllegalStateException for a pop after state is saved, so
                // in that case the press is consumed without popping.
                if (!fm.isStateSaved()) {
                    fm.popBackStack();
                }
            }
        }
    };

    /**
     * Builds the three child navigators before reading the bundle, then takes the strategy and the
     * initial-open flag from it. From API 33 the class-typed getParcelable overload is used, and
     * before that the untyped one.
     */
    public RootNavigator(@Nullable Bundle bundle, AccountCallback fragment) {
        this.fragment = fragment;
        this.navigationNavigator = new LogUtils(this);
        this.contentNavigator = new ContentNavigator(this);
        this.secondaryContentNavigator = new BuildRegionProvider(this);
        if (bundle != null) {
            if (bundle.containsKey("miuix:navigatorStrategy")) {
                if (Build.VERSION.SDK_INT >= 33) {
                    this.strategy = bundle.getParcelable("miuix:navigatorStrategy", NavigatorStrategy.class);
                } else {
                    this.strategy = bundle.getParcelable("miuix:navigatorStrategy");
                }
            }

            if (bundle.containsKey("miuix:navigationInitOpen")) {
                this.pendingNavigationInitOpen = bundle.getBoolean("miuix:navigationInitOpen");
            }
        }

        // Also covers a bundle with no bundle at all, or a strategy entry that held null.
        if (this.strategy == null) {
            this.strategy = new NavigatorStrategy();
        }

        this.infoHelper = new InfoHelper(this);
    }

    /**
     * Used when there is no saved instance state: each node is restored with null.
     */
    private static void clearStateBundle(NavigatorNode navigationNavigator) {
        navigationNavigator.restoreState(null);
    }

    /**
     * Each node's state lives under its own getStateKey entry inside the shared bundle. A null
     * outer bundle or a missing entry gives that node null.
     */
    private static void restoreStateBundle(Bundle bundle, NavigatorNode navigationNavigator) {
        Bundle navigatorBundle = bundle == null ? null : bundle.getBundle(navigationNavigator.getStateKey());
        navigationNavigator.restoreState(navigatorBundle);
    }

    /**
     * Mirror of restoreStateBundle: the node writes into a fresh bundle, which is stored under its
     * state key.
     */
    private static void saveStateBundle(Bundle bundle, NavigatorNode navigationNavigator) {
        Bundle navigatorBundle = new Bundle();
        navigationNavigator.saveState(navigatorBundle);
        bundle.putBundle(navigationNavigator.getStateKey(), navigatorBundle);
    }

    /**
     * These helpers are passed as method references to forEachNavigator by the setAllToState
     * methods; each sets one fixed numeric state on a node. The Alt variants set the same values
     * as their plain counterparts.
     */
    private static void setStateToZero(NavigatorNode node) {
        node.setState(0);
    }

    private static void setStateToOne(NavigatorNode node) {
        node.setState(1);
    }

    private static void setStateToTwo(NavigatorNode node) {
        node.setState(2);
    }

    private static void setStateToThree(NavigatorNode node) {
        node.setState(3);
    }

    private static void setStateToFour(NavigatorNode node) {
        node.setState(4);
    }

    private static void setStateToTwoAlt(NavigatorNode node) {
        node.setState(2);
    }

    private static void setStateToOneAlt(NavigatorNode node) {
        node.setState(1);
    }

    private static void setStateToThreeAlt(NavigatorNode node) {
        node.setState(3);
    }

    /**
     * Ignores a repeat of the current class, so listeners and refreshMenuState run only on a real
     * change. For example, with the field at 1, a call with 1 does nothing, while a call with 2
     * stores 2 and notifies every state listener with 2.
     */
    @Override
    public void onScreenWidthClassChanged(@DeviceTypeRegistry int newWidthSizeClass) {
        if (this.screenWidthClass == newWidthSizeClass) {
            return;
        }

        this.screenWidthClass = newWidthSizeClass;
        for (GuestCallback listener : this.stateListeners) {
            listener.onScreenWidthClassChanged(newWidthSizeClass);
        }
        this.refreshMenuState();
    }

    /**
     * Same change-only pattern as the width handler, applied to the height class.
     */
    @Override
    public void onScreenHeightClassChanged(@DeviceTypeRegistry int newHeightSizeClass) {
        if (this.screenHeightClass == newHeightSizeClass) {
            return;
        }

        this.screenHeightClass = newHeightSizeClass;
        for (GuestCallback listener : this.stateListeners) {
            listener.onScreenHeightClassChanged(newHeightSizeClass);
        }
        this.refreshMenuState();
    }

    /**
     * Same change-only pattern, applied to the combined size class.
     */
    @Override
    public void onScreenSizeClassChanged(@DeviceTypeRegistry int newSizeClass) {
        if (this.screenSizeClass == newSizeClass) {
            return;
        }

        this.screenSizeClass = newSizeClass;
        for (GuestCallback listener : this.stateListeners) {
            listener.onScreenSizeClassChanged(newSizeClass);
        }
        this.refreshMenuState();
    }

    /**
     * This setter and the next three are dropped, not queued, when no layout is attached, unlike
     * setWidthConfig; the layout receives the value through its dp-based setter.
     */
    @Override
    public void setContentExpandedMaxWidth(int maxWidth) {
        if (this.navigationLayout != null) {
            this.navigationLayout.setContentExpandedMaxWidthWithDp(maxWidth);
        }
    }

    @Override
    public void setContentExpandedPadding(int width) {
        if (this.navigationLayout != null) {
            this.navigationLayout.setContentExpandedPaddingWithDp(width);
        }
    }

    @Override
    public void setSplitAnimationStyle(int style) {
        if (this.navigationLayout != null) {
            this.navigationLayout.setSplitAnimationStyle(style);
        }
    }

    @Override
    public void setSplitAnimationMaskBlurRadius(int radius) {
        if (this.navigationLayout != null) {
            this.navigationLayout.setSplitAnimationMaskBlurRadius(radius);
        }
    }

    @Override
    public int getScreenHeightClass() {
        return this.screenHeightClass;
    }

    @Override
    public int getScreenWidthClass() {
        return this.screenWidthClass;
    }

    @Override
    public int getScreenSizeClass() {
        return this.screenSizeClass;
    }

    public AccountCallback getFragment() {
        return this.fragment;
    }

    /**
     * The lookups and list edits from here to addNavigatorStateAt delegate straight to infoHelper.
     */
    public NavigatorState getNavigatorStateByIndex(int i) {
        return this.infoHelper.getNavigatorStateByIndex(i);
    }

    public NavigatorInfo getNavigatorInfoByOrder(int orderIndex) {
        return this.infoHelper.getNavigatorInfoByOrder(orderIndex);
    }

    @Override
    public NavigatorState getNavigatorState(int info) {
        return this.infoHelper.getNavigatorState(info);
    }

    @Override
    public NavigatorState getNavigatorStateAt(int index, int subIndex) {
        return this.infoHelper.getNavigatorStateAt(index, subIndex);
    }

    public NavigatorInfo getNavigatorInfoByIdentity(NavigatorIdentity navigatorInfo) {
        return this.infoHelper.getNavigatorInfoByIdentity(navigatorInfo);
    }

    @Override
    public NavigatorInfo getNavigatorInfoByIndex(int index) {
        return this.infoHelper.getNavigatorInfoByIndex(index);
    }

    @Override
    public NavigatorEntry getCurrentNavigatorEntry() {
        return this.infoHelper.getCurrentNavigatorEntry();
    }

    @Nullable
    public NavigatorEntry getNavigatorEntryByIndex(int index) {
        return this.infoHelper.getNavigatorEntryByIndex(index);
    }

    public NavigatorEntry getNavigatorEntryByIdentity(NavigatorIdentity navigatorInfo) {
        return this.infoHelper.getNavigatorEntryByIdentity(navigatorInfo);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public NavigatorAdapter getNavigatorAdapter() {
        return this.infoHelper.getAdapter();
    }

    @Override
    public void addNavigatorState(NavigatorState listener) {
        this.infoHelper.addState(listener);
    }

    @Override
    public void removeNavigatorState(NavigatorState listener) {
        this.infoHelper.removeState(listener);
    }

    @Override
    public void addNavigatorStateAt(NavigatorState state, int position) {
        this.infoHelper.addStateAt(state, position);
    }

    /**
     * This callback and the other layout events below relay to each NavigatorStateListener in
     * registration order.
     */
    @Override
    public void onAnimationProgress(float progress) {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onAnimationProgress(progress);
        }

    }

    @Override
    public void onLayoutStateChanged() {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onLayoutStateChanged();
        }

    }

    /**
     * Needs an attached layout. Editing hides the navigation from isNavigationVisible, so the back
     * callback's enabled state is recomputed.
     */
    public void setEditing(boolean editing) {
        this.editingMode = editing;
        this.navigationLayout.setEditingMode(editing);
        this.refreshMenuState();
    }

    @Override
    public void onLayoutDismissed() {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onLayoutDismissed();
        }

    }

    @Override
    public void onAnimationCancel() {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onAnimationCancel();
        }

    }

    @Override
    public void onCloseEnd() {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onCloseEnd();
        }

    }

    @Override
    public void onSlideStart() {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onSlideStart();
        }

    }

    /**
     * Marks the secondary navigator active even without a layout; with a layout, the same flag is
     * applied to both the navigation and the content panes.
     */
    @Override
    public void setNavigationInteractive(boolean interactivePopLayout) {
        this.secondaryContentNavigator.setNavigatorActive(true);
        if (this.navigationLayout != null) {
            this.navigationLayout.setNavigationInteractive(interactivePopLayout);
            this.navigationLayout.setContentInteractive(interactivePopLayout);
        }
    }

    /**
     * With no layout, reads the flag from the saved layout bundle, or returns false when there is
     * no bundle.
     */
    public boolean isSecondaryOnTop() {
        if (this.navigationLayout != null) {
            return this.navigationLayout.isSecondaryOnTop();
        } else {
            return this.layoutStateBundle != null ? this.layoutStateBundle.getBoolean("secondaryOnTop") : false;
        }
    }

    /**
     * Without a layout, the flag is written into layoutStateBundle (created if needed) so that
     * onLayoutViewCreated's restoreState carries it over; in that case the immediate argument has
     * no effect.
     */
    public void setSecondaryOnTop(boolean secondaryOnTop, boolean immediate) {
        if (this.navigationLayout != null) {
            this.navigationLayout.setSecondaryOnTop(secondaryOnTop, immediate);
        } else {
            if (this.layoutStateBundle == null) {
                this.layoutStateBundle = new Bundle();
            }

            this.layoutStateBundle.putBoolean("secondaryOnTop", secondaryOnTop);
        }
    }

    /**
     * False while no layout is attached.
     */
    public boolean isLayoutReady() {
        return this.navigationLayout != null ? this.navigationLayout.isLayoutReady() : false;
    }

    @Override
    public void onNavigatorEvent(int event, NavigatorEvent bundle) {
    }

    /**
     * Switches the layout to overlay mode; needs an attached layout.
     */
    @Override
    public void openNavigationLayout() {
        this.setNavigationOverlayed(true);
    }

    @Override
    public void setCrossBackground(View view) {
        this.crossBackgroundRes = 0;
        this.crossBackgroundView = view;
        if (this.navigationLayout != null) {
            this.navigationLayout.setCrossBackground(view);
        }
    }

    @Override
    public void setCrossBackground(int resId) {
        this.crossBackgroundRes = resId;
        this.crossBackgroundView = null;
        if (this.navigationLayout != null) {
            this.navigationLayout.setCrossBackground(resId);
        }
    }

    /**
     * When the last listener leaves, the layout's callback is cleared so it stops calling into
     * this object. Removing a listener that was never added leaves the list as it was.
     */
    @Override
    public void removeNavigatorStateListener(NavigatorStateListener listener) {
        this.navigatorStateListeners.remove(listener);
        if (this.navigationLayout != null && this.navigatorStateListeners.isEmpty()) {
            this.navigationLayout.setNavigatorStateListener(null);
        }
    }

    /**
     * Null is ignored. The emptiness check runs before the add, so the layout is hooked up only on
     * the first listener. A listener added twice is stored twice and called twice.
     */
    @Override
    public void setNavigatorStateListener(NavigatorStateListener listener) {
        if (listener != null) {
            if (this.navigationLayout != null && this.navigatorStateListeners.isEmpty()) {
                this.navigationLayout.setNavigatorStateListener(this);
            }

            this.navigatorStateListeners.add(listener);
        }
    }

    @Override
    public Menu getMenu() {
        return null;
    }

    /**
     * Marks the item at the given position, not by item id. While getMenu returns null, as it does
     * in this class, nothing happens.
     */
    @Override
    public void setMenuItemChecked(int index) {
        Menu menu = this.getMenu();
        if (menu != null) {
            MenuItem item = menu.getItem(index);
            if (item != null) {
                item.setChecked(true);
            }
        }
    }

    @Override
    public NavigationBarView getNavigationBarView() {
        return null;
    }

    /**
     * Stored so that a layout created later also receives it.
     */
    public void setNavigationSwitchView(View view) {
        this.navigationSwitchView = view;
        if (this.navigationLayout != null) {
            this.navigationLayout.setNavigationSwitch(view);
        }

    }

    /**
     * Builds a new config on each call. With a layout, the config is applied and a layout pass is
     * requested; otherwise only the latest config is kept. For example, calls with (a,b,c) and
     * then (d,e,f) before attach leave only (d,e,f) for onLayoutViewCreated.
     */
    @Override
    public void setWidthConfig(int left, int content, int height) {
        MiuixNavigationLayout.WidthConfig config = new MiuixNavigationLayout.WidthConfig();
        config.left = left;
        config.content = content;
        config.height = height;
        if (this.navigationLayout != null) {
            this.navigationLayout.setWidthConfig(config);
            this.navigationLayout.requestLayout();
        } else {
            this.pendingWidthConfig = config;
        }

    }

    /**
     * A null bundle resets every child navigator. Otherwise child states are restored first, then
     * the strategy, whose setter re-resolves the mode from the responsive state. Layout state only
     * lands in layoutStateBundle and takes effect at the next onLayoutViewCreated.
     */
    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            this.forEachNavigator(RootNavigator::clearStateBundle);
        } else {
            // May be null if the key is absent; each node then receives null through
            // restoreStateBundle.
            Bundle navigatorStateBundle = savedInstanceState.getBundle("miuix:navigatorState");
            this.forEachNavigator((node) -> {
                restoreStateBundle(navigatorStateBundle, node);
            });
            if (savedInstanceState.containsKey("miuix:navigatorStrategy")) {
                NavigatorStrategy strategy;
                if (Build.VERSION.SDK_INT >= 33) {
                    strategy = savedInstanceState.getParcelable("miuix:navigatorStrategy", NavigatorStrategy.class);
                } else {
                    strategy = savedInstanceState.getParcelable("miuix:navigatorStrategy");
                }

                this.setNavigatorStrategy(strategy);
                // A default strategy keeps the mode it just resolved. For any other strategy the
                // saved mode is applied on top; the name came from saveState's toString, and
                // valueOf throws IllegalArgumentException for a name matching no constant.
                if (!strategy.isStrategyDefault() && savedInstanceState.containsKey("miuix:navigatorMode")) {
                    this.setNavigatorMode(NavigatorMode.valueOf(savedInstanceState.getString("miuix:navigatorMode")));
                }
            }

            if (savedInstanceState.containsKey("miuix:navigationLayoutState")) {
                this.layoutStateBundle = savedInstanceState.getBundle("miuix:navigationLayoutState");
            }

            if (savedInstanceState.containsKey("miuix:navigatorInfoState")) {
                this.infoHelper.restoreInfoState(savedInstanceState.getBundle("miuix:navigatorInfoState"));
            }
        }

    }

    /**
     * Writes child states, mode name, strategy, layout state and info state under the keys
     * restoreState reads back. It dereferences navigationLayout, so it needs an attached layout.
     */
    @Override
    public void saveState(@NonNull Bundle outState) {
        Bundle navigatorStateBundle = new Bundle();
        this.forEachNavigator((node) -> {
            saveStateBundle(navigatorStateBundle, node);
        });
        outState.putBundle("miuix:navigatorState", navigatorStateBundle);
        outState.putString("miuix:navigatorMode", this.getNavigatorMode().toString());
        outState.putParcelable("miuix:navigatorStrategy", this.getStrategy());
        Bundle navigationLayoutStateBundle = new Bundle();
        this.navigationLayout.saveState(navigationLayoutStateBundle);
        outState.putBundle("miuix:navigationLayoutState", navigationLayoutStateBundle);
        Bundle navigatorInfoStateBundle = new Bundle();
        this.infoHelper.saveInfoState(navigatorInfoStateBundle);
        outState.putBundle("miuix:navigatorInfoState", navigatorInfoStateBundle);
    }

    /**
     * The root's fragments live in the host fragment's child fragment manager.
     */
    @Override
    public FragmentManager getFragmentManager() {
        return this.fragment.getChildFragmentManager();
    }

    public Context getContext() {
        return this.fragment.getContext();
    }

    @Override
    public NavigatorItem getNavigatorItem() {
        return this.infoHelper.getItem();
    }

    @Override
    public NavigatorIdentity getNavigatorIdentity() {
        return this.infoHelper.getIdentity();
    }

    @Override
    public void setNavigatorIndex(int index) {
        this.infoHelper.setIndex(index);
    }

    @Override
    public void setNavigatorIdentityOrder(int order) {
        this.infoHelper.setIndexOrder(order);
    }

    @Override
    public void removeNavigatorInfo(NavigatorInfo infoItem) {
        this.infoHelper.removeInfo(infoItem);
    }

    @Override
    public void addNavigatorInfo(NavigatorInfo infoItem) {
        this.infoHelper.addInfo(infoItem);
    }

    @Override
    public void addNavigatorInfoAt(NavigatorInfo infoItem, int index) {
        this.infoHelper.addInfoAt(infoItem, index);
    }

    /**
     * Binds the identity to this root navigator itself, with the same open handling as
     * handleNavigatorInfo.
     */
    @Override
    public void setNavigatorInfo(NavigatorIdentity navigatorInfo) {
        this.handleNavigatorInfo(navigatorInfo, this);
    }

    @Override
    public void setNavigatorItem(NavigatorItem item) {
        this.infoHelper.setItem(item);
    }

    @Override
    public void addNavigatorListener(NavigatorEntry navigatorEntry) {
        this.infoHelper.addNavigatorEntry(navigatorEntry);
    }

    /**
     * Removes from stateListeners, the list that addStateListener fills.
     */
    @Override
    public void removeNavigatorListener(GuestCallback listener) {
        this.stateListeners.remove(listener);
    }

    @Override
    public void addNavigatorListenerWithFlag(NavigatorEntry navigatorEntry, int idx) {
        this.infoHelper.addNavigatorEntryAt(navigatorEntry, idx);
    }

    /**
     * Null is ignored. A new listener is told the current width, height and size classes at once,
     * so it need not wait for a change; before any change these are the int default 0.
     */
    @Override
    public void addStateListener(GuestCallback listener) {
        if (listener != null) {
            this.stateListeners.add(listener);
            listener.onScreenWidthClassChanged(this.screenWidthClass);
            listener.onScreenHeightClassChanged(this.screenHeightClass);
            listener.onScreenSizeClassChanged(this.screenSizeClass);
        }

    }

    @Override
    public void setNavigatorFragmentCallback(NavigatorCallbacks.NavigatorFragmentCallback callback) {
    }

    @Override
    public void setNavigatorActive(boolean active) {
    }

    @Override
    public NavigatorMode getNavigatorMode() {
        return this.navigatorMode;
    }

    /**
     * Only for a real change is the strategy's applyNavigatorMode called, with the host's
     * responsive state and info. setNavigatorModeInternal then runs even for an unchanged mode, so
     * listeners are notified either way.
     */
    @Override
    public void setNavigatorMode(@NonNull NavigatorMode newMode) {
        if (this.getNavigatorMode() != newMode) {
            this.strategy.applyNavigatorMode(this.fragment.getResponsiveState(), this.fragment.getResponsiveInfo(), newMode);
        }

        this.setNavigatorModeInternal(newMode);
    }

    /**
     * Matches the fragment's parent fragment manager against the three child navigators, and walks
     * up through parent fragments when none match. A null target, reached at the top of the chain,
     * or the host fragment itself maps to this root. For example, a fragment nested inside a
     * content fragment misses all three, so the recursion reaches its parent, whose manager
     * belongs to contentNavigator.
     */
    public ClientConnectionListener findNavigatorForFragment(@Nullable Fragment target) {
        if (target != null && target != this.fragment) {
            FragmentManager fragmentManager = target.getParentFragmentManager();
            if (fragmentManager == this.secondaryContentNavigator.getFragmentManager()) {
                return this.secondaryContentNavigator;
            } else if (fragmentManager == this.contentNavigator.getFragmentManager()) {
                return this.contentNavigator;
            } else {
                return fragmentManager == this.navigationNavigator.getFragmentManager() ? this.navigationNavigator : this.findNavigatorForFragment(target.getParentFragment());
            }
        } else {
            return this;
        }
    }

    /**
     * Unknown or null tags fall back to this root rather than to null.
     */
    @Override
    public ClientConnectionListener getNavigatorByTag(@Nullable String tag) {
        if ("miuix.root".equals(tag)) {
            return this;
        } else if ("miuix.navigation".equals(tag)) {
            return this.navigationNavigator;
        } else if ("miuix.content".equals(tag)) {
            return this.contentNavigator;
        } else {
            return "miuix.secondaryContent".equals(tag) ? this.secondaryContentNavigator : this;
        }
    }

    /**
     * True only when not editing and the layout is both in overlay mode and split; needs an
     * attached layout.
     */
    public boolean isNavigationVisible() {
        return !this.editingMode && this.navigationLayout.isOverlayMode() && this.navigationLayout.isSplitLayout();
    }

    /**
     * Decides from the secondary navigator's back stack: more than one entry counts as open and
     * none as closed, while exactly one defers to the layout. For example, a count of 2 returns
     * true without touching the layout.
     */
    @Override
    public boolean isNavigationOpen() {
        int navigatorCount = this.secondaryContentNavigator.getFragmentManager().getBackStackEntryCount();
        if (navigatorCount > 1) {
            return true;
        } else if (navigatorCount == 0) {
            return false;
        } else {
            return this.navigationLayout.isNavigationOpen();
        }
    }

    /**
     * The field is set before notifying, so listeners that call getNavigatorMode see the new mode;
     * the previous mode is passed along.
     */
    public void setNavigatorModeInternal(@NonNull NavigatorMode mode) {
        NavigatorMode lastMode = this.navigatorMode;
        this.navigatorMode = mode;
        this.onNavigatorModeChanged(lastMode, mode);
    }

    /**
     * Asks the strategy which mode fits the host's responsive state. Only a different mode goes
     * through the change path, and applyNavigatorMode is not called here.
     */
    public void updateNavigatorStrategy() {
        NavigatorMode newMode = this.strategy.resolveNavigatorMode(this.fragment.getResponsiveState(), this.fragment.getResponsiveInfo());
        if (this.getNavigatorMode() != newMode) {
            this.setNavigatorModeInternal(newMode);
        }

    }

    /**
     * The same string getNavigatorByTag maps to this root.
     */
    @Override
    public String getStateKey() {
        return "miuix.root";
    }

    /**
     * Visits the children in a fixed order: navigation, content, secondary content.
     */
    public final void forEachNavigator(o1.e_2<NavigatorNode> action) {
        action.accept(this.navigationNavigator);
        action.accept(this.contentNavigator);
        action.accept(this.secondaryContentNavigator);
    }

    /**
     * Each setAllTo method applies one fixed state value to all three children, in
     * forEachNavigator order.
     */
    public void setStateToZeroAll() {
        this.forEachNavigator(RootNavigator::setStateToZero);
    }

    public void setAllToStateOne() {
        this.forEachNavigator(RootNavigator::setStateToOne);
    }

    public void setAllToStateTwo() {
        this.forEachNavigator(RootNavigator::setStateToTwo);
    }

    public void setAllToStateThree() {
        this.forEachNavigator(RootNavigator::setStateToThree);
    }

    public void setAllToStateFour() {
        this.forEachNavigator(RootNavigator::setStateToFour);
    }

    public void setAllToStateOneAlt() {
        this.forEachNavigator(RootNavigator::setStateToOneAlt);
    }

    public void setAllToStateTwoAlt() {
        this.forEachNavigator(RootNavigator::setStateToTwoAlt);
    }

    public void setAllToStateThreeAlt() {
        this.forEachNavigator(RootNavigator::setStateToThreeAlt);
    }

    /**
     * Replacing the strategy re-resolves the mode at once, which can change it and notify
     * listeners.
     */
    @Override
    public void setNavigatorStrategy(@NonNull NavigatorStrategy navigatorStrategy) {
        this.strategy = navigatorStrategy;
        this.updateNavigatorStrategy();
    }

    @Override
    public NavigatorStrategy getStrategy() {
        return this.strategy;
    }

    /**
     * A null identity is ignored. After binding, an identity flagged open expands the navigation
     * with animation, but only while a layout exists and the navigation is shown as an overlay.
     */
    public void handleNavigatorInfo(@Nullable NavigatorIdentity info, ClientConnectionListener navigator) {
        if (info != null) {
            this.infoHelper.bindIdentity(info, navigator);
            if (info.isNavigatorOpen() && this.navigationLayout != null && this.isNavigationVisible()) {
                this.expandNavigationAnimated();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        this.infoHelper.onConfigurationChanged(newConfig);
    }

    /**
     * The view must be a MiuixNavigationLayout, or the cast throws ClassCastException. The
     * initial-open flag goes in before saved layout state is restored, and the width config, mode,
     * listeners and pending views follow. One-shot pending values are nulled or cleared once
     * applied.
     */
    public void onLayoutViewCreated(View view) {
        this.navigationLayout = (MiuixNavigationLayout) view;
        if (this.pendingNavigationInitOpen != null) {
            this.navigationLayout.setNavigationInitOpen(this.pendingNavigationInitOpen);
            this.pendingNavigationInitOpen = null;
        }

        // Runs after the field is set, so an override can use getLayout, but before the saved
        // state and pending config are applied.
        this.onLayoutAttached();
        if (this.layoutStateBundle != null) {
            this.navigationLayout.restoreState(this.layoutStateBundle);
            this.layoutStateBundle = null;
        }

        if (this.pendingWidthConfig != null) {
            this.navigationLayout.setWidthConfig(this.pendingWidthConfig);
            this.pendingWidthConfig = null;
        }

        this.navigationLayout.initNavigatorMode(this.getNavigatorMode());
        this.navigationLayout.setNavigatorFragmentListener(this);
        if (this.navigationSwitchView != null) {
            this.navigationLayout.setNavigationSwitch(this.navigationSwitchView);
        }

        // Views registered while detached are handed over, then the map is emptied so a later
        // attach does not add them again.
        for (Map.Entry<View, ViewState> entry : this.pendingViewStates.entrySet()) {
            this.navigationLayout.addViewState(entry.getKey(), entry.getValue());
        }

        this.pendingViewStates.clear();

        for (Map.Entry<View, ViewState> entry : this.pendingFragmentViewStates.entrySet()) {
            this.navigationLayout.addFragmentViewState(entry.getKey(), entry.getValue());
        }

        this.pendingFragmentViewStates.clear();
        // The view takes precedence; a resource id of 0 means none was set.
        if (this.crossBackgroundView != null) {
            this.navigationLayout.setCrossBackground(this.crossBackgroundView);
        } else if (this.crossBackgroundRes != 0) {
            this.navigationLayout.setCrossBackground(this.crossBackgroundRes);
        }

        // Hooks up state listeners that registered before the layout existed.
        if (!this.navigatorStateListeners.isEmpty()) {
            this.navigationLayout.setNavigatorStateListener(this);
        }

        // Sets the back callback's enabled flag from the newly configured layout.
        this.refreshMenuState();
    }

    /**
     * Offers the event to the navigation, content and secondary-content fragment managers in turn.
     * The || short-circuits, so the first manager that handles it stops the rest; the other
     * dispatchers below use the same order.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        return FragmentInputDispatcher.dispatchTouchEvent(this.navigationNavigator.getFragmentManager(), event) || FragmentInputDispatcher.dispatchTouchEvent(this.contentNavigator.getFragmentManager(), event) || FragmentInputDispatcher.dispatchTouchEvent(this.secondaryContentNavigator.getFragmentManager(), event);
    }

    public boolean dispatchTrackballEvent(MotionEvent event) {
        return FragmentInputDispatcher.dispatchTrackballEvent(this.navigationNavigator.getFragmentManager(), event) || FragmentInputDispatcher.dispatchTrackballEvent(this.contentNavigator.getFragmentManager(), event) || FragmentInputDispatcher.dispatchTrackballEvent(this.secondaryContentNavigator.getFragmentManager(), event);
    }

    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return FragmentInputDispatcher.dispatchGenericMotionEvent(this.navigationNavigator.getFragmentManager(), event) || FragmentInputDispatcher.dispatchGenericMotionEvent(this.contentNavigator.getFragmentManager(), event) || FragmentInputDispatcher.dispatchGenericMotionEvent(this.secondaryContentNavigator.getFragmentManager(), event);
    }

    /**
     * Unlike the dispatchers, every pane's manager adds its shortcuts to the shared list.
     */
    public void populateKeyboardShortcuts(List<KeyboardShortcutGroup> keyboardShortcutGroups, Menu menu, int deviceId) {
        FragmentInputDispatcher.populateKeyboardShortcuts(this.navigationNavigator.getFragmentManager(), keyboardShortcutGroups, menu, deviceId);
        FragmentInputDispatcher.populateKeyboardShortcuts(this.contentNavigator.getFragmentManager(), keyboardShortcutGroups, menu, deviceId);
        FragmentInputDispatcher.populateKeyboardShortcuts(this.secondaryContentNavigator.getFragmentManager(), keyboardShortcutGroups, menu, deviceId);
    }

    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        return FragmentInputDispatcher.dispatchKeyDown(this.navigationNavigator.getFragmentManager(), keyCode, event) || FragmentInputDispatcher.dispatchKeyDown(this.contentNavigator.getFragmentManager(), keyCode, event) || FragmentInputDispatcher.dispatchKeyDown(this.secondaryContentNavigator.getFragmentManager(), keyCode, event);
    }

    public boolean dispatchKeyMultiple(int keyCode, int count, KeyEvent event) {
        return FragmentInputDispatcher.dispatchKeyMultiple(this.navigationNavigator.getFragmentManager(), keyCode, count, event) || FragmentInputDispatcher.dispatchKeyMultiple(this.contentNavigator.getFragmentManager(), keyCode, count, event) || FragmentInputDispatcher.dispatchKeyMultiple(this.secondaryContentNavigator.getFragmentManager(), keyCode, count, event);
    }

    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return FragmentInputDispatcher.dispatchKeyShortcutEvent(this.navigationNavigator.getFragmentManager(), event) || FragmentInputDispatcher.dispatchKeyShortcutEvent(this.contentNavigator.getFragmentManager(), event) || FragmentInputDispatcher.dispatchKeyShortcutEvent(this.secondaryContentNavigator.getFragmentManager(), event);
    }

    public boolean dispatchKeyLongPress(int keyCode, KeyEvent event) {
        return FragmentInputDispatcher.dispatchKeyLongPress(this.navigationNavigator.getFragmentManager(), keyCode, event) || FragmentInputDispatcher.dispatchKeyLongPress(this.contentNavigator.getFragmentManager(), keyCode, event) || FragmentInputDispatcher.dispatchKeyLongPress(this.secondaryContentNavigator.getFragmentManager(), keyCode, event);
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        return FragmentInputDispatcher.dispatchKeyUp(this.navigationNavigator.getFragmentManager(), keyCode, event) || FragmentInputDispatcher.dispatchKeyUp(this.contentNavigator.getFragmentManager(), keyCode, event) || FragmentInputDispatcher.dispatchKeyUp(this.secondaryContentNavigator.getFragmentManager(), keyCode, event);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return FragmentInputDispatcher.dispatchKeyEvent(this.navigationNavigator.getFragmentManager(), event) || FragmentInputDispatcher.dispatchKeyEvent(this.contentNavigator.getFragmentManager(), event) || FragmentInputDispatcher.dispatchKeyEvent(this.secondaryContentNavigator.getFragmentManager(), event);
    }

    /**
     * Empty hook, called from onLayoutViewCreated once the layout field is set.
     */
    public void onLayoutAttached() {
    }

    /**
     * Needs a layout to be attached. Clears the pending view maps and the switch view and unhooks
     * both layout listeners. The cross background, strategy and listener lists stay for the next
     * onLayoutViewCreated.
     */
    public void onLayoutDetached() {
        this.navigationSwitchView = null;
        this.pendingViewStates.clear();
        this.pendingFragmentViewStates.clear();
        this.navigationLayout.setNavigatorFragmentListener(null);
        this.navigationLayout.setNavigatorStateListener(null);
        this.navigationLayout = null;
    }

    /**
     * Goes straight to the layout when attached, otherwise waits in pendingViewStates. Another
     * call with the same view before attach replaces the pending state.
     */
    public void addPendingView(View view, ViewState viewState) {
        if (this.navigationLayout != null) {
            this.navigationLayout.addViewState(view, viewState);
        } else {
            this.pendingViewStates.put(view, viewState);
        }

    }

    /**
     * Same attach-or-queue rule, for views the layout tracks as fragment views.
     */
    public void addPendingFragmentView(@NonNull View view, ViewState viewState) {
        if (this.navigationLayout != null) {
            this.navigationLayout.addFragmentViewState(view, viewState);
        } else {
            this.pendingFragmentViewStates.put(view, viewState);
        }

    }

    /**
     * Null is ignored. Removal goes to the layout or to the pending map depending on whether a
     * layout is attached at the time of the call.
     */
    public void removeViewFromLayout(View view) {
        if (view != null) {
            if (this.navigationLayout != null) {
                this.navigationLayout.removeViewState(view);
            } else {
                this.pendingViewStates.remove(view);
            }

        }
    }

    public void removeFragmentViewFromLayout(View view) {
        if (view != null) {
            if (this.navigationLayout != null) {
                this.navigationLayout.removeFragmentViewState(view);
            } else {
                this.pendingFragmentViewStates.remove(view);
            }

        }
    }

    /**
     * Passes the responsive change to each added fragment that is both a ResponsiveFragment and a
     * ResponsiveDispatcher; fragments for which isRegisterResponsive returns true are skipped
     * here.
     */
    public final void dispatchResponsiveLayout(FragmentManager fragmentManager, Configuration config, ResponsiveState state, boolean dispatchChildrenOnly) {
        List<Fragment> fragments = fragmentManager.getFragments();
        int fragmentsSize = fragments.size();
        if (fragmentsSize > 0) {
            for (int i = 0; i < fragmentsSize; ++i) {
                Fragment fragment = fragments.get(i);
                if (fragment.isAdded() && fragment instanceof ResponsiveFragment && fragment instanceof ResponsiveDispatcher && !((ResponsiveFragment) fragment).isRegisterResponsive()) {
                    ((ResponsiveDispatcher) fragment).dispatchResponsiveLayout(config, state, dispatchChildrenOnly);
                }
            }
        }

    }

    /**
     * Re-resolves the mode first, so fragments run after any mode change, then dispatches to
     * content, secondary-content and navigation fragments in that order.
     */
    public void onResponsiveLayoutChanged(int unspecified, Configuration config, ResponsiveState state, boolean dispatchChildrenOnly) {
        this.updateNavigatorStrategy();
        this.dispatchResponsiveLayout(this.contentNavigator.getFragmentManager(), config, state, dispatchChildrenOnly);
        this.dispatchResponsiveLayout(this.secondaryContentNavigator.getFragmentManager(), config, state, dispatchChildrenOnly);
        this.dispatchResponsiveLayout(this.navigationNavigator.getFragmentManager(), config, state, dispatchChildrenOnly);
    }

    public void setAnimating(boolean boo) {
    }

    /**
     * On a new version, looks up the fragment tagged miuix.navigation in the navigation
     * navigator's manager and invalidates its options menu. Nothing happens when no such
     * MenuFragment is present.
     */
    @Override
    public void setOptionsMenuVersion(int version) {
        if (this.optionsMenuVersion != version) {
            this.optionsMenuVersion = version;
            ClientConnectionListener navigationLayer = this.getNavigatorByTag("miuix.navigation");
            FragmentManager fragmentManager = navigationLayer.getFragmentManager();
            Fragment navigationFragment = fragmentManager.findFragmentByTag("miuix.navigation");
            if (navigationFragment instanceof MenuFragment) {
                ((MenuFragment) navigationFragment).invalidateOptionsMenu();
            }

        }
    }

    @Override
    public int getOptionsMenuVersion() {
        return this.optionsMenuVersion;
    }

    public final MiuixNavigationLayout getLayout() {
        return this.navigationLayout;
    }

    /**
     * Forcing overlay turns the overlay switch off, and turning forced overlay off turns the
     * switch on.
     */
    public void setOverlaySwitchEnabled(boolean enabled) {
        this.navigationLayout.setForceOverlay(enabled);
        this.navigationLayout.setOverlaySwitchEnabled(!enabled);
    }

    @Override
    public boolean isNavigationOverlay() {
        return false;
    }

    public boolean isNavigationFloating() {
        return false;
    }

    /**
     * These getters read the layout directly and need it attached.
     */
    @Override
    public boolean isOverlayMode() {
        return this.navigationLayout.isOverlayMode();
    }

    @Override
    public boolean isTopContentVisible() {
        return this.navigationLayout.isTopContentVisible();
    }

    @Override
    public boolean isNavigationLayoutExpanded() {
        return this.navigationLayout.isExpanded();
    }

    @Override
    public void onLayoutRecycled() {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onLayoutRecycled();
        }

    }

    @Override
    public void onAnimationEnd() {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onAnimationEnd();
        }

    }

    @Override
    public void onAnimationStart() {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onAnimationStart();
        }

    }

    @Override
    public boolean isSplitLayout() {
        return this.navigationLayout.isSplitLayout();
    }

    @Override
    public void onDrawerStateChanged(boolean open) {
    }

    @Override
    public void onHeaderVisibleChanged(boolean visible) {
    }

    /**
     * Each of these wrappers passes true to one setter; expandNavigationLocked calls
     * setNavigationClosed(true).
     */
    @Override
    public void expandNavigation() {
        this.setNavigationOpen(true);
    }

    @Override
    public void expandNavigationAnimated() {
        this.setNavigationOpenAnimated(true);
    }

    @Override
    public void expandNavigationLocked() {
        this.setNavigationClosed(true);
    }

    @Override
    public void lockNavigation() {
        this.setNavigationLocked(true);
    }

    @Override
    public void expandNavigationLayout() {
        this.setNavigationExpanded(true);
    }

    /**
     * Unlike the animated variant, this does not recompute the back callback.
     */
    @Override
    public void setNavigationOpen(boolean open) {
        this.navigationLayout.setNavigationOpen(open);
    }

    /**
     * The back callback is recomputed after the layout changes, so it reflects the new open state.
     */
    @Override
    public void setNavigationOpenAnimated(boolean open) {
        this.navigationLayout.setNavigationOpenAnimated(open);
        this.refreshMenuState();
    }

    @Override
    public void setNavigationLocked(boolean locked) {
        this.navigationLayout.setNavigationLocked(locked);
    }

    @Override
    public void setNavigationExpanded(boolean expanded) {
        this.navigationLayout.setNavigationExpanded(expanded);
        this.refreshMenuState();
    }

    @Override
    public void setNavigationClosed(boolean closed) {
        this.navigationLayout.setNavigationClosed(closed);
        this.refreshMenuState();
    }

    @Override
    public void setNavigationOverlayed(boolean overlayed) {
        this.navigationLayout.setNavigationOverlayed(overlayed);
    }

    @Override
    public OnBackPressedCallback getOnBackPressedCallback() {
        return this.onBackPressedCallback;
    }

    // The back callback is only active while there is something for it to close or pop
    public void refreshMenuState() {
        // With no layout it is disabled. With one, it is enabled when the overlay is visible or
        // isNavigationOpen is true, matching the two branches of handleOnBackPressed.
        this.onBackPressedCallback.setEnabled(this.navigationLayout != null && (this.isNavigationVisible() || this.isNavigationOpen()));
    }

    @Override
    public void onNavigatorIndexChanged(int index) {
    }

    @Override
    public void onOpenStart() {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onOpenStart();
        }

    }

    @Override
    public void onOpenEnd() {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onOpenEnd();
        }

    }

    @Override
    public void onCloseStart() {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onCloseStart();
        }

    }

    /**
     * Relays a selected menu item to every state listener.
     */
    public void dispatchMenuItemSelected(@NonNull MenuItem item) {
        for (GuestCallback listener : this.stateListeners) {
            listener.onMenuItemSelected(item);
        }

    }

    @Override
    public void onSlideProgress(float progress) {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onSlideProgress(progress);
        }

    }

    @Override
    public void onSlideEnd() {
        for (NavigatorStateListener listener : this.navigatorStateListeners) {
            listener.onSlideEnd();
        }

    }

    /**
     * This and the next two callbacks relay to the GuestCallback listeners, not to the
     * NavigatorStateListener list.
     */
    @Override
    public void onPrepared() {
        for (GuestCallback listener : this.stateListeners) {
            listener.onPrepared();
        }
    }

    @Override
    public void onLayoutChanged() {
        for (GuestCallback listener : this.stateListeners) {
            listener.onLayoutChanged();
        }
    }

    @Override
    public void onStateChangedWithFlag(boolean state, int id) {
        for (GuestCallback listener : this.stateListeners) {
            listener.onStateChangedWithFlag(state, id);
        }
    }

    /**
     * The layout is updated only when attached, since initNavigatorMode covers a later attach;
     * listeners are notified either way.
     */
    @Override
    public void onNavigatorModeChanged(NavigatorMode oldMode, NavigatorMode newMode) {
        if (this.navigationLayout != null) {
            this.navigationLayout.updateNavigatorMode(newMode);
            this.refreshMenuState();
        }

        for (GuestCallback listener : this.stateListeners) {
            listener.onNavigatorModeChanged(oldMode, newMode);
        }

    }

    /**
     * startActionMode calls this after starting a mode. This class throws, so a subclass using
     * action modes must override both hooks.
     */
    public void onActionModeStarted(boolean animate) {
        throw new UnsupportedOperationException("not implemented. Subclass must override this");
    }

    public void onActionModeFinished() {
        throw new UnsupportedOperationException("not implemented. Subclass must override this");
    }

    /**
     * Wraps the caller's callback so that destroying the mode clears actionModeCallback and calls
     * onActionModeFinished before the caller's onDestroyActionMode. A call while a mode is active,
     * or with a null callback, does nothing. The field is assigned before
     * menuFragment.startActionMode runs, so a reentrant start is already blocked.
     */
    @Deprecated
    public void startActionMode(MenuFragment menuFragment, ActionMode.Callback callback) {
        if (this.actionModeCallback == null && callback != null) {
            menuFragment.startActionMode(this.actionModeCallback = new ActionMode.Callback() {
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return callback.onActionItemClicked(mode, item);
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return callback.onCreateActionMode(mode, menu);
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    RootNavigator.this.actionModeCallback = null;
                    RootNavigator.this.onActionModeFinished();
                    callback.onDestroyActionMode(mode);
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return callback.onPrepareActionMode(mode, menu);
                }
            });
            // Notified after the start call returns, with animate set to false.
            this.onActionModeStarted(false);
        }
    }
}
