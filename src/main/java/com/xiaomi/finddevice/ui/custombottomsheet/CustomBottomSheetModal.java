/*
 * Shows a bottom-sheet modal over an activity. It inflates one layout, attaches it as a full-size
 * child of the window's decor view, and drives a CustomBottomSheetBehavior to expand and collapse
 * the sheet. show() attaches the view and expands the sheet. dismiss(), back presses, outside
 * taps, the accessibility dismiss action and behavior transitions to the hidden state all end in
 * removeModal(). removeModal() detaches the view, fires the dismiss listener, disables the back
 * callback and restores the accessibility state that show() saved. The hidden flag, the back
 * callback's enabled state and the saved accessibility map are shared by these paths. Most view
 * access needs inflateModal() to have run first, and several methods call it themselves.
 */
package com.xiaomi.finddevice.ui.custombottomsheet;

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
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.compat.EdgeToEdgeHelper;

import com.xiaomi.finddevice.FindDeviceResources;

import androidx.core.content.ContextCompat;

import app.drawing.Thresholds;

import app.proxy.Logger;

import miuix.navigator.bottomnavigation.BottomNavigationView;

import app.bluetooth.DimensionUtils;

/**
 * Holds the views and state of one modal. The back callback stays registered with the activity's
 * dispatcher until releaseListeners() removes it.
 */
public class CustomBottomSheetModal {
    public final Context context;
    public final ViewGroup decorView;
    /**
     * Found and wired in setupContent(), so it stays null until content is set, and
     * setTouchOutsideHidden() does nothing before then.
     */
    public View touchOutsideView;
    public BackListener backListener;
    public TouchOutsideListener touchOutsideListener;
    public DismissListener dismissListener;
    public DismissStartListener dismissStartListener;
    public ShowListener showListener;
    public ShowStartListener showStartListener;
    public ShowUpdateListener showUpdateListener;
    public View modalBackground;
    public FrameLayout modalView;
    public CoordinatorLayout coordinatorLayout;
    public BottomNavigationView bottomNavView;
    public ImageView dividingLine;
    public View maskBackground;
    public CustomBottomSheetView bottomSheetView;
    public CustomBottomSheetBehavior<FrameLayout> behavior;
    public CustomBottomSheetDragHandleView dragHandleView;
    /**
     * Pushed to the sheet both by setDragHandleEnabled() when the views exist and by every
     * setupContent() call, so a value set before inflation still takes effect.
     */
    public boolean dragHandleEnabled = true;
    public boolean cancelable = true;
    /**
     * Set by removeModal() and never cleared here, so every show() after the first dismiss asks
     * the sheet for layout and insets again.
     */
    public boolean needsRelayout = false;
    public boolean modalBackgroundEnabled = false;
    /**
     * Chooses the paths in show() and dismiss(): behavior animations when true, direct expansion
     * and immediate removal when false.
     */
    public boolean animated = true;
    /**
     * Starts true. It is cleared when a show begins and set again when a collapse or hide starts.
     * Outside taps and the state callback read it to tell whether the sheet is shown.
     */
    public boolean hidden = true;
    /**
     * Built on the first non-animated show and reused afterwards. The dismiss and hide ends remove
     * it from the sheet's queue, so a pending repost cannot expand a detached sheet.
     */
    public Runnable expandRunnable;
    public View navigationBarPlaceholder;
    /**
     * Last alpha written to the mask. Because it starts at 0, calling setMaskAlpha(0f) before any
     * other value is a no-op, and the mask keeps its layout alpha.
     */
    public float maskAlpha = 0f; // Default alpha value for mask
    /**
     * Maps the hashCode of each decor child to its importantForAccessibility value from before the
     * modal was shown. Two children with equal hashes would share one entry.
     */
    public final SparseIntArray accessibilityStates = new SparseIntArray();
    /**
     * Exists only when the activity is a ComponentActivity. It is created disabled, enabled when a
     * show starts, and disabled again in removeModal().
     */
    public OnBackPressedCallback backCallback;
    /**
     * Hides the sheet when the behavior reports STATE_HIDDEN while hidden is still false, which
     * means the state was reached without the transition listener's onStart having marked the
     * sheet hidden first.
     */
    public final CustomBottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new CustomBottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Callback when the bottom sheet is sliding
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Callback when the bottom sheet state changes
            if (newState == CustomBottomSheetBehavior.STATE_HIDDEN && !hidden) {
                animateHide();
            }
        }
    };

    /**
     * Defaults to showing the dimmed background, unlike the field initializer, which is false.
     */
    public CustomBottomSheetModal(Activity activity) {
        this(activity, true);
    }

    /**
     * Takes the context from the decor view so that inflation uses the window's themed context.
     * Throws IllegalStateException when the decor view cannot hold child views.
     */
    public CustomBottomSheetModal(Activity activity, boolean modalBackgroundEnabled) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView(); // Get the DecorView from the window

        if (!(decorView instanceof ViewGroup)) {
            throw new IllegalStateException("DecorView from activity is not ViewGroup!");
        }

        this.modalBackgroundEnabled = modalBackgroundEnabled;

        this.decorView = (ViewGroup) decorView;
        this.context = this.decorView.getContext();

        // Only a ComponentActivity offers an OnBackPressedDispatcher. With any other activity the
        // modal handles no back presses.
        if (activity instanceof ComponentActivity componentActivity) {
            backCallback = new OnBackPressedCallback(false) {
                @Override
                public void handleOnBackPressed() {
                    // When the modal view is GONE the press belongs to the activity. The callback
                    // disables itself while re-dispatching, because the dispatcher would otherwise
                    // call this same callback again and loop.
                    if (getModalView().getVisibility() == View.GONE) {
                        // Disable the callback temporarily
                        setEnabled(false);
                        // Dispatch the back event to the activity
                        componentActivity.getOnBackPressedDispatcher().onBackPressed();
                        // Re-enable the callback after the back event is dispatched
                        setEnabled(true);
                        return;
                    }
                    // A listener that returns true has consumed the press, and the modal stays
                    // open.
                    if (backListener != null && backListener.onBack()) {
                        return;
                    }
                    // A back press only dismisses when the modal is cancelable and the modal view
                    // is currently a child of the decor view.
                    if (cancelable && isModalAttached()) {
                        dismiss();
                    }
                }
            };
            // Registered without a lifecycle owner, so it stays in the dispatcher until
            // releaseListeners() removes it.
            componentActivity.getOnBackPressedDispatcher().addCallback(backCallback);
        }
    }

    /**
     * Returns true for every event, so touches on the sheet are consumed there and never reach the
     * touch_outside view or the views beneath.
     */
    public static boolean consumeTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Starts the behavior's expand animation. The background fades in only when animateExpand()
     * reports that an expansion actually started, so a refused expand leaves the background as it
     * was.
     */
    public final void animateShow() {
        boolean expandedNow = behavior.animateExpand(new CustomBottomSheetBehavior.AnimationListener() {
            @Override
            public void onUpdate(float height) {
                if (showUpdateListener != null) {
                    showUpdateListener.onShowUpdate(height);
                }
            }

            @Override
            public void onAnimationEnd() {
                if (showListener != null) {
                    showListener.onShow();
                }
                // announce focus on the drag handle view
                dragHandleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }

            @Override
            public void onAnimationStart() {
                // Cleared at the start rather than the end, so outside taps and back presses can
                // dismiss the sheet while it is still expanding.
                hidden = false;
                if (backCallback != null) {
                    backCallback.setEnabled(true);
                }
                if (showStartListener != null) {
                    showStartListener.onShowStart();
                }
            }
        });

        if (expandedNow && modalBackgroundEnabled) {
            CustomBottomSheetModal.ModalBackgroundAnimator.fadeIn(modalBackground);
        }
    }

    /**
     * Runs only once, because modalView is non-null afterwards, so later calls just return the
     * same view. The coordinator starts invisible, and only the direct-expand path in show() sets
     * it visible here.
     */
    public final FrameLayout inflateModal() {
        if (modalView == null) {
            modalView = (FrameLayout) View.inflate(context, FindDeviceResources.Layout.custom_bottom_sheet_modal_view, null);
            coordinatorLayout = modalView.findViewById(FindDeviceResources.Id.coordinator);
            coordinatorLayout.setVisibility(View.INVISIBLE); // Hide layout initially
            bottomSheetView = modalView.findViewById(FindDeviceResources.Id.bottom_sheet_view);
            dragHandleView = bottomSheetView.findViewById(FindDeviceResources.Id.drag_handle_view);
            modalBackground = modalView.findViewById(FindDeviceResources.Id.modal_background);
            maskBackground = modalView.findViewById(FindDeviceResources.Id.mask_background);
            dividingLine = modalView.findViewById(FindDeviceResources.Id.bottom_dividing_line);
            bottomNavView = modalView.findViewById(FindDeviceResources.Id.bottom_nav_view);
            navigationBarPlaceholder = modalView.findViewById(FindDeviceResources.Id.navigation_bar_placeholder_view);

            if (modalBackgroundEnabled) {
                modalBackground.setVisibility(View.VISIBLE);
            } else {
                modalBackground.setVisibility(View.GONE);
            }

            // Takes the behavior attached to the sheet view's layout params. The modal flag, the
            // state callback and non-hideable mode are set once here, together with the inflation.
            behavior = CustomBottomSheetBehavior.from(bottomSheetView);

            behavior.setModal(true);
            behavior.addBottomSheetCallback(bottomSheetCallback);
            behavior.setHideable(false);
            behavior.setStateTransitionListener(new CustomBottomSheetBehavior.StateTransitionListener() {
                @Override
                public void onEnd(int targetState) {
                    // STATE_HIDDEN is handled twice: onStart updates flags and listeners, and onEnd
                    // detaches the view through animateHide().
                    if (targetState == CustomBottomSheetBehavior.STATE_HIDDEN) {
                        animateHide();
                    }
                }

                @Override
                public void onStart(int targetState) {
                    if (targetState == CustomBottomSheetBehavior.STATE_HIDDEN) {
                        hidden = true;
                        if (dismissStartListener != null) {
                            dismissStartListener.onDismissStart();
                        }
                        if (modalBackgroundEnabled) {
                            ModalBackgroundAnimator.fadeOut(modalBackground);
                        }
                    }
                }
            });
        }
        return modalView;
    }

    @NonNull
    public CustomBottomSheetBehavior<FrameLayout> obtainBehavior() {
        // Inflates on demand, so callers get a non-null behavior even before any content is set.
        if (behavior == null) {
            inflateModal();
        }
        return behavior;
    }

    public ImageView getDividingLine() {
        return dividingLine;
    }

    public BottomNavigationView getBottomNavView() {
        return bottomNavView;
    }

    public CustomBottomSheetView getBottomSheetView() {
        return bottomSheetView;
    }

    /**
     * The title line of the sheet, under the drag handle.
     */
    public TextView getTitleView() {
        // Inflates first, so the title can be set before show().
        inflateModal();
        return bottomSheetView.findViewById(FindDeviceResources.Id.title);
    }

    public View getModalBackground() {
        return modalBackground;
    }

    public View getModalView() {
        return modalView;
    }

    public void hideNavigationPlaceholder() {
        if (navigationBarPlaceholder != null && navigationBarPlaceholder.getVisibility() != View.GONE) {
            navigationBarPlaceholder.setVisibility(View.GONE);
        }
    }

    public final void hideKeyboard(View view) {
        // Flag 0 hides the keyboard without extra conditions. Nothing happens when the system
        // service is unavailable.
        InputMethodManager imm = ContextCompat.getSystemService(context, InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Also inflates the views as a side effect, which is what lets show() add modalView without a
     * separate inflate call.
     */
    public final boolean isAttachedToDecor() {
        inflateModal();
        return modalView.getParent() == decorView;
    }

    public boolean isSheetHidden() {
        return hidden;
    }

    public final boolean isModalAttached() {
        return isAttachedToDecor();
    }

    /**
     * A listener returning true consumes the tap. Otherwise the modal dismisses only when it is
     * cancelable, attached and not already hidden, so a tap during a collapse does not start a
     * second dismiss.
     */
    public final void onTouchOutsideClick(View view) {
        if (touchOutsideListener != null && touchOutsideListener.onTouchOutside()) {
            return;
        }
        if (cancelable && isModalAttached() && !hidden) {
            dismiss();
        }
    }

    /**
     * The default of -1 marks a child that had no saved entry, for example a view added after the
     * modal was shown; such children keep their current setting. Saved values are the non-negative
     * importantForAccessibility constants. Clearing the map afterwards lets the next show save a
     * fresh set.
     */
    public final void restoreAccessibility() {
        if (decorView == null) {
            return;
        }
        for (int i = 0, count = decorView.getChildCount(); i < count; i++) {
            View view = decorView.getChildAt(i);
            int hash = view.hashCode();
            int oldState = accessibilityStates.get(hash, -1);
            if (oldState >= 0) {
                view.setImportantForAccessibility(oldState);
            }
        }
        accessibilityStates.clear();
    }

    /**
     * Removes the back callback from the dispatcher. After this call back presses never reach the
     * modal, even if it is shown again.
     */
    public void releaseListeners() {
        setBackListener(null);
        setTouchOutsideListener(null);
        setDismissListener(null);
        setDismissStartListener(null);
        setShowListener(null);
        setShowStartListener(null);
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
    }

    /**
     * show() calls this before adding modalView, so the modal itself is neither saved nor hidden.
     * For example, a sibling at IMPORTANT_FOR_ACCESSIBILITY_AUTO (0) is stored as 0 and set to
     * NO_HIDE_DESCENDANTS (4), and restoreAccessibility() later sets it back to 0.
     */
    public final void saveAccessibility() {
        if (decorView == null) {
            return;
        }
        for (int i = 0, count = decorView.getChildCount(); i < count; i++) {
            View view = decorView.getChildAt(i);
            int state = view.getImportantForAccessibility();
            int hash = view.hashCode();

            // save important state
            accessibilityStates.append(hash, state);

            // set invisible to accessibility
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    public void resetBottomSheet() {
        // Needs the views to be inflated already; this method does not inflate them itself.
        bottomSheetView.clearContainer();
    }

    public void setInterruptible(boolean interruptible) {
        obtainBehavior().setInterruptible(interruptible);
    }

    public void setCancelable(boolean cancel) {
        this.cancelable = cancel;
    }

    /**
     * Each of these setters maps onto setupContent(), using 0 for "no layout resource" and null
     * for "no view" or "default params".
     */
    public void setContentLayout(@LayoutRes int layoutResId) {
        setupContent(layoutResId, null, null, null);
    }

    public void setContentView(View view) {
        setupContent(0, view, null, null);
    }

    public void setContentViewWithParams(View view, ViewGroup.LayoutParams params) {
        setupContent(0, view, params, null);
    }

    /**
     * The viewport flag is passed through, but setupContent() does not read it.
     */
    public void setContentViewWithViewport(View view, Boolean enableFullViewportMode) {
        setupContent(0, view, null, enableFullViewportMode);
    }

    public void setDragHandleEnabled(boolean enabled) {
        this.dragHandleEnabled = enabled;
        if (bottomSheetView != null) {
            bottomSheetView.setDragHandleViewEnabled(enabled);
        }
    }

    /**
     * Needs the views to be inflated, because maskBackground is only found in inflateModal().
     * Repeated equal values are skipped, so they are neither logged nor reapplied.
     */
    public void setMaskAlpha(float maskAlpha) {
        if (maskAlpha == this.maskAlpha) {
            return;
        }

        Logger.log("setMaskAlpha: " + maskAlpha);
        this.maskAlpha = maskAlpha;
        maskBackground.setAlpha(maskAlpha);
    }

    public void setBackListener(@Nullable BackListener onBackListener) {
        backListener = onBackListener;
    }

    public void setDismissListener(@Nullable DismissListener onDismissListener) {
        dismissListener = onDismissListener;
    }

    public void setDismissStartListener(@Nullable CustomBottomSheetModal.DismissStartListener onDismissStartListener) {
        dismissStartListener = onDismissStartListener;
    }

    public void setShowListener(@Nullable ShowListener onShowListener) {
        showListener = onShowListener;
    }

    public void setShowStartListener(@Nullable ShowStartListener onShowStartListener) {
        showStartListener = onShowStartListener;
    }

    public void setShowUpdateListener(@Nullable ShowUpdateListener onShowUpdateListener) {
        this.showUpdateListener = onShowUpdateListener;
    }

    public void setTouchOutsideListener(@Nullable TouchOutsideListener onTouchOutsideListener) {
        touchOutsideListener = onTouchOutsideListener;
    }

    /**
     * True removes the outside view from layout, so taps beside the sheet no longer reach
     * onTouchOutsideClick().
     */
    public void setTouchOutsideHidden(boolean touchable) {
        if (touchOutsideView != null) {
            touchOutsideView.setVisibility(touchable ? View.GONE : View.VISIBLE);
        }
    }

    public void setAnimated(boolean withAnimation) {
        this.animated = withAnimation;
    }

    /**
     * If the modal is already attached, the sheet is only re-expanded when the behavior reports it
     * hidden, so a second show() on a visible sheet does nothing. Otherwise the accessibility
     * state is saved before the view is added, so the modal itself is not marked hidden.
     */
    public void show() {
        if (isAttachedToDecor()) {
            if (obtainBehavior().isHidden()) {
                animateShow();
            }
            return;
        }
        saveAccessibility();
        decorView.addView(modalView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // re-attached after a dismiss: request layout and insets again
        if (needsRelayout) {
            bottomSheetView.requestLayout();
            bottomSheetView.requestApplyInsets();
        }

        // Posting delays the expansion until after the next layout pass, and the return means
        // expandRunnable serves only the non-animated path.
        if (animated) { // when animation is enabled
            // post so the bottom sheet is laid out before the animation starts
            bottomSheetView.post(this::animateShow);
            return;
        } else {
            // Without an animation there is no onAnimationStart, so the flag and the back callback
            // are switched here right away.
            hidden = false;
            if (backCallback != null) {
                backCallback.setEnabled(true);
            }
        }

        if (expandRunnable == null) {
            expandRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wait until the expanded offset is known
                    if (behavior.getExpandedOffset() != 0) {
                        // Show the modal
                        behavior.animateExpandDirectly(new CustomBottomSheetBehavior.AnimationListener() {
                            @Override
                            public void onUpdate(float height) {
                                if (showUpdateListener != null) {
                                    showUpdateListener.onShowUpdate(height);
                                }
                            }

                            @Override
                            public void onAnimationEnd() {
                                // The coordinator was made invisible at inflation. On this path it
                                // becomes visible only once the direct expansion ends.
                                coordinatorLayout.setVisibility(View.VISIBLE);
                                if (showListener != null) {
                                    showListener.onShow();
                                }
                                // Remove the callback to prevent further updates
                                bottomSheetView.removeCallbacks(expandRunnable);
                            }

                            @Override
                            public void onAnimationStart() {
                                // Sets the background alpha in one step instead of fading it,
                                // using the same night-mode-dependent level as
                                // ModalBackgroundAnimator.
                                if (modalBackgroundEnabled) {
                                    float translucentAlpha = EdgeToEdgeHelper.isNightMode(coordinatorLayout.getContext()) ?
                                            Thresholds.highAlpha : Thresholds.lowAlpha;
                                    modalBackground.setAlpha(translucentAlpha);
                                }

                                if (showStartListener != null) {
                                    showStartListener.onShowStart();
                                }
                            }
                        }, true);
                    } else {
                        // The expanded offset is not known yet, post the runnable again
                        bottomSheetView.post(this);
                    }
                }
            };
        }
        bottomSheetView.post(expandRunnable);
    }

    /**
     * Shows the placeholder as a fixed 47 dp bar filled with the overlay colour. The int cast
     * drops any fractional pixel from the conversion.
     */
    public void adjustNavigationPlaceholder(){
        if(navigationBarPlaceholder != null) {
            int naviBarHeight = (int) DimensionUtils.dpToPx(context, 47f);
            int placeholderColor = context.getColor(FindDeviceResources.Color2.custom_bottom_sheet_model_view_system_navi_overlay_color);
            navigationBarPlaceholder.setVisibility(View.VISIBLE);
            // The placeholder's parent must give it FrameLayout params, or this cast throws
            // ClassCastException.
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) navigationBarPlaceholder.getLayoutParams();
            frameLayoutParams.height = naviBarHeight;
            navigationBarPlaceholder.setLayoutParams(frameLayoutParams);
            navigationBarPlaceholder.setBackgroundColor(placeholderColor);
        }
    }

    /**
     * Can be called repeatedly, and each call replaces the sheet's content. The outside-tap
     * listener, the accessibility delegate and the touch consumer are installed again each time.
     * Returns the root modal view, which is not the content view.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final View setupContent(int layoutResId, @Nullable View view, @Nullable ViewGroup.LayoutParams params, Boolean enableFullViewportMode) {
        inflateModal();
        CoordinatorLayout coordinator = modalView.findViewById(FindDeviceResources.Id.coordinator);

        ViewCompat.setAccessibilityPaneTitle(modalView, context.getString(miuix.bottomsheet.R.string.miuix_popup_window_default_title));

        //inflate contentView from resId
        if (layoutResId != 0 && view == null) {
            view = LayoutInflater.from(context).inflate(layoutResId, coordinator, false);
        }

        bottomSheetView.setDragHandleViewEnabled(dragHandleEnabled);

        // Cleared before adding, so the container holds only the newest content view.
        bottomSheetView.clearContainer();

        if (params == null) {
            bottomSheetView.addToSheetContainer(view);
        } else {
            bottomSheetView.addToSheetContainer(view, params);
        }


        touchOutsideView = coordinator.findViewById(FindDeviceResources.Id.touch_outside);
        touchOutsideView.setOnClickListener(this::onTouchOutsideClick);

        // Reads cancelable each time the node is built or the action runs, so setCancelable()
        // takes effect without rebuilding the delegate.
        ViewCompat.setAccessibilityDelegate(bottomSheetView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (cancelable) {
                    info.addAction(AccessibilityNodeInfo.ACTION_DISMISS);
                    info.setDismissable(true);
                } else {
                    info.setDismissable(false);
                }
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == AccessibilityNodeInfo.ACTION_DISMISS && cancelable) {
                    dismiss();
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });

        bottomSheetView.setOnTouchListener(CustomBottomSheetModal::consumeTouch);

        return modalView;
    }

    /**
     * Returns early when the modal was never inflated. The animated path removes the view only
     * after the collapse ends, and the removal is posted to the decor view so it runs after the
     * animation callback returns.
     */
    public void dismiss() {
        if (modalView == null) {
            return;
        }

        hideKeyboard(modalView);

        if (animated) {
            boolean collapsedNow = behavior.animateCollapse(new CustomBottomSheetBehavior.AnimationListener() {
                @Override
                public void onUpdate(float translationValue) {
                    // no-op
                }

                public final void finishRemoval() {
                    removeModal();
                }

                @Override
                public void onAnimationEnd() {
                    // Cancels a queued direct expansion so that it cannot expand the sheet after
                    // removal.
                    if (expandRunnable != null) {
                        bottomSheetView.removeCallbacks(expandRunnable);
                    }
                    decorView.post(this::finishRemoval);
                }

                @Override
                public void onAnimationStart() {
                    hidden = true;
                    if (dismissStartListener != null) {
                        dismissStartListener.onDismissStart();
                    }
                }
            });

            // The background fades only when the behavior reports that a collapse actually
            // started.
            if (collapsedNow && modalBackgroundEnabled) {
                ModalBackgroundAnimator.fadeOut((modalBackground));
            }
        } else {
            // Removes the view at once, and dismissStartListener is not called on this path.
            removeModal();
        }
    }

    /**
     * Reached when the behavior transitions to STATE_HIDDEN. It completes the hide and then
     * detaches the view the same way the animated dismiss does.
     */
    public final void animateHide() {
        if (modalView == null) {
            return;
        }

        behavior.finishHide(new CustomBottomSheetBehavior.AnimationListener() {
            @Override
            public void onUpdate(float translationValue) {
                // Collapsing animation, no-op
            }

            private void finishRemoval() {
                removeModal();
            }

            @Override
            public void onAnimationEnd() {
                if (expandRunnable != null) {
                    bottomSheetView.removeCallbacks(expandRunnable);
                }
                decorView.post(this::finishRemoval);
            }

            @Override
            public void onAnimationStart() {
                hidden = true;
            }
        }, true);
    }

    public final void removeModal() {
        // Detaching first means the restore loop below no longer visits modalView, which has no
        // saved entry anyway.
        decorView.removeView(modalView);
        needsRelayout = true;

        // callback
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        if (backCallback != null) {
            // Disabled once the modal is gone, so later back presses go straight to the activity's
            // other handlers.
            backCallback.setEnabled(false);
        }

        // restore accessibility
        restoreAccessibility();
    }

    public interface BackListener {
        /**
         * Pass in a lambda to avoid the modal dismiss after the event consumed
         *
         * @return true: event consumed and modal will NOT dismiss after that
         */
        boolean onBack();
    }

    public interface ShowListener {
        void onShow();
    }

    public interface ShowStartListener {
        void onShowStart();
    }

    /**
     * Receives the value the behavior passes to onUpdate, which the show callbacks name height.
     */
    public interface ShowUpdateListener {
        void onShowUpdate(float progress);
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface DismissStartListener {
        void onDismissStart();
    }

    /**
     * Returning true consumes the outside tap, and the modal then stays open.
     */
    public interface TouchOutsideListener {
        boolean onTouchOutside();
    }

    /**
     * Both fades use highAlpha in night mode and lowAlpha otherwise, with a DecelerateInterpolator
     * of factor 1.5. Fading out takes 250 ms and fading in takes 300 ms.
     */
    public static class ModalBackgroundAnimator {
        // hide background
        public static void fadeOut(final View modalBackground) {
            float highValue = EdgeToEdgeHelper.isNightMode(modalBackground.getContext()) ?
                    Thresholds.highAlpha : Thresholds.lowAlpha;
            // Starts from the mode's full level rather than the view's current alpha, so a
            // background that is only partly faded in first jumps to that level.
            ObjectAnimator animator = ObjectAnimator.ofFloat(modalBackground, "alpha", highValue, 0f);
            animator.setInterpolator(new DecelerateInterpolator(1.5f));
            animator.setDuration(250);
            animator.start();
        }

        // show background
        public static void fadeIn(final View modalBackground) {
            float highValue = EdgeToEdgeHelper.isNightMode(modalBackground.getContext()) ?
                    Thresholds.highAlpha : Thresholds.lowAlpha;
            // Starts from 0, so a background that is already visible first drops to transparent
            // and then fades back in.
            ObjectAnimator animator = ObjectAnimator.ofFloat(modalBackground, "alpha", 0f, highValue);
            animator.setInterpolator(new DecelerateInterpolator(1.5f));
            animator.setDuration(300);
            animator.start();
        }
    }

}
