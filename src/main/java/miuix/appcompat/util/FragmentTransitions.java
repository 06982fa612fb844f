/*
 * Turns one of four fragment transition animation resource ids into a FragmentTransitionAnimator
 * built for the given fragment. The first flag is true for the two open ids and the second flag is
 * true for the two enter ids, so each id maps to one of the four flag pairs.
 */
package miuix.appcompat.util;

import android.animation.Animator;

import androidx.fragment.app.Fragment;

import appcompat.R;

import transition.FragmentTransitionAnimator;

/**
 * Fragment transition animations.
 */
public class FragmentTransitions {

    public static Animator createTransitionAnimator(Fragment fragment, int id) {
        if (id == R.anim.miuix_appcompat_fragment_transition_activity_open_enter) {
            return new FragmentTransitionAnimator(fragment, true, true);
        } else if (id == R.anim.miuix_appcompat_fragment_transition_activity_open_exit) {
            return new FragmentTransitionAnimator(fragment, true, false);
        } else if (id == R.anim.miuix_appcompat_fragment_transition_activity_close_enter) {
            return new FragmentTransitionAnimator(fragment, false, true);
        } else if (id == R.anim.miuix_appcompat_fragment_transition_activity_close_exit) {
            return new FragmentTransitionAnimator(fragment, false, false);
        }
        // Any other id, including 0, gives null, so callers must fall back to their own animation
        // handling.
        return null;
    }
}
