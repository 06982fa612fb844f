// Stand-in for the miuix UI library helper miuix.appcompat.app.BuildRegionProvider, which a
// navigator activity applies to itself when created, resumed and when its configuration changes.
// The stand-in activities have nothing to adjust, so apply leaves the activity as it is.
package miuix.appcompat.app;

import android.app.Activity;

public final class BuildRegionProvider {

    private BuildRegionProvider() {
    }

    public static void apply(Activity activity) {
    }
}
