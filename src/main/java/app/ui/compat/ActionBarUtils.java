/*
 * Climbs from a view through its parents to the nearest action bar overlay layout, and attaches a
 * scroll listener to the layout that an activity holds under the overlay layout id.
 */
package app.ui.compat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import miuix.appcompat.internal.app.widget.ActionBarMovableLayout;
import miuix.appcompat.internal.app.widget.ActionBarOverlayLayout;

import res.R;

public class ActionBarUtils {

    @Nullable
    public static ViewGroup findActionBarOverlayLayout(View view) {
        // Checks the starting view itself first, and returns null once a parent is not a View.
        while (view != null && !(view instanceof ActionBarOverlayLayout)) {
            if (view.getParent() instanceof View) {
                view = (View) view.getParent();
            } else {
                view = null;
            }
        }
        return (ViewGroup) view;
    }

    public static void setActionBarScrollListener(Activity activity, miuix.appcompat.app.AbstractActionBar.OnScrollListener listener) {
        ActionBarMovableLayout layout = activity.findViewById(R.id.action_bar_overlay_layout);
        layout.setOnScrollListener(listener);
    }

}
