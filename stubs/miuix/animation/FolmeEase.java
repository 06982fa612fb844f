// Stand-in for the miuix UI library class miuix.animation.FolmeEase, built on the android.view.animation
// interpolators: each call gives an EaseStyle of the given duration.
package miuix.animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import miuix.animation.utils.EaseManager;

public class FolmeEase {

    public static EaseManager.EaseStyle linear(long duration) {
        return new EaseManager.EaseStyle(duration, new LinearInterpolator());
    }

    public static EaseManager.EaseStyle quadOut(long duration) {
        return new EaseManager.EaseStyle(duration, new DecelerateInterpolator());
    }

    public static EaseManager.EaseStyle sineOut(long duration) {
        return new EaseManager.EaseStyle(duration, new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return (float) Math.sin(input * Math.PI / 2);
            }
        });
    }
}
