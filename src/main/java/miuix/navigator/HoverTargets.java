/*
 * Keeps an insertion-ordered list of views with no duplicates, and drives their hover animation
 * and horizontal offset as a group. enableHover registers hover handling on each view and sets the
 * flag. applyTranslationX records the offset in a view tag and re-registers hover with the
 * floated-wrapped effect while the flag is set. It then clears the flag, so the next enableHover
 * registers all views again.
 */
package miuix.navigator;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import miuix.animation.Folme;
import miuix.animation.IHoverStyle;

import miuix.solbevex.resources.SolbevexResIds;

public class HoverTargets {
    public List<View> views = new ArrayList<>();
    public boolean hoverEnabled = false;

    public void addHoverView(View view) {
        if (view == null) {
            return;
        }

        // Skipping null and repeated views means enableHover handles each view at most once per
        // pass.
        if (views.contains(view)) {
            return;
        }

        views.add(view);
    }

    public void removeHoverView(View view) {
        if (view == null) {
            return;
        }

        if (views.contains(view)) {
            views.remove(view);
        }
    }

    public void enableHover() {
        if (!hoverEnabled) {
            for (View view : views) {
                Folme.useAt(view).hover().handleHoverOf(view);
            }
            hoverEnabled = true;
        }
    }

    public void translateViews(float translationX) {
        for (View view : views) {
            view.setTranslationX(translationX);
        }
    }

    public void applyTranslationX(float translationX) {
        for (View view : views) {
            // The "up" container is skipped
            if (view.getId() == R.id.up && view instanceof ViewGroup) {
            } else {
                view.setTag(SolbevexResIds.TagResIds.miuix_animation_tag_hover_set_translation_x, translationX);
                if (hoverEnabled) {
                    Folme.useAt(view).hover().setEffect(IHoverStyle.HoverEffect.FLOATED_WRAPPED).handleHoverOf(view);
                }
            }
        }
        hoverEnabled = false;
    }
}
