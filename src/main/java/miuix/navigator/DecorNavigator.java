/*
 * Decor navigator that wraps a RootNavigator parent and answers most queries with fixed values: it
 * never transitions, never navigates back and never splits. A one-shot listener adds
 * DecorNavigationFragment once the state reaches NLC or NC. Attached views become the layout's
 * switch view, and position flags are turned into a mode for the mode controller.
 */
package miuix.navigator;

import android.view.View;

import androidx.annotation.NonNull;

import annotations.DeviceTypeRegistry;

public class DecorNavigator extends NavigatorWrapper {
    public DecorNavigator(RootNavigator parent) {
        super(parent);
        addNavigatorListener(this);
        // The listener removes itself before the fragment transaction, so the fragment is added
        // once even if NLC or NC is reached again.
        addNavigatorListener(new OnStateChangeListener() {
            @Override
            public void onStateChanged(Navigator.NavigatorStateListener oldState, Navigator.NavigatorStateListener newState) {
                if (newState == Navigator.NavigatorStateListener.NLC || newState == Navigator.NavigatorStateListener.NC) {
                    DecorNavigator.this.removeNavigatorListener(this);
                    // The tag passed here matches getNavigationTag.
                    DecorNavigator.this.getFragmentManager().u().B(AppResources.IdRes.navigation_decor, DecorNavigationFragment.class, null, "miuix.navigation").p();
                }
            }
        });
    }

    @Override
    public String getNavigationTag() {
        return "miuix.navigation";
    }

    @Override
    public void onViewAttached(@NonNull View view, HoverTargets id) {
        getNavigationLayout().setNavigationSwitchView(view);
    }

    @Override
    public boolean isTransitioning() {
        return false;
    }

    @Override
    public boolean canNavigateBack(boolean mayHide) {
        return false;
    }

    @Override
    public boolean isSplitEnabled() {
        return false;
    }

    @Override
    public void setInterceptEnabled(boolean enabled) {

    }

    @Override
    public void setNavigationPosition(@DeviceTypeRegistry int position) {
        // Bit 4 marks a vertical position, and the low two bits choose the mode: 0 gives 2, 1
        // gives 3, 2 gives 4.
        boolean isVertical = (position & 4) != 0;
        int mode = 2;
        switch (position & 0x3) {
            case 0:
                break;
            case 1:
                mode = 3;
                break;
            case 2:
                mode = 4;
                break;
            default:
                // both low bits set: not a valid position, leave the mode unchanged
                return;
        }
        // Vertical positions never use mode 4. For example, position 6 (4 plus 2) first maps to
        // mode 4, then drops to 3, the same mode as position 5.
        if (mode == 4 && isVertical) {
            mode = 3;
        }
        getModeController().setMode(mode);
    }
}
