/*
 * Narrows ResponsiveCallback by giving onResponsiveLayout an empty default body, so implementers
 * need not override it.
 */
package app.navigation;

import android.content.res.Configuration;

import responsive.ResponsiveCallback;

import spec.LayoutSpec;

public interface ResponsiveLayoutListener<T> extends ResponsiveCallback<T> {

    @Override
    default void onResponsiveLayout(Configuration config, LayoutSpec layout, boolean swDp) {
    }
}
