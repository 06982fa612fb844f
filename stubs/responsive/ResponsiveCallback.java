// Stand-in for the responsive layout library's callback (responsive.ResponsiveCallback, outside code
// the tree lacks): told of the layout spec the window size gives.
package responsive;

import android.content.res.Configuration;

import spec.LayoutSpec;

public interface ResponsiveCallback<T> {
    void onResponsiveLayout(Configuration config, LayoutSpec layout, boolean swDp);
}
