/*
 * Keeps the stack of sheet configurations for one activity and drives the visible bottom sheet
 * through a single BottomSheetActionManager, which holds both that stack and the current sheet.
 * Entry points such as orderStartBottomSheet, orderExitBottomSheet, switchTab and
 * exitToInitBottomSheet first change the stack and then ask the manager to show, swap or dismiss
 * with animation, passing the same activity and shadow view each time. Most of them refuse to act
 * unless isIdle reports no running animation, interruption or switch. overloadView instead parks
 * its list in pendingViewModals, and the visibility listener registered in the constructor replays
 * it once all three flags drop. recycle clears the stack and sheet and nulls the activity, after
 * which the methods that check the activity return without acting.
 */
package bottomsheet;

import android.app.Activity;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.ArrayDeque;
import java.util.List;

import app.bluetooth.NavigationBarUtils;
import app.proxy.Logger;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetModal;
import util.ScreenUtils;

/**
 Manage the group of view to show on the sliding BottomSheetModal.
 */
public class BottomSheetModalUIHelper {
    public static final String TAG = "BottomSheetModalUIHelper";

    /**
     * Owns both the config stack and the current sheet; created once in the constructor, and every
     * operation here delegates to it.
     */
    public final BottomSheetActionManager bottomSheetStack;

    //this view in which activity
    public Activity activity;

    /**
     * Passed unchanged to every show, swap, hide and dismiss call on the manager.
     */
    public final View shadowView;

    // fetching if there is some pending view to execute
    public List<BottomSheetConfig> pendingViewModals;

    /**
     * Stays null until the first checkNavBarStateChanged call that gets past both of its early
     * returns; after that it holds the last observed gesture-navigation flag.
     */
    public Boolean lastNavBarState = null;


    public BottomSheetModalUIHelper(Activity activity, View shadowView){
        Logger.info(TAG,"--------- init BottomSheetModalUIHelper for "+activity.hashCode()+"--------");
        this.activity = activity;
        this.shadowView = shadowView;
        bottomSheetStack = new BottomSheetActionManager();
        // Without this listener, a list cached by overloadView while the sheet was busy would
        // never be replayed.
        registerStateListener();
    }


    /**
     * Replaces the top entry instead of stacking a new one, then swaps the content in place. For
     * example, stack [A, B] with switchTab(C) becomes [A, C]. Unlike orderStartBottomSheet, it
     * does not consult isIdle, and it returns true when the tag is already on top.
     */
    public boolean switchTab(BottomSheetConfig viewModal) {
        if (viewModal == null) {
            Logger.warn(TAG,"viewModal is null, no work");
            return false;
        }
        Logger.info(TAG,"switchTab for " + viewModal.getTag());
        if(activity == null){
            Logger.warn(TAG,"activity is null, no work");
            return false;
        }

        if(!bottomSheetStack.isStackEmpty()){
            // Entries are matched by tag string, not by object identity, so a new config object
            // with the same tag is treated as already shown.
            if(bottomSheetStack.getTopViewModal().getTag().equals(viewModal.getTag())){
                Logger.info(TAG,"same view is "+bottomSheetStack.getTopViewModal().getTag()+", no need work");
                return true;
            }else{
                bottomSheetStack.popViewModal();
            }
        }

        bottomSheetStack.pushViewModal(viewModal);

        bottomSheetStack.setContentView(activity, viewModal, shadowView);
        return true;
    }




    /**
     * The blur change is applied before orderExitBottomSheet runs, so it happens even when that
     * call refuses because the sheet is busy or only one entry remains.
     */
    public void dismissBottomSheet() {
        CustomBottomSheetAdapter.applyBlurBackground(activity,bottomSheetStack.getCurrentBottomSheet(),true);
        orderExitBottomSheet();
    }

    public void addStateListener(BottomSheetActionManager.OffsetListener listener) {
        bottomSheetStack.addOffsetListener(listener);
    }


    /**
     * Reports a change only between two real readings. Trace: null then true returns false and
     * stores true; true then false returns true; false then false returns false.
     */
    public boolean checkNavBarStateChanged() {
        if(activity == null){
            return false;
        }
        if(!ScreenUtils.shouldCheckNavBar(activity)){
            return false;
        }
        Boolean currentNavBarState = NavigationBarUtils.isGestureNavigationActive(activity);
        if (lastNavBarState == null) {
            // 首次检测，初始化状态
            lastNavBarState = currentNavBarState;
            return false; // 首次检测不触发变化
        }

        // 比较当前状态和上次状态
        if (!lastNavBarState.equals(currentNavBarState)) {
            Logger.debug(TAG, "检测到小白条状态变化: " + lastNavBarState + " -> " + currentNavBarState);
            lastNavBarState = currentNavBarState;
            return true;
        }

        return false;
    }

    /**
     * Pops every entry, keeping the last one popped (the bottom of the stack), pushes it back
     * alone, and animates down to it. For example, [A, B, C] pops C, B, A and ends as [A].
     */
    public boolean exitToInitBottomSheet() {
        Logger.info(TAG,"exitToInitBottomSheet");
        if(activity == null){
            Logger.warn(TAG,"params error, no work");
            return false;
        }
        // Ensures the pop loop below runs at least once, so viewModal is non-null when it is
        // pushed back.
        if(bottomSheetStack.getStackSize() <= 1){
            Logger.warn(TAG,"already init bottomsheet , no need work");
            return false;
        }

        if( !isIdle()){
            Logger.warn(TAG,"animation or state ing, no work");
            return false;
        }

        BottomSheetConfig viewModal = null;
        while(!bottomSheetStack.isStackEmpty()){
            viewModal = bottomSheetStack.popViewModal();
        }
        bottomSheetStack.pushViewModal(viewModal);
        bottomSheetStack.dismissWithAnimation(activity, viewModal, shadowView);
        return true;
    }


    public int getStackSize(){
        return bottomSheetStack.getStackSize();
    }

    /**
     * Reads through the current sheet without a null check; isLaidOut tells whether these heights
     * are meaningful yet.
     */
    public int getBottomSheetTotalHeight(){
        return bottomSheetStack.getCurrentBottomSheet().getBottomSheetView().getTotalHeight();
    }

    public int getBottomSheetVisibleHeight(){
        return bottomSheetStack.getCurrentBottomSheet().getBottomSheetView().getVisibilityRegionHeight();
    }

    /**
     * Returns false only when the sheet is busy; it returns true even when there is no sheet to
     * hide.
     */
    public boolean hideBottomSheet(){
        Logger.info(TAG,"hideBottomSheet");
        if(!isIdle()){
            Logger.warn(TAG,"animation or state ing");
            return false;
        }
        if(bottomSheetStack.getCurrentBottomSheet() != null){
            bottomSheetStack.hideViewWithAnim(shadowView);
        }
        return true;
    }



    /**
     * Forwards the manager's three busy flags into onAnimationStateChanged.
     */
    public final void registerStateListener() {
        bottomSheetStack.setVisibilityListener((animationIng, stateChanging, currentBottomSheetDismissActionAnimating) ->
                this.onAnimationStateChanged(animationIng, stateChanging, currentBottomSheetDismissActionAnimating));
    }


    /**
     * Also returns false when there is no current sheet, so false does not by itself mean a sheet
     * is visible.
     */
    public boolean isBottomSheetHidden(){
        if(bottomSheetStack.getCurrentBottomSheet() != null){
            return bottomSheetStack.getCurrentBottomSheet().getModalView().getVisibility() == View.GONE;
        }
        return false;
    }

    public boolean isStackEmpty() {
        return bottomSheetStack.isStackEmpty();
    }

    /**
     * Whether a sheet is shown with a page in it.
     */
    public boolean hasContent() {
        return bottomSheetStack.getCurrentBottomSheet() != null && !bottomSheetStack.isStackEmpty();
    }

    /**
     * Whether the current sheet has been laid out, so that its heights can be read.
     */
    public boolean isLaidOut() {
        CustomBottomSheetModal current = bottomSheetStack.getCurrentBottomSheet();
        return current != null && current.getBottomSheetView() != null
                && ViewCompat.isLaidOut(current.getBottomSheetView());
    }

    /**
     * The map under the sheet changed its layer: the sheet redraws its background over it.
     */
    public void notifyMapChanged() {
        CustomBottomSheetModal current = bottomSheetStack.getCurrentBottomSheet();
        if (current != null && current.getBottomSheetView() != null) {
            current.getBottomSheetView().invalidate();
        }
    }


    /**
     * Checks the flags in a fixed order and logs only the first reason found.
     */
    public final boolean isIdle(){
        if(bottomSheetStack.isAnimating()){
            Logger.warn(TAG ,"current bottomsheet animation ing, method should not be executed");
            return false;
        }
        if(bottomSheetStack.isInterrupted()){
            Logger.warn(TAG, "current bottomsheet state changing, method should not be executed");
            return false;
        }
        if(bottomSheetStack.isSwitching()){
            Logger.warn(TAG, "current bottomsheet dismiss action animating, method should not be executed");
            return false;
        }
        return true;
    }

    public final void onAnimationStateChanged(boolean animationIng, boolean stateChanging, boolean currentBottomSheetDismissActionAnimating ){
        Logger.info(TAG,"onExecuteStateListener: animationIng = " + animationIng+", stateChanging = "+ stateChanging+
                ", currentBottomSheetDismissActionAnimating = "+currentBottomSheetDismissActionAnimating);
        // The cached list is replayed only when all three busy flags are false, and the field is
        // cleared after overloadView returns.
        if(!animationIng &&!stateChanging && !currentBottomSheetDismissActionAnimating ){
            if(pendingViewModals != null){
                overloadView(pendingViewModals);
                pendingViewModals = null;
            }
        }

    }

    /**
     * The tag is ignored; the call always exits the top entry, or finishes the activity when that
     * entry is the last one.
     */
    public final void onExitRequested(String tag) {
        orderExitBottomSheetOrFinish();
    }


    /**
     * Never removes the last entry. For example, [A, B] pops B and animates back to A, while [A]
     * returns false.
     */
    public boolean orderExitBottomSheet() {
        Logger.info(TAG,"orderExitBottomSheet");
        if(activity == null){
            Logger.warn(TAG,"params error, no work");
            return false;
        }
        if( !isIdle()){
            Logger.warn(TAG,"animation or state ing, no work");
            return false;
        }
        if(bottomSheetStack.getStackSize() <= 1){
            Logger.info(TAG,"already last , no work");
            return false;
        }
        BottomSheetConfig exitView = bottomSheetStack.popViewModal();
        BottomSheetConfig needShowView = bottomSheetStack.getTopViewModal();
        Logger.info(TAG,"orderExitBottomSheet - exitView is "+exitView.getTag()+", needShowView is "+needShowView.getTag());
        bottomSheetStack.dismissWithAnimation(activity, needShowView, shadowView);
        return true;
    }

    /**
     * Unlike orderExitBottomSheet, this may pop the last entry: [A] pops A, leaves the stack empty
     * and finishes the activity, whereas [A, B] animates back to A.
     */
    public boolean orderExitBottomSheetOrFinish() {
        Logger.info(TAG,"orderExitBottomSheetOrFinish");
        if(activity == null){
            Logger.warn(TAG,"mActivity is null, no work");
            return false;
        }
        if( !isIdle()){
            Logger.warn(TAG,"animation or state ing, no work");
            return false;
        }

        BottomSheetConfig exitView = bottomSheetStack.popViewModal();
        Logger.info(TAG,"orderExitBottomSheetOrFinish - exitView is "+exitView.getTag());
        if(bottomSheetStack.isStackEmpty()){
            activity.finish();

        }else{
            BottomSheetConfig needShowView = bottomSheetStack.getTopViewModal();
            Logger.info(TAG,"orderExitBottomSheetOrFinish - needShowView is "+needShowView.getTag());
            bottomSheetStack.dismissWithAnimation(activity, needShowView, shadowView);
        }
        return true;
    }

    /**
     * The same-tag check comes before the busy check and returns false here, while switchTab
     * returns true in the same case.
     */
    public boolean orderStartBottomSheet(BottomSheetConfig viewModal) {
        if(viewModal == null){
            Logger.warn(TAG,"orderStartBottomSheet - viewModal is null, no work");
            return false;
        }
        Logger.info(TAG,"orderStartBottomSheet for " + viewModal.getTag());
        if(activity == null){
            Logger.warn(TAG,"activity is null, no work");
            return false;
        }
        if(!bottomSheetStack.isStackEmpty()){
            if(bottomSheetStack.getTopViewModal().getTag().equals(viewModal.getTag())){
                Logger.info(TAG,"same view is "+bottomSheetStack.getTopViewModal().getTag()+", no need work");
                return false;
            }
        }
        if(!isIdle()){
            Logger.warn(TAG,"animation or state ing, no work");
            return false;
        }
        bottomSheetStack.pushViewModal(viewModal);
        bottomSheetStack.showBottomSheet(activity, viewModal, shadowView);
        return true;
    }


    /**
     * Replaces the whole stack with the given list and shows whatever entry ends up on top.
     */
    public void overloadView(List<BottomSheetConfig> viewModalList) {
        Logger.info(TAG, "overloadView");
        if(activity == null){
            Logger.warn(TAG,"activity is null, no work");
            return;
        }
        if(viewModalList == null || viewModalList.isEmpty()){
            Logger.warn(TAG,"viewModalList is null or empty, no work");
            return;
        }
        // This loop only logs; it does not validate the list.
        for (BottomSheetConfig viewModal : viewModalList) {
            Logger.info(TAG,"overloadView - viewModal is "+viewModal.getTag());
        }
        if( !isIdle()){
            Logger.info(TAG,"overloadView - cache execute");
            // Stores the caller's list reference, not a copy, so later changes to that list are
            // seen when onAnimationStateChanged replays it.
            pendingViewModals = viewModalList;
            Logger.info(TAG, "animation or state ing, cache execute");
            return;
        }
        bottomSheetStack.clearViewModalStack();
        bottomSheetStack.pushViewModals(viewModalList);
        BottomSheetConfig viewModal = bottomSheetStack.getTopViewModal();
        //first to show bottomsheet
        bottomSheetStack.showBottomSheet(activity, viewModal, shadowView);
    }

    /**
     * Clears the stack and the current sheet and resets the manager before dropping the activity,
     * since the log line above still reads the activity.
     */
    public void recycle() {
        Logger.info(TAG,"-------- "+activity.hashCode()+" to recycleBottomSheetModal --------");
        bottomSheetStack.clearViewModalStack();
        bottomSheetStack.clearCurrentSheet();
        bottomSheetStack.reset();
        activity = null;
    }

    /**
     * When the top entry has the matching tag, it is swapped and only its draggable setting is
     * updated. Otherwise the stack is rebuilt with every matching entry replaced, and nothing is
     * redrawn.
     */
    public boolean replaceViewModal(BottomSheetConfig viewModal) {
        Logger.info(TAG,"replaceViewModal");
        if(bottomSheetStack.isStackEmpty()){
            Logger.warn(TAG,"stack is empty, abort");
            return false;
        }
        if(bottomSheetStack.getTopViewModal().getTag().equals(viewModal.getTag())){
            bottomSheetStack.popViewModal();
            bottomSheetStack.pushViewModal(viewModal);
            bottomSheetStack.updateDraggable(viewModal);
            return true;
        }
        // addFirst while popping puts the bottom entry at the front. For example, [A, B, C] with
        // B' becomes the deque A, B', C, and pollFirst then pushes A, B', C back in their original
        // order.
        ArrayDeque<BottomSheetConfig> stack = new ArrayDeque<>();
        boolean replaceResult = false;
        while(!bottomSheetStack.isStackEmpty()){
            BottomSheetConfig vm = bottomSheetStack.popViewModal();
            if(vm.getTag().equals(viewModal.getTag())){
                vm = viewModal;
                replaceResult = true;
            }
            stack.addFirst(vm);
        }

        while(!stack.isEmpty()){
            BottomSheetConfig vm = stack.pollFirst();
            bottomSheetStack.pushViewModal(vm);
        }
        // Returns false when no tag matched; the stack then holds the same entries in the same
        // order.
        return replaceResult;
    }


    public void refresh() {
        CustomBottomSheetModal dialog = bottomSheetStack.getCurrentBottomSheet();
        if (dialog == null) {
            Logger.error(TAG, "resetCustomBottomModalRule: 没有当前显示的抽屉，跳过刷新");
            return;
        }
        // 重新获取当前配置
        BottomSheetConfig currentConfig = bottomSheetStack.getTopViewModal();
        if(currentConfig == null){
            Logger.error(TAG, "resetCustomBottomModalRule: 没有当前视图，跳过刷新");
            return;
        }
        // The sheet is set up immediately only when the top config carries a bottom navigation
        // bean.
        boolean setupImmediately = currentConfig.getBottomNavigationBean() != null;
        CustomBottomSheetAdapter.setupBottomSheet(activity, dialog,shadowView,setupImmediately,true,true);
    }


    public void setStackListener(BottomSheetActionManager.StateListener listener) {
        bottomSheetStack.setStateListener(listener);
    }

    /**
     * A null listener installs the default behaviour, where back requests route to
     * onExitRequested.
     */
    public void setExitListener(BottomSheetActionManager.TagBackListener listener) {
        if(listener == null){
            bottomSheetStack.setBackListener((name) -> this.onExitRequested(name));
        }else {
            bottomSheetStack.setBackListener(listener);
        }
    }

    /**
     * Counterpart of hideBottomSheet: it is refused only while busy and returns true even when
     * there is no current sheet.
     */
    public boolean showBottomSheet() {
        Logger.info(TAG,"showBottomSheet");
        if(!isIdle()){
            Logger.warn(TAG,"animation or state ing");
            return false;
        }
        if(bottomSheetStack.getCurrentBottomSheet() != null){
            bottomSheetStack.showViewWithAnim(shadowView);
        }
        return true;
    }
}
