// Stand-in for the miuix UI library's helper for the open transition of the secondary content pane,
// named SecondaryContentTransition here. The stand-in navigators have no pane layout to animate, so
// the transition itself is not played.
package miuix.navigator;

import androidx.fragment.app.Fragment;

public final class SecondaryContentTransition {

    private SecondaryContentTransition() {
    }

    /**
     * Plays the open transition of the secondary content pane of the given root navigator. The
     * stand-in has no pane layout, so there is nothing to animate.
     */
    public static void playOpenTransition(SinglePaneNavigator rootNavigator) {
    }

    /**
     * Whether the secondary content pane is already showing a page, so a new page replaces it
     * without the open animation.
     */
    public static boolean isSecondaryContentShown(NavigatorApi navigator) {
        Fragment shown = navigator.findNavigator("miuix.secondaryContent").getFragmentManager().findFragmentByTag("miuix.secondaryContent");
        return shown != null && shown.isVisible();
    }
}
