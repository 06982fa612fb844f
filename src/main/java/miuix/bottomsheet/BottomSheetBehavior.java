package miuix.bottomsheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetBehavior;

/**
 * The behavior of a modal bottom sheet: the tree's sheet behavior (sliding, dragging, states),
 * driven through the calls of ModalBottomSheetHelper. Sliding in expands the sheet, dismissing
 * slides it out, hiding ends a hide the sheet started itself.
 */
public class BottomSheetBehavior<V extends View> extends CustomBottomSheetBehavior<V> {

    /** Told when a slide starts and ends. */
    public interface AnimationCallback {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /** Told when the sheet starts settling to a state and when it has settled there. */
    public interface StateCallback {
        void onStart(int state);

        void onStateChanged(int state);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public static <V extends View> BottomSheetBehavior<V> from(@NonNull V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) params;
        if (!(lp.getBehavior() instanceof BottomSheetBehavior)) {
            lp.setBehavior(new BottomSheetBehavior<V>());
        }
        return (BottomSheetBehavior<V>) lp.getBehavior();
    }

    public void setStateCallback(final StateCallback callback) {
        setStateTransitionListener(callback == null ? null : new StateTransitionListener() {
            @Override
            public void onStart(int targetState) {
                callback.onStart(targetState);
            }

            @Override
            public void onEnd(int targetState) {
                callback.onStateChanged(targetState);
            }
        });
    }

    /** Puts the sheet at its state at once; the callback hears of it when notify is true. */
    public void expand(AnimationCallback callback, boolean notify) {
        animateExpandDirectly(listener(callback), notify);
    }

    /** Slides the hidden sheet in; false when it is already shown or sliding. */
    public boolean animateExpand(AnimationCallback callback) {
        return animateExpand(listener(callback));
    }

    /** Slides the shown sheet out; false when it is hidden already. */
    public boolean animateDismiss(AnimationCallback callback) {
        return animateCollapse(listener(callback));
    }

    /** Ends a hide: the sheet leaves, sliding unless animate is false. */
    public void animateHide(AnimationCallback callback, boolean animate) {
        finishHide(listener(callback), animate);
    }

    private static AnimationListener listener(final AnimationCallback callback) {
        if (callback == null) {
            return null;
        }
        return new AnimationListener() {
            @Override
            public void onUpdate(float translation) {
            }

            @Override
            public void onAnimationEnd() {
                callback.onAnimationEnd();
            }

            @Override
            public void onAnimationStart() {
                callback.onAnimationStart();
            }
        };
    }
}
