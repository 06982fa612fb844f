// Small working replacement for the UI library's fragment transition animator
// (transition.FragmentTransitionAnimator, outside code): slides the fragment's view sideways like an
// activity transition. Opening: the entering page comes in from the end edge while the leaving page
// moves a quarter of the width the other way; closing plays the reverse.
package transition;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.Fragment;

public class FragmentTransitionAnimator extends ValueAnimator {
    private static final long DURATION = 300;

    public FragmentTransitionAnimator(final Fragment fragment, final boolean open, final boolean enter) {
        setFloatValues(0f, 1f);
        setDuration(DURATION);
        setInterpolator(new DecelerateInterpolator(1.5f));
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                View view = fragment.getView();
                if (view == null) {
                    return;
                }
                float t = (float) animation.getAnimatedValue();
                int width = view.getWidth();
                float from;
                float to;
                if (open) {
                    from = enter ? width : 0f;
                    to = enter ? 0f : -width / 4f;
                } else {
                    from = enter ? -width / 4f : 0f;
                    to = enter ? 0f : width;
                }
                view.setTranslationX(from + (to - from) * t);
            }
        });
    }
}
