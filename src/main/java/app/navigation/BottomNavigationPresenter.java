package app.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import appcompat.R;

import app.ui.compat.FeatureCache;
import app.ui.compat.ThemeAttrs;

import app.bluetooth.BlurUtils;

import miuix.navigator.bottomnavigation.BottomNavigationView;
import miuix.navigator.navigation.NavigationBarView;
import miuix.navigator.NavigatorApi;
import miuix.navigator.SinglePaneNavigator;

import navigation.EntryFactory;
import navigation.NavEntry;

import widget.popupmenu.NavigationMenu;

/**
 * Fields set before the BottomNavigationView exists are applied when ensureBottomNavigation first
 * inflates it.
 */
public class BottomNavigationPresenter extends SinglePaneNavigator {
    /**
     * Zero means no preselected tab; setUpNavigationBar and setTabs skip their tab work when it is
     * zero.
     */
    public int selectedTab = 0;
    public EntryFactory entryFactory = null;
    public int layoutStyle = 0;
    public BottomNavigationView bottomNavigation = null;

    /**
     * Default selection handler, attached at inflation and restored when setOnTabSelectedListener
     * gets a null listener.
     */
    public NavigationBarView.OnItemSelectedListener itemSelectedListener = this::onBottomItemSelected;

    public BottomNavigationPresenter(@Nullable Bundle savedInstanceState, miuix.navigator.NavigatorFragment fragment) {
        super(savedInstanceState, fragment);
    }

    @Override
    public Menu getMenu() {
        // Inflates first so the menu is never read from a null view.
        ensureBottomNavigation();
        return bottomNavigation.getMenu();
    }

    @Override
    public NavigationBarView getNavigationBarView() {
        return bottomNavigation;
    }

    @Override
    public void setUpNavigationBar() {
        // setTabs inflates the view whenever it stores a non-zero id, so bottomNavigation is set on
        // this path.
        if (selectedTab != 0) {
            bottomNavigation.inflateMenu(selectedTab);

            if (entryFactory != null) {
                final NavigationMenu menu = (NavigationMenu) bottomNavigation.getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    final MenuItem item = menu.getItem(i);
                    final Intent intent = item.getIntent();
                    // Items with no intent, or no tab extra, map to tab id -1.
                    int tabId = -1;
                    if (intent != null) {
                        tabId = intent.getIntExtra("miuix.miracle:bottomTabId", -1);
                    }
                    final NavEntry navEntry = entryFactory.createEntry(tabId);
                    NavigatorApi.TabItem tab = newTabItem();
                    tab.setEntry(navEntry);
                    super.addTab(tab);
                }
            }
        }
        // Reassigns only when the view differs, so repeated calls leave it as is.
        if (getNavigatorFragment().getBottomNavigation() != bottomNavigation) {
            getNavigatorFragment().setBottomNavigation(bottomNavigation);
        }
    }

    @Override
    public void setOnTabSelectedListener(final miuix.navigator.TabSelection.OnTabSelectedListener listener) {
        // The view must already be inflated here. A null listener brings back the default handler
        // rather than clearing selection handling.
        if (listener == null) {
            bottomNavigation.setOnItemSelectedListener(itemSelectedListener);
        } else {
            bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    final Intent intent = item.getIntent();
                    // Items without an intent report false and never reach the listener.
                    if (intent != null) {
                        final int tabId = intent.getIntExtra("miuix.miracle:bottomTabId", -1);
                        final NavigatorApi.TabItem nav = findTab(tabId);
                        if (nav == null) {
                            return false;
                        }
                        return listener.onTabSelected(item, nav.getTarget());
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void addTab(NavigatorApi.TabItem navigator) {
        super.addTab(navigator);
        // The view is inflated before its menu receives the tab.
        ensureBottomNavigation();
        ((NavigationMenu) getMenu()).addOrUpdateTab(navigator);
    }

    @Override
    public void addTab(NavigatorApi.TabItem navigator, int action) {
        super.addTab(navigator, action);
        ensureBottomNavigation();
        ((NavigationMenu) getMenu()).addOrUpdateTab(navigator);
    }

    @Override
    public void setCheckedItem(int id) {
        super.setCheckedItem(id);
        // No ensureBottomNavigation call here, so the view must already be inflated.
        bottomNavigation.getPresenter().updateMenuView(false);
    }

    @Override
    public void setNavigationBarBackgroundVisible(boolean blurMode) {
        ensureBottomNavigation();
        if (bottomNavigation != null) {
            bottomNavigation.setBackgroundVisible(blurMode);
        }
    }

    @Override
    public void setNavigationBarVisible(boolean visible) {
        ensureBottomNavigation();
        if (bottomNavigation != null) {
            bottomNavigation.l(visible);
        }
    }

    @Override
    public void setTabs(int id, EntryFactory tabProvider) {
        // Stored for setUpNavigationBar. A zero id keeps the values but does not inflate the view.
        this.selectedTab = id;
        this.entryFactory = tabProvider;
        if (id != 0) {
            ensureBottomNavigation();
        }
    }

    @Override
    public void setNavigationBarLayoutStyle(int style) {
        // Picks the layout only if set before the first inflation; afterwards it only reaches
        // setLayoutStyle.
        this.layoutStyle = style;
        if (this.bottomNavigation != null) {
            this.bottomNavigation.setLayoutStyle(style);
        }
    }

    @Override
    public void showNavigationBar() {
        // Does nothing before inflation; passes whether the view is attached to a parent.
        if (bottomNavigation != null) {
            bottomNavigation.p(bottomNavigation.getParent() != null);
        }
    }

    @Override
    public void setNavigationBarLocked(boolean lock) {
        if (bottomNavigation != null) {
            bottomNavigation.m(lock, bottomNavigation.getParent() != null);
        }
    }

    /**
     * Inflates only once; later calls return at once, so only the style set by then picks the
     * layout.
     */
    public final void ensureBottomNavigation() {
        if (bottomNavigation == null) {
            int layout = miuix.navigator.R.layout.miuix_bottom_navigation;
            // Style 1 picks wide portrait and 3 wide landscape; any other value, 2 included, gets
            // the default layout.
            if (layoutStyle == 1) {
                layout = miuix.navigator.R.layout.miuix_bottom_navigation_wide_port;
            } else if (layoutStyle == 3) {
                layout = miuix.navigator.R.layout.miuix_bottom_navigation_wide_land;
            }
            // Inflated with no parent, so getParent() is null until something attaches the view.
            bottomNavigation = (BottomNavigationView) LayoutInflater.from(getContext()).inflate(layout, null);
            bottomNavigation.setOnItemSelectedListener(itemSelectedListener);
            // Blur support needs device blur and FeatureCache.isSupported() returning false.
            if (BlurUtils.isBackgroundBlurSupported() && !FeatureCache.isSupported()) {
                bottomNavigation.setSupportBlur(true);
                // A missing attribute resolves to 0, leaving blur off. For example 3 (0b11)
                // enables blur and 1 does not.
                int blurOptions = ThemeAttrs.resolveInteger(getContext(), R.attr.bgBlurOptions, 0);
                // bit 2 of the theme's blur options turns blur on
                if ((blurOptions & 2) != 0) {
                    bottomNavigation.setEnableBlur(true);
                } else {
                    bottomNavigation.setEnableBlur(false);
                }
            } else {
                bottomNavigation.setSupportBlur(false);
            }
        }
    }

    /**
     * Default handler. It returns true for any item with an intent, even when no tab matches its
     * id, and false otherwise.
     */
    public final boolean onBottomItemSelected(MenuItem item) {
        Intent intent = item.getIntent();
        if (intent != null) {
            final int tabId = intent.getIntExtra("miuix.miracle:bottomTabId", -1);
            final NavigatorApi.TabItem nav = findTab(tabId);
            if (nav != null) {
                navigate(nav.getTarget());
            }
            return true;
        }
        return false;
    }

}
