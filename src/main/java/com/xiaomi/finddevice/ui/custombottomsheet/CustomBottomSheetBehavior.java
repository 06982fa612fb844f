package com.xiaomi.finddevice.ui.custombottomsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.customview.widget.ViewDragHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out and moves the sheet of a CustomBottomSheetModal in its CoordinatorLayout. The sheet
 * rests in one of the states expanded (3), half expanded (6) or collapsed (4), given by the top
 * offset of each state, or is hidden (5) below the parent. It can be dragged between them, is
 * moved by setState, and slides in and out through the animate* methods, which tell an
 * AnimationListener how far it has come.
 */
public class CustomBottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int STATE_HALF_EXPANDED = 6;

    private static final float HALF_EXPANDED_RATIO = 0.5f;
    private static final int PEEK_HEIGHT_MIN_DP = 64;
    private static final int TOP_GAP_DP = 24;
    private static final long ANIMATION_DURATION = 300L;

    /** Told of every state change and of each move of the sheet. */
    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        public abstract void onSlide(@NonNull View bottomSheet, float slideOffset);
    }

    /** Told when the sheet starts and ends settling to a state. */
    public interface StateTransitionListener {
        void onStart(int targetState);

        void onEnd(int targetState);
    }

    /** Told of a slide in or out: its start, each new translation from the resting place, its end. */
    public interface AnimationListener {
        void onUpdate(float translation);

        void onAnimationEnd();

        void onAnimationStart();
    }

    private final List<BottomSheetCallback> callbacks = new ArrayList<>();
    private StateTransitionListener stateTransitionListener;
    private WeakReference<V> viewRef;
    private ViewDragHelper dragHelper;
    private ValueAnimator animator;

    private int state = STATE_COLLAPSED;
    /** The resting state the sheet slides in to. */
    private int shownState = STATE_COLLAPSED;
    private boolean hiddenNow = true;
    private boolean hideable;
    private boolean skipCollapsed;
    private boolean fitToContents;
    private boolean draggable = true;
    private boolean modal;
    private boolean interruptible = true;

    private int parentHeight;
    private int parentWidth;
    private int childHeight;
    private int expandedOffset;
    private int halfExpandedOffset;
    private int collapsedOffset;
    /** A slide-in asked for before the sheet's first layout; that layout starts it. */
    private boolean expandPending;
    private AnimationListener pendingExpandListener;

    /**
     * The behavior of a sheet in a CoordinatorLayout; a sheet without one gets one.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static <V extends View> CustomBottomSheetBehavior<V> from(@NonNull V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) params;
        if (!(lp.getBehavior() instanceof CustomBottomSheetBehavior)) {
            lp.setBehavior(new CustomBottomSheetBehavior<V>());
        }
        return (CustomBottomSheetBehavior<V>) lp.getBehavior();
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        viewRef = new WeakReference<>(child);
        if (dragHelper == null) {
            dragHelper = ViewDragHelper.create(parent, dragCallback);
        }
        parentHeight = parent.getHeight();
        parentWidth = parent.getWidth();
        childHeight = child.getHeight();
        computeOffsets(parent);
        if (animator == null && state != STATE_DRAGGING && state != STATE_SETTLING) {
            int top = hiddenNow ? parentHeight : getTopOffsetForState(state);
            ViewCompat.offsetTopAndBottom(child, top - child.getTop());
        }
        if (expandPending) {
            expandPending = false;
            AnimationListener listener = pendingExpandListener;
            pendingExpandListener = null;
            ViewCompat.postOnAnimation(child, () -> animateExpand(listener));
        }
        return true;
    }

    private void computeOffsets(View parent) {
        float density = parent.getResources().getDisplayMetrics().density;
        int topGap = (int) (TOP_GAP_DP * density);
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(parent);
        if (insets != null) {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            if (bars.top > 0) {
                topGap = bars.top;
            }
        }
        expandedOffset = fitToContents ? Math.max(topGap, parentHeight - childHeight) : topGap;
        halfExpandedOffset = Math.max(expandedOffset, (int) (parentHeight * (1 - HALF_EXPANDED_RATIO)));
        int peekHeight = Math.max((int) (PEEK_HEIGHT_MIN_DP * density), parentHeight - parentWidth * 9 / 16);
        collapsedOffset = Math.max(halfExpandedOffset, parentHeight - Math.min(peekHeight, childHeight));
    }

    public int getTopOffsetForState(int targetState) {
        switch (targetState) {
            case STATE_EXPANDED:
                return expandedOffset;
            case STATE_HALF_EXPANDED:
                return halfExpandedOffset;
            case STATE_COLLAPSED:
                return collapsedOffset;
            default:
                return parentHeight;
        }
    }

    public int getExpandedOffset() {
        return expandedOffset;
    }

    public int getState() {
        return state;
    }

    public boolean isHidden() {
        return hiddenNow;
    }

    /** The sheet always slides up from the bottom; no side layout is built. */
    public boolean isHorizontalMode() {
        return false;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        this.skipCollapsed = skipCollapsed;
    }

    public void setFitToContents(boolean fitToContents) {
        this.fitToContents = fitToContents;
        V view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.requestLayout();
        }
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setDragHandleEnabled(boolean dragHandleEnabled) {
        V view = viewRef == null ? null : viewRef.get();
        if (view instanceof CustomBottomSheetView) {
            ((CustomBottomSheetView) view).setDragHandleViewEnabled(dragHandleEnabled);
        }
    }

    /** Whether a touch may stop the sheet while it settles. */
    public void setInterruptible(boolean interruptible) {
        this.interruptible = interruptible;
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void clearBottomSheetCallbacks() {
        callbacks.clear();
    }

    public void setStateTransitionListener(StateTransitionListener listener) {
        this.stateTransitionListener = listener;
    }

    /**
     * Moves a shown sheet to the state; a sheet not yet shown or laid out takes it as the state
     * it slides in to.
     */
    public void setState(int newState) {
        if (newState == STATE_DRAGGING || newState == STATE_SETTLING) {
            return;
        }
        if (skipCollapsed && newState == STATE_COLLAPSED) {
            newState = STATE_EXPANDED;
        }
        V view = viewRef == null ? null : viewRef.get();
        if (newState != STATE_HIDDEN) {
            shownState = newState;
        }
        if (view == null || hiddenNow || parentHeight == 0) {
            state = newState;
            return;
        }
        settleTo(view, newState);
    }

    private void settleTo(V view, int targetState) {
        if (stateTransitionListener != null) {
            stateTransitionListener.onStart(targetState);
        }
        setStateInternal(STATE_SETTLING);
        slide(view, view.getTop(), getTopOffsetForState(targetState), null, () -> {
            setStateInternal(targetState);
            if (stateTransitionListener != null) {
                stateTransitionListener.onEnd(targetState);
            }
        });
    }

    /**
     * Slides the hidden sheet up to its state. Returns false when it is already shown or sliding.
     */
    public boolean animateExpand(AnimationListener listener) {
        V view = viewRef == null ? null : viewRef.get();
        if (!hiddenNow || animator != null) {
            return false;
        }
        if (view == null) {
            // Not laid out yet: the sheet slides in after its first layout.
            expandPending = true;
            pendingExpandListener = listener;
            return true;
        }
        hiddenNow = false;
        // The modal keeps the sheet's parent INVISIBLE until the sheet has its place; the slide
        // starts below the parent, so the parent shows from here.
        ((View) view.getParent()).setVisibility(View.VISIBLE);
        int target = getTopOffsetForState(shownState);
        if (listener != null) {
            listener.onAnimationStart();
        }
        setStateInternal(STATE_SETTLING);
        slide(view, parentHeight, target, listener, () -> {
            setStateInternal(shownState);
            if (listener != null) {
                listener.onAnimationEnd();
            }
        });
        return true;
    }

    /**
     * Puts the sheet at its state at once, as if an expand had run.
     */
    public void animateExpandDirectly(AnimationListener listener, boolean notify) {
        V view = viewRef == null ? null : viewRef.get();
        hiddenNow = false;
        cancelAnimation();
        if (listener != null && notify) {
            listener.onAnimationStart();
        }
        if (view != null) {
            ViewCompat.offsetTopAndBottom(view, getTopOffsetForState(shownState) - view.getTop());
        }
        setStateInternal(shownState);
        if (listener != null && notify) {
            listener.onUpdate(0f);
            listener.onAnimationEnd();
        }
    }

    /**
     * Slides the shown sheet down out of the parent. Returns false when it is hidden already.
     */
    public boolean animateCollapse(AnimationListener listener) {
        V view = viewRef == null ? null : viewRef.get();
        if (view == null || hiddenNow) {
            if (listener != null) {
                listener.onAnimationStart();
                listener.onAnimationEnd();
            }
            return false;
        }
        hiddenNow = true;
        cancelAnimation();
        if (listener != null) {
            listener.onAnimationStart();
        }
        slide(view, view.getTop(), parentHeight, listener, () -> {
            state = STATE_HIDDEN;
            if (listener != null) {
                listener.onAnimationEnd();
            }
        });
        return true;
    }

    /**
     * Ends a hide: the sheet leaves the parent, sliding unless animate is false.
     */
    public void finishHide(AnimationListener listener, boolean animate) {
        V view = viewRef == null ? null : viewRef.get();
        hiddenNow = true;
        cancelAnimation();
        if (listener != null) {
            listener.onAnimationStart();
        }
        Runnable end = () -> {
            state = STATE_HIDDEN;
            if (listener != null) {
                listener.onAnimationEnd();
            }
        };
        if (view == null || !animate) {
            if (view != null) {
                ViewCompat.offsetTopAndBottom(view, parentHeight - view.getTop());
            }
            end.run();
            return;
        }
        slide(view, view.getTop(), parentHeight, listener, end);
    }

    private void slide(V view, int fromTop, int toTop, AnimationListener listener, Runnable end) {
        cancelAnimation();
        ViewCompat.offsetTopAndBottom(view, fromTop - view.getTop());
        ValueAnimator slide = ValueAnimator.ofInt(fromTop, toTop);
        slide.setDuration(ANIMATION_DURATION);
        slide.setInterpolator(new DecelerateInterpolator());
        slide.addUpdateListener(animation -> {
            int top = (int) animation.getAnimatedValue();
            ViewCompat.offsetTopAndBottom(view, top - view.getTop());
            dispatchSlide(view);
            if (listener != null) {
                listener.onUpdate(top - toTop);
            }
        });
        slide.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == animation) {
                    animator = null;
                }
                if (!cancelled) {
                    end.run();
                }
            }
        });
        animator = slide;
        slide.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private void setStateInternal(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        V view = viewRef == null ? null : viewRef.get();
        if (view == null) {
            return;
        }
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onStateChanged(view, newState);
        }
    }

    private void dispatchSlide(View view) {
        if (callbacks.isEmpty()) {
            return;
        }
        int top = view.getTop();
        float offset;
        if (top > collapsedOffset || collapsedOffset == expandedOffset) {
            offset = parentHeight == collapsedOffset ? -1f : (float) (collapsedOffset - top) / (parentHeight - collapsedOffset);
        } else {
            offset = (float) (collapsedOffset - top) / (collapsedOffset - expandedOffset);
        }
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onSlide(view, offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (!draggable || hiddenNow || dragHelper == null) {
            return false;
        }
        if (animator != null) {
            if (!interruptible) {
                return false;
            }
            cancelAnimation();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && !parent.isPointInChildBounds(child, (int) event.getX(), (int) event.getY())) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        if (!draggable || hiddenNow || dragHelper == null) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return state == STATE_DRAGGING || modal;
    }

    private final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return draggable && viewRef != null && viewRef.get() == child;
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            dispatchSlide(changedView);
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            int max = hideable ? parentHeight : (skipCollapsed ? halfExpandedOffset : collapsedOffset);
            return Math.max(expandedOffset, Math.min(top, max));
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return hideable ? parentHeight : collapsedOffset;
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int top = releasedChild.getTop();
            int[] candidates = skipCollapsed
                    ? new int[] {STATE_EXPANDED, STATE_HALF_EXPANDED, STATE_HIDDEN}
                    : new int[] {STATE_EXPANDED, STATE_HALF_EXPANDED, STATE_COLLAPSED, STATE_HIDDEN};
            // A fling goes one state further in its direction; otherwise the nearest state wins.
            int projected = top + (int) (yvel * 0.1f);
            int target = STATE_EXPANDED;
            int best = Integer.MAX_VALUE;
            for (int candidate : candidates) {
                if (candidate == STATE_HIDDEN && !hideable) {
                    continue;
                }
                int distance = Math.abs(getTopOffsetForState(candidate) - projected);
                if (distance < best) {
                    best = distance;
                    target = candidate;
                }
            }
            final int targetState = target;
            if (targetState != STATE_HIDDEN) {
                shownState = targetState;
            }
            if (stateTransitionListener != null) {
                stateTransitionListener.onStart(targetState);
            }
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), getTopOffsetForState(targetState))) {
                setStateInternal(STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            } else {
                finishSettle(targetState);
            }
        }
    };

    private void finishSettle(int targetState) {
        if (targetState == STATE_HIDDEN) {
            hiddenNow = true;
        }
        setStateInternal(targetState);
        if (stateTransitionListener != null) {
            stateTransitionListener.onEnd(targetState);
        }
    }

    private class SettleRunnable implements Runnable {
        private final View view;
        private final int targetState;

        SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            if (dragHelper != null && dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                finishSettle(targetState);
            }
        }
    }
}
