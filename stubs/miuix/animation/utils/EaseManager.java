// Stand-in for the miuix UI library class miuix.animation.utils.EaseManager, built on
// android.animation.TimeInterpolator: an ease is a duration and an interpolator.
package miuix.animation.utils;

import android.animation.TimeInterpolator;

public class EaseManager {

    public static class EaseStyle {
        public final long duration;
        public final TimeInterpolator interpolator;

        public EaseStyle(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
        }
    }
}
