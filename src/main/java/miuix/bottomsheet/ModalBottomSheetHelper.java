/*
 * Shows a modal bottom sheet over an activity by inflating one container layout, adding it to the
 * window's decor view, and removing it again on dismissal. A caller first sets content with
 * showLayout, showView or showViewWithParams, then calls show(), which attaches the container,
 * hides the other decor children from accessibility, and expands the sheet either through
 * animateShow or through a posted runnable that waits for layout. Back press, touch outside,
 * accessibility dismiss and the behavior reaching state 5 all lead to removeFromDecor, which
 * notifies the dismiss listener, disables the back callback and restores accessibility importance.
 * The shared hiding flag is false only while shown and blocks a second dismissal once a hide has
 * started.
 */
package miuix.bottomsheet;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import blur.ScreenUtils;
import blur.SpringConfigs;
import blur.ViewEffects;

import app.drawing.Thresholds;

import app.ui.compat.EdgeToEdgeHelper;

import miuix.view.ThemeAware;

public class ModalBottomSheetHelper implements ThemeAware {

    /**
     * Created in ensureInflated, so it is null until the first show, getBehavior or isAttached
     * call.
     */
    public BottomSheetBehavior<FrameLayout> sheetBehavior;
    public BottomSheetView sheetView;
    public BottomSheetDragHandleView dragHandleView;
    public FrameLayout container;
    public BackInterceptor backInterceptor;

    public boolean dragHandleEnabled = true;
    /**
     * Gates back press, touch-outside and accessibility dismissal; it reaches setHideable only
     * once, when the container is first inflated.
     */
    public boolean cancelable = true;
    /**
     * Set true by removeFromDecor; show() reads it to request a fresh layout and insets when the
     * same container is attached again.
     */
    public boolean dismissed = false;
    public boolean dimmed = false;
    public boolean animated = true;
    /**
     * Starts true, so touch-outside dismissal is ignored until a show path sets it false.
     */
    public boolean hiding = true;

    public TouchOutsideInterceptor touchOutsideInterceptor;
    public OnBackPressedCallback backCallback;
    /**
     * Despite its name, this runnable expands the sheet in the non-animated show path; it is built
     * once and reused, and every removal path cancels it.
     */
    public Runnable dismissRunnable;

    public View modalBackground;
    public final Context context;
    public final ViewGroup decorView;

    public DismissListener dismissListener;
    public DismissStartListener dismissStartListener;
    public ShowEndListener showEndListener;
    public ShowStartListener showStartListener;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Maps each decor child's hashCode to its accessibility importance from before the sheet was
     * attached.
     */
    public final SparseIntArray savedImportance = new SparseIntArray();
    public final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // 5 is the hidden state
            if (newState == 5 && !hiding) {
                // Runs the removal path when the sheet reaches the hidden state by other means,
                // such as a drag, while no hide is already running.
                hideSheetAnimated();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };
    /**
     * A value above 0 means themed; it is pushed to the sheet view on inflation and on each
     * change.
     */
    public int themeType;

    public ModalBottomSheetHelper(Activity activity) {
        this(activity, true);
    }

    public ModalBottomSheetHelper(Activity activity, boolean dimmed) {
        final View decor = activity.getWindow().getDecorView();
        if (decor instanceof ViewGroup) {
            this.dimmed = dimmed;
            this.decorView = (ViewGroup) decor;
            this.context = this.decorView.getContext();
            if (activity instanceof ComponentActivity) {
                ComponentActivity componentActivity = (ComponentActivity) activity;
                // Created disabled so back presses go to other handlers until a show enables it;
                // removeFromDecor disables it again.
                this.backCallback = new OnBackPressedCallback(false) {
                    @Override
                    public void handleOnBackPressed() {
                        // An interceptor that returns true consumes the back press and the sheet
                        // stays open.
                        if (backInterceptor != null && backInterceptor.intercept()) {
                            return;
                        }
                        // Like touch-outside, a back press only dismisses while cancelable.
                        if (cancelable && ModalBottomSheetHelper.this.isShowingInternal()) {
                            dismiss();
                        }
                    }
                };
                componentActivity.getOnBackPressedDispatcher().addCallback(this.backCallback);
            }
            return;
        }
        // Reached only when the decor view is not a ViewGroup, because the container must be added
        // to it as a child.
        throw new IllegalStateException("DecorView from activity is not ViewGroup!");
    }

    @SuppressLint("ClickableViewAccessibility")
    private View showContent(@LayoutRes int layoutId, @Nullable View customView, @Nullable ViewGroup.LayoutParams params) {
        // Inflation must come first because container and sheetView are read on the next lines.
        ensureInflated();

        final CoordinatorLayout contentView = container.findViewById(R.id.coordinator);
        ViewCompat.setAccessibilityPaneTitle(container, context.getString(R.string.miuix_popup_window_default_title));
        View contentChildView = customView;
        // A custom view takes priority over a layout id; with id 0 and a null view the content
        // passed on is null.
        if (layoutId != 0 && customView == null) {
            // The coordinator is passed only to build matching layout params; the view is not
            // attached to it here.
            contentChildView = LayoutInflater.from(context).inflate(layoutId, contentView, false);
        }
        sheetView.setDragHandleViewEnabled(dragHandleEnabled);
        // The sheet is reset before new content is set, so a reused helper starts from a clean
        // sheet on each show.
        sheetView.reset();
        if (params == null) {
            sheetView.setContentView(contentChildView);
        } else {
            sheetView.setContentView(contentChildView, params);
        }
        // A click on the area around the sheet goes through onTouchOutside, which applies the
        // interceptor and cancelable rules.
        contentView.findViewById(R.id.touch_outside)
                .setOnClickListener(view -> onTouchOutside(view));
        ViewCompat.setAccessibilityDelegate(this.sheetView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Dismissable state is read from cancelable each time the node is built, so later
                // setCancelable calls take effect here.
                if (cancelable) {
                    info.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS && cancelable) {
                    ModalBottomSheetHelper.this.dismiss();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
        // Returning true consumes every touch on the sheet, so it is not passed on to views
        // beneath it, such as the touch_outside view.
        sheetView.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));
        return container;
    }

    /**
     * Runs its body only once per helper; later calls return the same container.
     */
    private FrameLayout ensureInflated() {
        if (this.container == null) {
            this.container = (FrameLayout) View.inflate(this.context, R.layout.miuix_bottom_sheet_modal_view, null);
            this.coordinatorLayout = container.findViewById(R.id.coordinator);
            // Kept invisible until the non-animated expand finishes; that callback is the only
            // place in this class that makes it visible.
            coordinatorLayout.setVisibility(View.INVISIBLE);
            this.sheetView = container.findViewById(R.id.bottom_sheet_view);
            // The theme is applied before the material is read, so the blur tint comes from the
            // themed material.
            if (isThemed()) {
                this.sheetView.setThemeType(themeType);
            }
            if (this.sheetView.isMaterialEnabled() && this.sheetView.getCurrentMaterial() != null) {
                SpringConfigs.Material material = this.sheetView.getCurrentMaterial().getConfig();
                if (material != null) {
                    ViewEffects.setBlurLevel(this.container, 2);
                    ViewEffects.setBlurTint(this.container, ScreenUtils.resolveColor(decorView.getContext(), material.tint));
                }
            }
            this.dragHandleView = this.sheetView.findViewById(R.id.drag_handle_view);
            this.modalBackground = this.container.findViewById(R.id.modal_background);
            if (this.dimmed) {
                this.modalBackground.setVisibility(View.VISIBLE);
            } else {
                this.modalBackground.setVisibility(View.GONE);
            }
            sheetBehavior = BottomSheetBehavior.from(sheetView);
            sheetBehavior.setFitToContents(true);
            sheetBehavior.addBottomSheetCallback(sheetCallback);
            // Hideable is copied from cancelable only at inflation, so a later setCancelable does
            // not change it.
            sheetBehavior.setHideable(cancelable);
            // When a hide toward state 5 starts, this marks hiding, notifies the dismiss-start
            // listener and fades out the scrim; when state 5 is reached, it runs the removal path.
            sheetBehavior.setStateCallback(new BottomSheetBehavior.StateCallback() {
                @Override
                public void onStart(int state) {
                    if (state == 5) {
                        hiding = true;
                        if (dismissStartListener != null) {
                            dismissStartListener.onDismissStart();
                        }
                        if (dimmed) {
                            FadeAnimations.fadeOut(modalBackground);
                        }
                    }
                }

                @Override
                public void onStateChanged(int state) {
                    if (state == 5) {
                        hideSheetAnimated();
                    }
                }
            });
        }
        return this.container;
    }

    @NonNull
    public BottomSheetBehavior<FrameLayout> getBehavior() {
        // Inflates lazily so callers can configure the behavior before any show.
        if (sheetBehavior == null) {
            ensureInflated();
        }
        return sheetBehavior;
    }

    public BottomSheetView getSheetView() {
        return sheetView;
    }

    public View getContainer() {
        return this.container;
    }

    public void setDraggable(boolean draggable) {
        getBehavior().setDraggable(draggable);
    }

    /**
     * Only the flag changes; the behavior's hideable setting keeps the value it was given at
     * inflation.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void showLayout(@LayoutRes int layoutId) {
        showContent(layoutId, null, null);
    }

    public void showView(View view) {
        showContent(0, view, null);
    }

    public void showViewWithParams(View view, ViewGroup.LayoutParams params) {
        showContent(0, view, params);
    }

    /**
     * Applied at once if the sheet exists; otherwise showContent applies the stored value.
     */
    public void setDragHandleEnabled(boolean dragHandleEnabled) {
        this.dragHandleEnabled = dragHandleEnabled;
        if (this.sheetView != null) {
            this.sheetView.setDragHandleViewEnabled(dragHandleEnabled);
        }
    }

    public void setBackInterceptor(@Nullable BackInterceptor backInterceptor) {
        this.backInterceptor = backInterceptor;
    }

    public void setDismissListener(@Nullable DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setDismissStartListener(@Nullable DismissStartListener dismissStartListener) {
        this.dismissStartListener = dismissStartListener;
    }

    public void setShowEndListener(@Nullable ShowEndListener ShowEndListener) {
        this.showEndListener = ShowEndListener;
    }

    public void setShowStartListener(@Nullable ShowStartListener ShowStartListener) {
        this.showStartListener = ShowStartListener;
    }

    public void setTouchOutsideInterceptor(@Nullable TouchOutsideInterceptor interceptor) {
        this.touchOutsideInterceptor = interceptor;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void show() {
        // isAttached also inflates the container, so the addView call below never receives null.
        if (!isAttached()) {
            // Saved before the container is added, so only the views already under the decor are
            // hidden from accessibility and the sheet stays readable.
            saveImportance();
            // The two -1 values are MATCH_PARENT, so the container fills the decor view.
            this.decorView.addView(this.container, -1, -1);
            if (this.dismissed) {
                this.sheetView.requestLayout();
                this.sheetView.requestApplyInsets();
            }
            if (this.animated) {
                // Posted so the expand animation starts after the newly attached sheet has been
                // measured.
                this.sheetView.post(this::animateShow);
            } else {
                // The non-animated path clears hiding and enables back handling at once, instead
                // of in an animation-start callback.
                this.hiding = false;
                if (this.backCallback != null) {
                    this.backCallback.setEnabled(true);
                }
                if (this.dismissRunnable == null) {
                    this.dismissRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Retry until the expanded offset has been laid out
                            if (sheetBehavior.getExpandedOffset() == 0) {
                                sheetView.post(this);
                            } else {
                                sheetBehavior.expand(new BottomSheetBehavior.AnimationCallback() {
                                    @Override
                                    public void onAnimationEnd() {
                                        coordinatorLayout.setVisibility(View.VISIBLE);
                                        if (showEndListener != null && isShowingInternal()) {
                                            showEndListener.onShowEnd();
                                        }
                                        // Drops any repost of this runnable that may still be
                                        // queued.
                                        sheetView.removeCallbacks(dismissRunnable);
                                    }

                                    @Override
                                    public void onAnimationStart() {
                                        if (dimmed) {
                                            // The scrim is set straight to its final alpha, the
                                            // high value in night mode and the low value
                                            // otherwise, with no fade.
                                            float alpha = EdgeToEdgeHelper.isNightMode(coordinatorLayout.getContext())
                                                    ? Thresholds.highAlpha : Thresholds.lowAlpha;
                                            modalBackground.setAlpha(alpha);
                                        }
                                        if (showStartListener != null) {
                                            showStartListener.onShowStart();
                                        }
                                    }
                                }, true);
                            }
                        }
                    };
                }
                this.sheetView.post(this.dismissRunnable);
            }
        } else if (getBehavior().isHidden()) {
            animateShow();
        }
    }

    /**
     * Counts only attachment, so a sheet that is still animating out still reports showing until
     * it is removed.
     */
    private boolean isShowingInternal() {
        return isAttached();
    }

    @Override
    public boolean isThemed() {
        return themeType > 0;
    }

    @Override
    public int getThemeType() {
        return themeType;
    }

    @Override
    public void setThemeType(int themeType) {
        // The new value is forwarded only when it differs; before inflation it is stored and
        // applied when the sheet is created.
        if (this.themeType != themeType) {
            this.themeType = themeType;
            if (sheetView != null) {
                sheetView.setThemeType(themeType);
            }
        }
    }

    /**
     * Does nothing before the sheet has been inflated.
     */
    public void setBlurEnabled(boolean enabled) {
        if (sheetView != null) {
            sheetView.setEnableBlur(enabled);
            sheetView.applyBlur(enabled);
            if (container != null ) {
                setViewBlur(container, enabled);
            }
        }
    }

    public void setViewBlur(@NonNull View view, boolean enabled) {
        if (enabled) {
            if (sheetView.getCurrentMaterial() != null) {
                SpringConfigs.Material material = sheetView.getCurrentMaterial().getConfig();
                if (material != null) {
                    // A dimmed sheet uses blur level 1 and an undimmed one level 2, and the tint
                    // comes from the current material.
                    ViewEffects.setBlurLevel(view, dimmed ? 1 : 2);
                    ViewEffects.setBlurTint(view, ScreenUtils.resolveColor(view.getContext(), material.tint));
                }
            }
        } else {
            ViewEffects.clearBlur(view);
        }
    }

    /**
     * Does nothing if the container was never inflated.
     */
    public void dismiss() {
        if (this.container != null) {
            hideKeyboard(this.container);
            if (this.animated) {
                // The scrim fades out only when animateDismiss reports that it started and the
                // sheet is dimmed.
                if (this.sheetBehavior.animateDismiss(new BottomSheetBehavior.AnimationCallback() {

                    @Override
                    public void onAnimationStart() {
                        hiding = true;
                        if (dismissStartListener != null) {
                            dismissStartListener.onDismissStart();
                        }
                    }

                    @Override
                    public void onAnimationEnd() {
                        if (dismissRunnable != null) {
                            sheetView.removeCallbacks(dismissRunnable);
                        }
                        // Removal is posted to the decor view so the container is not removed from
                        // inside its own animation callback.
                        decorView.post(this::run);
                    }

                    private void run() {
                        removeFromDecor();
                    }
                }) && this.dimmed) {
                    FadeAnimations.fadeOut(this.modalBackground);
                }
            } else {
                // Without animation, the container is removed at once, with no dismiss-start
                // notification.
                removeFromDecor();
            }
        }
    }

    public final void onTouchOutside(View view) {

        // An interceptor returning true consumes the tap and the sheet stays.
        if (touchOutsideInterceptor != null && touchOutsideInterceptor.intercept()) {
            return;
        }
        // The hiding check stops a second tap from starting another dismissal while one is already
        // running.
        if (this.cancelable && isShowingInternal() && !this.hiding) {
            this.dismiss();
        }
    }

    /**
     * Shared end point of every dismissal path; importance is restored last, after the container
     * is gone, so only the original decor children are walked.
     */
    public final void removeFromDecor() {
        this.decorView.removeView(this.container);
        this.dismissed = true;
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
        if (this.backCallback != null) {
            this.backCallback.setEnabled(false);
        }
        restoreImportance();
    }

    public final void animateShow() {
        // hiding is cleared and back handling enabled only in onAnimationStart, so they stay
        // unchanged if the expand never starts.
        if (this.sheetBehavior.animateExpand(new BottomSheetBehavior.AnimationCallback() {

            @Override
            public void onAnimationStart() {
                hiding = false;
                if (backCallback != null) {
                    backCallback.setEnabled(true);
                }
                if (showStartListener != null) {
                    showStartListener.onShowStart();
                }
            }

            @Override
            public void onAnimationEnd() {
                if (showEndListener != null && isShowingInternal()) {
                    showEndListener.onShowEnd();
                }
            }
        }) && this.dimmed) {
            FadeAnimations.fadeIn(this.modalBackground);
        }
    }

    /**
     * Used when the behavior reports the hidden state; unlike dismiss, it does not hide the
     * keyboard or notify the dismiss-start listener.
     */
    public final void hideSheetAnimated() {
        if (this.container != null) {
            this.sheetBehavior.animateHide(new BottomSheetBehavior.AnimationCallback() {

                @Override
                public void onAnimationStart() {
                    hiding = true;
                }

                @Override
                public void onAnimationEnd() {
                    if (dismissRunnable != null) {
                        sheetView.removeCallbacks(dismissRunnable);
                    }
                    decorView.post(this::run);
                }

                private void run() {
                    removeFromDecor();
                }
            }, true);
        }
    }

    public final void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = ContextCompat.getSystemService(this.context, InputMethodManager.class);
        if (inputMethodManager != null) {
            // Uses the given view's window token with no flags; a view not attached to a window
            // has a null token.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Has the side effect of inflating the container on first use.
     */
    public final boolean isAttached() {
        ensureInflated();

        return this.container.getParent() == this.decorView;
    }

    public static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Marks each current decor child as not important for accessibility, including its
     * descendants, so screen readers focus on the sheet.
     */
    public final void saveImportance() {
        ViewGroup root = this.decorView;
        if (root == null) {
            return;
        }
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = root.getChildAt(i);
            // Children are keyed by hashCode, so restoreImportance matches only views that are
            // still the same objects.
            int id = child.hashCode();
            int importance = child.getImportantForAccessibility();

            savedImportance.append(id, importance);
            child.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    public final void restoreImportance() {
        ViewGroup root = this.decorView;
        if (root == null) {
            return;
        }
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = root.getChildAt(i);
            int id = child.hashCode();
            // -1 marks a child with no saved entry, such as one added after the save, and that
            // child is left unchanged.
            int importance = savedImportance.get(id, -1);
            if (importance >= 0) {
                child.setImportantForAccessibility(importance);
            }
        }
        // Cleared so the next show records a fresh snapshot.
        savedImportance.clear();
    }

    /**
     * Detaches all listeners and removes the back callback from the dispatcher; it does not
     * dismiss a sheet that is showing.
     */
    public void release() {
        this.setBackInterceptor(null);
        this.setTouchOutsideInterceptor(null);
        this.setDismissListener(null);
        this.setDismissStartListener(null);
        this.setShowEndListener(null);
        this.setShowStartListener(null);
        if (this.backCallback != null) {
            this.backCallback.remove();
            this.backCallback = null;
        }
    }

    public interface BackInterceptor {
        boolean intercept();
    }

    public interface TouchOutsideInterceptor {
        boolean intercept();
    }


    public interface ShowStartListener {
        void onShowStart();
    }

    public interface DismissStartListener {
        void onDismissStart();
    }

    public interface ShowEndListener {
        void onShowEnd();
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Animates the scrim alpha between 0 and a peak that depends on night mode; fade-in runs for
     * 300 ms and fade-out for 250 ms.
     */
    public static class FadeAnimations {
        public static void fadeOut(View view) {
            // Fade-out always starts from the peak value, not from the view's current alpha.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha",
                    EdgeToEdgeHelper.isNightMode(view.getContext()) ? Thresholds.highAlpha : Thresholds.lowAlpha, 0f);
            alphaAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
            alphaAnimator.setDuration(250);
            alphaAnimator.start();
        }

        public static void fadeIn(View view) {
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha",
                     0f, EdgeToEdgeHelper.isNightMode(view.getContext()) ? Thresholds.highAlpha : Thresholds.lowAlpha);
            alphaAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
            alphaAnimator.setDuration(300);
            alphaAnimator.start();
        }
    }
}
