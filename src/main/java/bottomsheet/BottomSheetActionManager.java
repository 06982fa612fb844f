/*
 * Manages a stack of sheet configurations and the one bottom sheet modal shown for them, swapping
 * sheets when the shown configuration changes. A swap builds a new modal through createBottomSheet
 * and wires its callbacks through attachSheetListeners after detachSheetListeners has cut the old
 * one loose. It ends in replaceBottomSheet or showSheetEnd, which dismiss the old modal and make
 * the new one current. The switching, interrupted and animating flags are shared across these
 * steps and reported to the visibility listener at the start and end of each swap and on every
 * state change. Back presses, top offset changes and drag handle offsets are forwarded to
 * registered listeners, and helper methods slide or fade the current sheet.
 */
package bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.annotation.NonNull;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetBehavior;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetModal;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import app.proxy.Logger;

import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;
import miuix.navigator.bottomnavigation.BottomNavigationView;
import miuix.navigator.navigation.NavigationBarView;

import util.ScreenUtils;

public class BottomSheetActionManager {

  public static final String TAG = "BottomSheetActionBaseManager";

  /**
   * Configurations pushed by callers; the top entry is the one onBackPressed and
   * setSheetVisibility act on, and peek or pop on an empty stack throws EmptyStackException.
   */
  public final Stack<BottomSheetConfig> viewModalStack = new Stack<>();
  public TagBackListener backListener;
  public VisibilityListener visibilityListener;
  public StateListener stateListener;
  /**
   * The modal now on screen; null before the first setContentView or showBottomSheet and after
   * clearCurrentSheet.
   */
  public CustomBottomSheetModal currentBottomSheet;
  /**
   * True from the start of a swap until its end callback makes the new modal current.
   */
  public boolean switching = false;
  /**
   * Set when the sheet reports a state other than 3, 6 or 4, and cleared when it settles in one of
   * them.
   */
  public boolean interrupted = false;
  /**
   * Applied to each newly created modal, so sheets built after setSheetVisibility follow the last
   * value.
   */
  public int visibility = View.VISIBLE;
  /**
   * Keeps fadeOutCurrentSheet from starting again on every translation update; resetAlpha clears
   * it for each new modal.
   */
  public boolean fading = false;

  public boolean animating = false;
  public boolean isAnimating() {
    return this.animating;
  }

  /**
   * Swaps to newViewModal by showing the new modal at once beneath the old one and animating the
   * old one away. The new modal becomes current only when the old one's dismiss listener calls
   * replaceBottomSheet. Does nothing when no modal is current.
   */
  public void dismissWithAnimation(
      Activity activity, BottomSheetConfig newViewModal, View bottomMask) {
    // cancel listener
    Logger.info(TAG, "dismissBottomSheetWithAnimation - DO WORK");
    if (currentBottomSheet == null) {
      Logger.warn(TAG, "dismissBottomSheetWithAnimation, mCurrentShowedBottomSheet is null");
      return;
    }
    // The old modal's callbacks are cut first so that its dismiss animation does not write states
    // into its config or drive the mask and listeners.
    detachSheetListeners(currentBottomSheet);

    switching = true;

    if (visibilityListener != null) {
      visibilityListener.onVisibilityChanged(true, interrupted, animating);
    }
    final CustomBottomSheetModal modal = createBottomSheet(activity, newViewModal, bottomMask);
    currentBottomSheet.setDismissStartListener(
        () -> {
        });
    currentBottomSheet.setDismissListener(() -> replaceBottomSheet(modal));
    attachSheetListeners(activity, modal, newViewModal, bottomMask);

    // In horizontal mode the new modal reopens at the state last stored on its config; otherwise
    // it opens at its initial state.
    if (modal.obtainBehavior().isHorizontalMode()) {
      modal.obtainBehavior().setState(newViewModal.getState());
    } else {
      modal.obtainBehavior().setState(newViewModal.getInitialState());
    }
    modal.setAnimated(false);
    modal.show();
    // Raising the old modal keeps its dismiss animation visible over the new one, which is already
    // in place without animation.
    currentBottomSheet.getModalView().bringToFront();
    currentBottomSheet.setAnimated(true);
    currentBottomSheet.dismiss();
    currentBottomSheet.setMaskAlpha(0f);
  }

  // replace old sheet with new one
  public final void replaceBottomSheet(CustomBottomSheetModal newSheet) {
    // dismiss old sheet
    dismissSheet(currentBottomSheet);

    // dismissSheet ran on the old modal while currentBottomSheet still held it, dismissing it
    // again without animation and releasing its listeners; only then is the new one stored.
    currentBottomSheet = newSheet;
    switching = false;
    if (visibilityListener != null) {
      visibilityListener.onVisibilityChanged(false, interrupted, animating);
    }
  }

  public interface OffsetListener {
    void onOffsetChanged(int containerOffset, int dividingLineOffset);
  }

  // receives the tag of the top view modal when back is pressed
  public interface TagBackListener {
    void onBackTag(String viewModalTag);
  }

  // View interface, get called when back button pressed
  public interface BackInterceptor {
    boolean shouldInterceptBack();
  }

  /**
   * Returns true on every path, so a back press that reaches the sheet is always reported as
   * consumed. The stack must not be empty, since peek throws otherwise. A top view implementing
   * BackInterceptor gets the first chance, and the tag listener is called only when that view
   * declines.
   */
  public final boolean onBackPressed() {
    final BottomSheetConfig topViewModal = viewModalStack.peek();

    boolean backPressHandled = false;
    // intercept back pressed in topView
    View topView = topViewModal.getView();
    if (topView instanceof BackInterceptor) {
      Logger.info(TAG, "topView already implement OnBackListenerForView");
      backPressHandled = ((BackInterceptor) topView).shouldInterceptBack();
    }
    if (backPressHandled) {
      Logger.info(TAG, "topView intercept onBack");
      return true;
    }

    // otherwise the listener decides by the tag of the top view modal
    if (backListener != null) {
      backListener.onBackTag(topViewModal.getTag());
    }

    return true;
  }

  public final List<OffsetListener> offsetListeners = new ArrayList<>();

  /**
   * Forwards drag handle and tab host offsets to every registered listener in registration order.
   */
  public final void notifyOffsetChanged(int dragHandleOffset, int tabHostOffset) {
    if (!offsetListeners.isEmpty()) {
      for (OffsetListener listener : offsetListeners) {
        listener.onOffsetChanged(dragHandleOffset, tabHostOffset);
      }
    }
  }

  /**
   * A listener equal to one already present is ignored, so a listener added twice is still called
   * once per change.
   */
  public void addOffsetListener(OffsetListener listener) {
    if (!offsetListeners.contains(listener)) {
      offsetListeners.add(listener);
    }
  }

  public void clearOffsetListeners() {
    offsetListeners.clear();
  }

  public void clearBackListener() {
    backListener = null;
  }

  public void setBackListener(TagBackListener backListener) {
    this.backListener = backListener;
  }

  public void clearVisibilityListener() {
    visibilityListener = null;
  }

  public void setVisibilityListener(VisibilityListener visibilityListener) {
    this.visibilityListener = visibilityListener;
  }

  public void clearStateListener() {
    this.stateListener = null;
  }

  public void setStateListener(StateListener stateListener) {
    this.stateListener = stateListener;
  }

  /**
   * Drops all four kinds of listener; the stack, the current modal and the flags stay as they are.
   */
  public void reset() {
    this.clearBackListener();
    this.clearStateListener();
    this.clearOffsetListeners();
    this.clearVisibilityListener();
  }

  /**
   * Removes the back listener, the top offset listener, the offset listeners and the behavior
   * callbacks, so a modal being replaced stops feeding this manager. Null is logged and ignored.
   */
  public final void detachSheetListeners(CustomBottomSheetModal bottomSheet) {
    if (null == bottomSheet) {
      Logger.info(TAG, "cancelBottomSheetListener, bottomSheet is null");
      return;
    }
    bottomSheet.setBackListener(null);
    // Offset callback
    bottomSheet.getBottomSheetView().setOnTopAndBottomOffsetChangedListener(null);
    bottomSheet.getBottomSheetView().clearOffsetListeners();
    bottomSheet.obtainBehavior().clearBottomSheetCallbacks();
  }

  /**
   * Wires a modal to this manager and to viewModal. Back presses go to onBackPressed, and top
   * offset changes drive the slide callback, mask alpha and shadow. Drag handle offsets go to
   * notifyOffsetChanged, and states 3, 6 and 4 are written back to viewModal.
   */
  public final void attachSheetListeners(
      final Context context,
      final CustomBottomSheetModal bottomSheet,
      final BottomSheetConfig viewModal,
      View bottomMask) {
    if (null == bottomSheet) {
      Logger.info(TAG, "setBottomSheetListener, bottomSheet is null");
      return;
    }
    // intercept onBackPressed
    bottomSheet.setBackListener(this::onBackPressed);
    // Read once here; the mask alpha is only driven on narrow screens.
    final boolean isWideScreen = CustomBottomSheetAdapter.isWideScreen(context);
    BottomSheetConfig.OnStateCollapsingListener onStateCollapsingListener =
        viewModal.getOnStateCollapsingListener();
    bottomSheet
        .getBottomSheetView()
        .setOnTopAndBottomOffsetChangedListener(
            new CustomBottomSheetView.OnTopOffsetChangedListener() {
              // The three state offsets use -1 as not yet known. They are read from the behavior
              // on the first callback and then reused for the life of this listener.
              private int expandedOffset = -1;
              private int halfOffset = -1;
              private int collapsedOffset = -1;

              @Override
              public void onTopChanged(int top) {
                if (stateListener != null) {
                  stateListener.onStateChanged(top);
                }
                // states: 3 expanded, 6 half expanded, 4 collapsed
                if (expandedOffset == -1) {
                  expandedOffset = bottomSheet.obtainBehavior().getTopOffsetForState(3);
                }
                if (halfOffset == -1) {
                  halfOffset = bottomSheet.obtainBehavior().getTopOffsetForState(6);
                }
                if (collapsedOffset == -1) {
                  collapsedOffset = bottomSheet.obtainBehavior().getTopOffsetForState(4);
                }

                // Slide is 1 at or above the half expanded offset, 0 at or below the collapsed
                // offset and linear between them. With halfOffset 600, collapsedOffset 1000 and
                // top 800 it is 1 - 200 / 400 = 0.5.
                if (onStateCollapsingListener != null && ! bottomSheet.isSheetHidden()) {
                  if (top <= halfOffset) {
                    onStateCollapsingListener.onSlide(1);
                  } else if (top >= collapsedOffset) {
                    onStateCollapsingListener.onSlide(0);
                  } else {
                    onStateCollapsingListener.onSlide(1 - (top - halfOffset) * 1.0F / (collapsedOffset - halfOffset));
                  }
                }
                if (! isWideScreen && ! bottomSheet.isSheetHidden()) {
                  // Alpha rises from 0 at the half expanded offset to 1 at the expanded offset.
                  // With halfOffset 600, expandedOffset 200 and top 400 it is 200 / 400 = 0.5, and
                  // a top of 700 gives a negative value that is clamped to 0.
                  float alpha = ((float) (halfOffset - top)) / (halfOffset - expandedOffset);
                  if (alpha < 0) {
                    alpha = 0f;
                  } else if (alpha > 1) {
                    alpha = 1f;
                  }
                  bottomSheet.setMaskAlpha(alpha);
                }

                // Called on every offset change, whether the sheet is hidden or not and on any
                // screen width.
                CustomBottomSheetAdapter.applyShadowLayout(context, bottomSheet, bottomMask, top);
              }
            });

    // Offset callback
    bottomSheet.getBottomSheetView().addOffsetListener(
        (dragHandleOffset, tabHostOffset) -> notifyOffsetChanged(dragHandleOffset, tabHostOffset));

    bottomSheet
        .obtainBehavior()
        .addBottomSheetCallback(
            new CustomBottomSheetBehavior.BottomSheetCallback() {
              @Override
              public void onStateChanged(@NonNull View bottomSheetView, int newState) {
                Logger.info(TAG, "bottomSheet onStateChanged : " + newState);
                // only expanded, half expanded and collapsed are stored on the view modal
                if (3 != newState && 6 != newState && 4 != newState) {
                  // Any state outside these three marks the sheet as interrupted and leaves the
                  // state stored on viewModal unchanged.
                  interrupted = true;
                } else {
                  viewModal.setState(newState);
                  interrupted = false;
                }
                if (visibilityListener != null) {
                  // Reports the current switching flag, so listeners can tell a state change
                  // during a swap from one on a settled sheet.
                  visibilityListener.onVisibilityChanged(switching, interrupted, animating);
                }
              }

              @Override
              public void onSlide(@NonNull View bottomSheetView, float slideOffset) {
              }
            });
  }

  /**
   * Builds, wires and shows a modal without animation only when none is current. Otherwise it
   * reuses the current modal, resets it and swaps in the config's view, then syncs the navigation
   * selection.
   */
  public void setContentView(
      Activity activity, BottomSheetConfig viewModal, View bottomMask) {
    Logger.info(TAG, "setContentView - view tag : " + viewModal.getTag());

    if (currentBottomSheet == null) {
      currentBottomSheet = createBottomSheet(activity, viewModal, bottomMask);
      currentBottomSheet.setAnimated(false);
      attachSheetListeners(activity, currentBottomSheet, viewModal, bottomMask);
      currentBottomSheet.show();
    }

    currentBottomSheet.resetBottomSheet();
    currentBottomSheet.setContentView(viewModal.getView());

    NavigationBarView bottomNavigationView = this.currentBottomSheet.getBottomNavView();

    BottomNavigationBean navigationBean = viewModal.getBottomNavigationBean();
    if (bottomNavigationView != null && navigationBean != null) {
      bottomNavigationView.setSelectedItemId(navigationBean.getSelectedItemId());
    }
  }

  /**
   * Show end callback of showBottomSheet. It dismisses the previous modal, makes the new one
   * current, ends the swap and restores the mask hidden at the swap's start.
   */
  public final void showSheetEnd(
      CustomBottomSheetModal bottomSheet,
      View bottomMask) {
    // dismiss old sheet
    dismissSheet(this.currentBottomSheet);

    this.currentBottomSheet = bottomSheet;
    Logger.info(TAG, "showBottomSheetWithAnimation - END");
    switching = false;

    bottomMask.setVisibility(View.VISIBLE);
    if (visibilityListener != null) {
      visibilityListener.onVisibilityChanged(false, interrupted, animating);
    }
  }

  /**
   * Swaps to viewModal by animating a new modal in over the current one. The mask stays gone and
   * switching stays true until showSheetEnd runs. Meanwhile each translation update may fade the
   * old modal out, and the show start may dismiss it at once.
   */
  public void showBottomSheet(Activity activity, BottomSheetConfig viewModal, View bottomMask) {
    Logger.info(TAG, "showBottomSheetWithAnimation - DO WORK");
    // cancel listener
    detachSheetListeners(this.currentBottomSheet);

    switching = true;
    bottomMask.setVisibility(View.GONE);
    if (visibilityListener != null) {
      visibilityListener.onVisibilityChanged(true, interrupted, animating);
    }

    final CustomBottomSheetModal bottomSheet =
        createBottomSheet(activity, viewModal, bottomMask);

    // The very first sheet appears without animation; later ones slide in.
    bottomSheet.setAnimated(this.currentBottomSheet != null);
    bottomSheet.setShowStartListener(
        () -> {
          hideSheetIfCollapsed(bottomSheet);
        });
    bottomSheet.setShowUpdateListener(
        translation -> {
          onSheetTranslated(translation);
        });
    bottomSheet.setShowListener(() -> showSheetEnd(bottomSheet, bottomMask));
    attachSheetListeners(activity, bottomSheet, viewModal, bottomMask);
    bottomSheet.obtainBehavior().setState(viewModal.getInitialState());

    // keep the new sheet expanded when the current one is
    if ((this.currentBottomSheet != null
            && bottomSheet.obtainBehavior().isHorizontalMode())
            && currentBottomSheet.obtainBehavior().getState() == CustomBottomSheetBehavior.STATE_EXPANDED) {
      // Only in horizontal mode, and only when the outgoing modal is at STATE_EXPANDED, are the
      // new modal and its stored state forced to expanded in place of the initial state just set.
      viewModal.setState(CustomBottomSheetBehavior.STATE_EXPANDED);
      bottomSheet.obtainBehavior().setState(CustomBottomSheetBehavior.STATE_EXPANDED);
    }
    bottomSheet.show();
  }

  // closes the current sheet without animation when it is at state 3
  public final void hideSheetIfCollapsed(CustomBottomSheetModal mBottomSheet) {
    // Outside horizontal mode, a current modal at state 3 is dismissed at once without animation
    // when the new one starts showing; otherwise it stays until showSheetEnd.
    if (this.currentBottomSheet != null
        && !mBottomSheet.obtainBehavior().isHorizontalMode()) {
      if (this.currentBottomSheet.obtainBehavior().getState()
          == 3) {
        this.currentBottomSheet.setAnimated(false);
        this.currentBottomSheet.dismiss();
      }
    }
  }

  /**
   * Resets the modal, releases its listeners and dismisses it without animation; null is ignored.
   */
  public final void dismissSheet(CustomBottomSheetModal currentBottomSheet) {
    if (currentBottomSheet == null) {
      return;
    }
    currentBottomSheet.resetBottomSheet();
    currentBottomSheet.releaseListeners();
    currentBottomSheet.setAnimated(false);
    currentBottomSheet.dismiss();
  }

  /**
   * Starts fading the current modal once the incoming one nears its end position: within 20
   * percent of the container width in horizontal mode, or within 4.5 percent of its height
   * otherwise. With a height of 2000 the fade starts below 90 pixels, and fading limits it to one
   * start per modal.
   */
  public final void onSheetTranslated(float translation) {
    if (currentBottomSheet == null) {
      return;
    }
    // The sheet view's parent must be a CoordinatorLayout, or the cast throws.
    final CoordinatorLayout coordinatorLayout =
        (CoordinatorLayout) currentBottomSheet.getBottomSheetView().getParent();
    final int bottomSheetHeight = coordinatorLayout.getHeight();
    final int bottomSheetWidth = coordinatorLayout.getWidth();
    if (currentBottomSheet.obtainBehavior().isHorizontalMode()) {
      if (Math.abs(translation) < bottomSheetWidth * 0.2 && !fading) {
        fadeOutCurrentSheet();
      }
      return;
    }
    if (translation < bottomSheetHeight * 0.045 && !fading) {
      fadeOutCurrentSheet();
    }
  }

  /**
   * Fades the current modal's navigation bar and sheet view to alpha 0 over 170 ms with a sine-out
   * curve. animating stays true until the completion callback clears it. currentBottomSheet must
   * not be null.
   */
  public final void fadeOutCurrentSheet() {
    fading = true;
    animating = true;
    AnimConfig config =
        new AnimConfig()
            .addListeners(
                new TransitionListener() {
                  @Override
                  public void onComplete(Object target) {
                    animating = false;
                  }
                });
    config.setSpecial(ViewProperty.ALPHA, FolmeEase.sineOut(170L), new float[0]);
    if (currentBottomSheet.getBottomNavView() != null) {
      Folme.useAt(currentBottomSheet.getBottomNavView())
              .state()
              .to(ViewProperty.ALPHA, 0f, config);
    }
    Folme.useAt(currentBottomSheet.getBottomSheetView()).state().to(ViewProperty.ALPHA, 0f, config);
  }

  /**
   * Restores full alpha on a modal and clears fading, so a fade left over from an earlier swap
   * does not block the next one.
   */
  public final void resetAlpha(CustomBottomSheetModal bottomSheet) {
    fading = false;
    // bottom sheet
    if (bottomSheet.getBottomNavView() != null) {
      bottomSheet.getBottomNavView().setAlpha(1f);
    }
    bottomSheet.getBottomSheetView().setAlpha(1f);
  }

  /**
   * Builds a modal for viewModal without showing it; callers attach listeners and call show.
   */
  public final CustomBottomSheetModal createBottomSheet(
      Activity activity,
      BottomSheetConfig viewModal,
      View bottomMask) {
    final CustomBottomSheetModal bottomSheet = new CustomBottomSheetModal(activity, false);

    final View contentView = viewModal.getView();
    // A View can have only one parent, so the config's view is detached from any earlier modal
    // before it is reused here.
    if (contentView.getParent() != null) {
      ((ViewGroup) contentView.getParent()).removeView(contentView);
    }
    bottomSheet.setContentView(contentView);
    bottomSheet.getBottomSheetView().setVisibility(visibility);
    resetAlpha(bottomSheet);
    Logger.info(TAG, "createBottomSheetModal - view tag : " + viewModal.getTag());
    CustomBottomSheetAdapter.setupBottomSheet(
            activity, bottomSheet, bottomMask, viewModal.getBottomNavigationBean() != null, true, true);

    bottomSheet.obtainBehavior().setDraggable(viewModal.isDraggable());
    bottomSheet.setDragHandleEnabled(viewModal.isDragHandleViewEnabled());

    // The navigation bar is set up only for configs with a navigation bean. Each selection is
    // forwarded to the bean's listener and reported as handled.
    if (viewModal.getBottomNavigationBean() != null) {
      final BottomNavigationView bottomNavigationView = bottomSheet.getBottomNavView();
      bottomNavigationView.setVisibility(visibility);
      bottomSheet.getDividingLine().setVisibility(visibility);

      // bottom navigation view
      bottomNavigationView.setOnNavigationItemSelectedListener(
          new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
              viewModal.getBottomNavigationBean().getItemSelectedListener().onItemSelected(bottomNavigationView, item);
              return true;
            }
          });

      bottomNavigationView.setSelectedItemId(viewModal.getBottomNavigationBean().getSelectedItemId());
      bottomNavigationView.setItemTextAppearance(
          FindDeviceResources.Style.Find_BottomNavigationViewTextAppearance);
      bottomNavigationView.setItemIconSize(ScreenUtils.dpToPx(activity, 28.0F));

      // apply menu item visibility from the bean
      for (BottomNavItem pair : viewModal.getBottomNavigationBean().getMenuItemStates()) {
        bottomSheet
            .getBottomNavView()
            .getMenu()
            .findItem(pair.getItemId())
            .setVisible(pair.isVisible());
      }
    }
    return bottomSheet;
  }

  public CustomBottomSheetModal getCurrentBottomSheet() {
    return currentBottomSheet;
  }

  public BottomSheetConfig getTopViewModal() {
    return viewModalStack.peek();
  }

  public int getStackSize() {
    return viewModalStack.size();
  }

  public boolean isStackEmpty() {
    return viewModalStack.isEmpty();
  }

  public boolean isSwitching() {
    return switching;
  }

  public boolean isInterrupted() {
    return interrupted;
  }

  public BottomSheetConfig popViewModal() {
    return viewModalStack.pop();
  }

  public void clearViewModalStack() {
    viewModalStack.clear();
  }

  public void clearCurrentSheet() {
    dismissSheet(this.currentBottomSheet);
    currentBottomSheet = null;
  }

  public void pushViewModal(BottomSheetConfig viewModal) {
    viewModalStack.push(viewModal);
  }

  public void pushViewModals(List<BottomSheetConfig> viewModalList) {
    viewModalStack.addAll(viewModalList);
  }

  public interface StateListener {
    void onStateChanged(int topOffset);
  }

  public interface VisibilityListener {
    void onVisibilityChanged(boolean switching, boolean interrupted, boolean animating);
  }

  /**
   * Stores the value for later modals and applies it to the current one. The navigation bar and
   * dividing line follow only when the top config has a navigation bean, so the stack must not be
   * empty while a modal is current.
   */
  public void setSheetVisibility(int visibility) {
    this.visibility = visibility;
    if (currentBottomSheet != null) {
      currentBottomSheet.getModalView().setVisibility(visibility);
      if (viewModalStack.peek().getBottomNavigationBean() != null) {
        currentBottomSheet.getBottomNavView().setVisibility(visibility);
        currentBottomSheet.getDividingLine().setVisibility(visibility);
      }
    }
  }

  public void updateDraggable(BottomSheetConfig viewModal) {
    // Requires a current modal.
    currentBottomSheet.obtainBehavior().setDraggable(viewModal.isDraggable());
  }

  /**
   * Jumps the current modal view down by its own height, then slides it back to 0 over 300 ms,
   * making view visible on completion. Does nothing without a current modal or modal view.
   */
  public void showViewWithAnim(final View view) {
    CustomBottomSheetModal bottomSheetModal = getCurrentBottomSheet();
    if (bottomSheetModal == null) {
      return;
    }
    View modalView = bottomSheetModal.getModalView();
    if (modalView == null) {
      return;
    }
    int height = modalView.getHeight();

    AnimConfig config = new AnimConfig();
    if (view != null) {
      config =
          config.addListeners(
              new TransitionListener() {
                @Override
                public void onComplete(Object target) {
                  view.setVisibility(View.VISIBLE);
                }
              });
    }

    config.setSpecial(ViewProperty.TRANSLATION_Y, FolmeEase.sineOut(300L), new float[0]);
    Folme.use(modalView)
            .state()
            .setTo(ViewProperty.TRANSLATION_Y, (float) height)
            .to(ViewProperty.TRANSLATION_Y, 0f, config);
  }

  /**
   * Hides view as the animation begins, then slides the current modal view from 0 down by its
   * height over 500 ms.
   */
  public void hideViewWithAnim(final View view) {
    CustomBottomSheetModal bottomSheetModal = getCurrentBottomSheet();
    if (bottomSheetModal == null) {
      return;
    }
    View modalView = bottomSheetModal.getModalView();
    if (modalView == null) {
      return;
    }
    int height = modalView.getHeight();

    AnimConfig config = new AnimConfig();
    if (view != null) {
      config = config.addListeners(new TransitionListener() {
        @Override
        public void onBegin(Object target) {
          view.setVisibility(View.GONE);
        }
      });
    }

    config.setSpecial(ViewProperty.TRANSLATION_Y, FolmeEase.sineOut(500L), new float[0]);
    Folme.use(modalView)
            .state()
            .setTo(ViewProperty.TRANSLATION_Y, 0f)
            .to(ViewProperty.TRANSLATION_Y, (float) height, config);
  }
}
