/*
 * A rounded sheet view that inflates its own layout, shapes its corners by mode, swaps its
 * background for blur and reports how much of its content is visible as it moves. The corner radii
 * come from resources and styled attributes, and are used either by an outline provider (the
 * default, since useOutline is set true in init) or by a clip path built in onSizeChanged. Every
 * blur method goes through blurHelper, which initBlurHelper creates when onFinishInflate runs, so
 * those methods need that step first. When offsetTopAndBottom moves the sheet, each
 * RegionChangeListener gets a visible height measured from a cached bottomNavTop, and that cache
 * is cleared whenever the sheet's height has changed.
 */
package com.xiaomi.finddevice.ui.custombottomsheet;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bluetooth.BlurUtils;

import com.xiaomi.finddevice.FindDeviceResources;

import java.util.ArrayList;
import java.util.List;

import miuix.bottomsheet.R;
import miuix.view.BlurCapable;
import miuix.view.FenceCapable;
import miuix.view.BlurHelper;

public class CustomBottomSheetView extends FrameLayout implements BlurCapable, FenceCapable {
    /**
     * Each RegionChangeListener appears here at most once, because addOffsetListener checks
     * contains before adding; the list is walked in the order listeners were added.
     */
    public final List<RegionChangeListener> listeners = new ArrayList<>();
    public BlurHelper blurHelper;
    /**
     * 支持模高斯糊的背景
     */
    @Nullable
    public Drawable blurBackground;
    /**
     * 原始背景
     */
    public Drawable originalBackground;

    /**
     * Starts at -1, which is neither 0 nor 1, so the first setBottomSheetMode call always gets
     * past its same-mode check and installs a provider.
     */
    public int bottomSheetMode = -1;
    public int bottomRadius;
    public int floatingRadius;
    /**
     * Radii arrays hold x/y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners, as Path.addRoundRect expects them, so the bottom array rounds only the two top
     * corners.
     */
    public float[] bottomRadii;
    public float[] floatingRadii;
    public BottomOutlineProvider bottomOutlineProvider;
    public FloatingOutlineProvider floatingOutlineProvider;


    /**
     * Kept so onConfigurationChanged can reload the radii from the same attributes after a density
     * change.
     */
    public AttributeSet attributeSet;

    /**
     * The container view that holds the sheet content.
     */
    public FrameLayout containerView;
    public View dragHandleView;
    public View extraSpaceView;
    /**
     * When true, corners come from the outline provider and clipToOutline; when false, draw clips
     * to clipPath instead.
     */
    public boolean useOutline;
    public Path clipPath;
    /**
     * Holds densityDpi, not a scale factor; onConfigurationChanged compares it with
     * newConfig.densityDpi to decide whether to reload the radii.
     */
    public float density;
    public boolean dragHandleEnabled = true;
    public boolean blurEnabled = false;

    public boolean fenceEnabled = true;
    /**
     * Filled lazily by CustomBottomSheetBehavior.from(this) in the height getters, so it is only
     * looked up once the sheet is inside a layout that carries the behavior.
     */
    public CustomBottomSheetBehavior<CustomBottomSheetView> behavior = null;
    /**
     * sheet变化监听者
     */
    public OnTopOffsetChangedListener offsetListener;

    /**
     * 底部Nav顶部在窗口中的位置
     * 0 表示尚未计算
     */
    public int bottomNavTop;
    /**
     * Height seen at the last notifying offset; it starts at 0, so the first non-zero offset of a
     * laid-out sheet goes through the deferred resetAndNotify path.
     */
    public int lastHeight = 0;


    public CustomBottomSheetView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public CustomBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CustomBottomSheetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * 初始化
     *
     * @param context 构建它的上下文
     * @param attrs   属性数据
     */
    private void init(Context context, AttributeSet attrs) {
        // 添加view内容
        LayoutInflater.from(context).inflate(FindDeviceResources.Layout.custom_bottom_sheet_view, this, true);
        // Lets the outline provider installed by setBottomSheetMode clip the children and
        // background to the rounded shape.
        setClipToOutline(true);
        attributeSet = attrs;
        useOutline = true;
        density = context.getResources().getDisplayMetrics().densityDpi;
        // 读取属性值
        loadAttributes(attrs);
    }

    /**
     * Passes both heights to one listener unchanged; notifyOffsetListeners calls it once per
     * registered listener.
     */
    public static void dispatchRegion(int visibleHeight, int totalHeight, RegionChangeListener listener) {
        listener.onRegionChanged(visibleHeight, totalHeight);
    }

    /**
     * 读取属性值
     *
     * @param attrs 属性数据
     */
    private void loadAttributes(AttributeSet attrs) {
        Resources res = getResources();
        // Both radii default to the same dimension; the styled attributes below can override each
        // one separately.
        bottomRadius = res.getDimensionPixelSize(FindDeviceResources.Dimen.custom_bottom_sheet_radius);
        floatingRadius = res.getDimensionPixelSize(FindDeviceResources.Dimen.custom_bottom_sheet_radius);
        if (attrs != null) {
            // The attributes are read only when the view is built from XML; a code-built view
            // keeps the resource defaults and blur stays off.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BottomSheetView, R.attr.bottomSheetStyle, 0);
            bottomRadius = a.getDimensionPixelSize(R.styleable.BottomSheetView_bottomModeRadius,
                    bottomRadius);
            floatingRadius = a.getDimensionPixelSize(R.styleable.BottomSheetView_floatingModeRadius,
                    floatingRadius);
            blurEnabled = a.getBoolean(R.styleable.BottomSheetView_blurEnabled, false);
            a.recycle();
        }
        bottomRadii = new float[]{bottomRadius, bottomRadius, bottomRadius, bottomRadius, 0, 0, 0, 0};
        floatingRadii = new float[]{
                floatingRadius, floatingRadius,
                floatingRadius, floatingRadius,
                floatingRadius, floatingRadius,
                floatingRadius, floatingRadius};

    }

    @Override
    public boolean isFenceEnabled() {
        return fenceEnabled;
    }

    @Override
    public boolean isSupportBlur() {
        return blurHelper.isSupportBlur();
    }

    @Override
    public void draw(Canvas canvas) {
        // With useOutline the clipping already happens through clipToOutline, so no extra clipping
        // is done here.
        if (useOutline) {
            super.draw(canvas);
        } else {
            if (clipPath == null) {
                super.draw(canvas);
            } else {
                // save and restore keep the path clip to this view's own drawing, so the clip does
                // not stay on the canvas after this call.
                canvas.save();
                canvas.clipPath(clipPath);
                super.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean isEnableBlur() {
        return blurHelper.isEnableBlur();
    }

    /**
     * 当前展开状态下对应的高度（展开高度）
     */
    public int getExpandedHeight() {
        if (behavior == null) {
            behavior = CustomBottomSheetBehavior.from(this);
        }
        // 当前可见高度 = 容器高度 - offset
        return computeHeightFromTop(behavior.getTopOffsetForState(3));
    }

    /**
     * 返回容器之外的额外高度
     *
     * @return 容器之外的额外高度
     */
    public int getExtraHeight() {
        // A GONE extra space view counts as zero even if it was measured before it was hidden.
        if (extraSpaceView == null || extraSpaceView.getVisibility() == View.GONE) {
            return 0;
        }
        return extraSpaceView.getMeasuredHeight();
    }

    public int getHalfHeight() {
        if (behavior == null) {
            behavior = CustomBottomSheetBehavior.from(this);
        }
        return computeHeightFromTop(behavior.getTopOffsetForState(6));
    }


    /**
     * 获取底部面板容器总高度
     *
     * @return 容器总高度
     */
    public int getTotalHeight() {
        // Uses laid-out heights, so before layout this returns 0; dragHandleView and
        // extraSpaceView must already be found by onFinishInflate.
        return getHeight() - dragHandleView.getHeight() - extraSpaceView.getHeight();
    }

    /**
     * 当前“可见区域”的精确高度
     * bottomSheet有三个状态
     * 1. collapse h = 0
     * 2. half_expand h = getHalfHeight
     * 3. expand h = getExpandedHeight
     * 结果要求内容在不同状态下都需要跟随bottomSheet展开，所以选用展开、部分展开的状态高度
     * h / getTotalHeight 的比率决定内容显示的信息量
     *
     * @return 可见区域高度
     */
    public int getVisibilityRegionHeight() {
        if (behavior == null) {
            behavior = CustomBottomSheetBehavior.from(this);
        }
        // Taking the smaller top means the sheet is never reported shorter than at the half
        // offset: with a half offset of 1000 and a top of 1400 the result uses 1000, while a top
        // of 600 uses 600.
        return computeHeightFromTop(Math.min(behavior.getTopOffsetForState(6), getTop()));
    }

    /**
     * 设置自适应高斯背景while背景模糊生效
     *
     * @return true 可以设置自适应，false 不可以
     */
    @Override
    public boolean isApplyBlur() {
        return blurHelper.isApplyBlur();
    }

    /**
     * Add a view into the container view of bottom sheet.
     *
     * @param child The view will be added into container view whose id is miuix_bottom_sheet_container_view.
     *              Do not add any view into drag handle view's container.
     */
    public void addToSheetContainer(View child) {
        if (containerView != null) {
            containerView.addView(child);
        }
    }

    /**
     * Add a view into the container view of bottom sheet.
     *
     * @param child The view will be added into container view whose id is miuix_bottom_sheet_container_view.
     *              Do not add any view into drag handle view's container.
     * @param lp    The layout params for the view.
     */
    public void addToSheetContainer(View child, ViewGroup.LayoutParams lp) {
        if (containerView != null) {
            containerView.addView(child, lp);
        }
    }

    /**
     * 设置显示与隐藏背景中系统控件渲染的效果,包括：系统输入法,toast,系统对话框,系统模式选择器。
     *
     * @param enable true 模糊后显示,false 模糊后隐藏
     */
    @Override
    public void applyBlur(boolean enable) {
        blurHelper.applyBlur(enable);
    }

    public void addOffsetListener(RegionChangeListener listener) {
        // Adding the same listener twice has no effect.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * 根据真实高度和offset 二次修正真实可见高度
     *
     * @param h bottomSheet顶部的位置
     * @return 可见高度
     */
    public final int computeHeightFromTop(int h) {
        // Result is bottomNavTop minus the given top minus the drag handle height; for example,
        // with bottomNavTop 2000, h 1200 and a 60 px handle it returns 740. It can be negative
        // when h lies below the nav top.
        if (behavior == null) {
            behavior = CustomBottomSheetBehavior.from(this);
        }
        // 计算当前可见高度应从BottomNav.Top算起
        if (bottomNavTop == 0) {
            // Walks up the parent chain to the first ancestor with the container id and takes the
            // window y of its bottom nav view. The value is cached in bottomNavTop until
            // resetAndNotify clears it, and if that y is 0 the walk runs again on the next call.
            int containerId = FindDeviceResources.Id.container;
            int navId = FindDeviceResources.Id.bottom_nav_view;
            ViewParent parent = getParent();
            while (parent instanceof View) {
                View parentView = (View) parent;
                if (parentView.getId() == containerId) {
                    View bottomNav = parentView.findViewById(navId);
                    int[] location = new int[2];
                    bottomNav.getLocationInWindow(location);
                    bottomNavTop = location[1];
                    break;
                }
                parent = parentView.getParent();
            }
        }
        if (bottomNavTop == 0) {
            // Fallback when no such ancestor is found: the direct parent's bottom is used, so the
            // view must have a View parent at this point.
            View pView = (View) getParent();
            bottomNavTop = pView.getBottom();
        }
        // 可见高度还要去除把手的高度
        int dragHandleHeight = dragHandleView.getHeight();
        return (bottomNavTop - h - dragHandleHeight);
    }

    /**
     * 隐藏把手
     */
    public void hideDragHandle() {
        if (dragHandleView != null) {
            dragHandleView.setVisibility(GONE);
        }
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        super.offsetTopAndBottom(offset);
        if (offsetListener != null) {
            // A zero offset does not change the top, so neither kind of listener is called.
            if (offset != 0) {
                offsetListener.onTopChanged(getTop());
            }
        }
        if (!listeners.isEmpty()) {
            if (offset != 0) {

                int nowHeight = getHeight();
                // A height change can move the bottom nav, so the cached bottomNavTop is cleared
                // and the listeners are notified on a later post, after layout has settled;
                // otherwise they are notified right away with the cached value.
                if (nowHeight != lastHeight) {
                    lastHeight = nowHeight;
                    post(() -> resetAndNotify());
                } else {
                    notifyOffsetListeners();
                }
            }
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets the helper pick up window state that only exists once the view is attached.
        if (blurHelper != null)
            blurHelper.refresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        float newDpi = newConfig.densityDpi;
        // After a dpi change the radii are reloaded from resources. Only providers that already
        // exist are rebuilt. The rebuilt provider for the current mode is installed right away
        // with setOutlineProvider.
        if (newDpi != density) {
            density = newDpi;
            loadAttributes(attributeSet);
            if (bottomOutlineProvider != null) {
                bottomOutlineProvider = new BottomOutlineProvider(bottomRadius);
                if (bottomSheetMode == 0) {
                    setOutlineProvider(bottomOutlineProvider);
                }
            }
            if (floatingOutlineProvider != null) {
                floatingOutlineProvider = new FloatingOutlineProvider(floatingRadius);
                if (bottomSheetMode == 1) {
                    setOutlineProvider(floatingOutlineProvider);
                }
            }
        }
        // The blur helper is refreshed on every configuration change, not only when the density
        // changes.
        if (blurHelper != null)
            blurHelper.refresh();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        containerView = findViewById(FindDeviceResources.Id.miuix_bottom_sheet_container_view);
        dragHandleView = findViewById(FindDeviceResources.Id.drag_handle_container_view);
        extraSpaceView = findViewById(FindDeviceResources.Id.extra_space_height_view);

        if (!dragHandleEnabled) {
            hideDragHandle();
        }
        // Captured after inflation so the background set in XML can be put back when blur is no
        // longer applied.
        originalBackground = getBackground();
        initBlurHelper(getContext());

        // Blur is marked supported only when none of the device exclusion checks match and
        // background blur is reported as supported; the local named support is true in the
        // opposite case.
        boolean support = device.DeviceInfo.isBlurExcludedModel() || device.DeviceInfo.isBlurExcludedScreen() || device.DeviceInfo.isBlurExcludedBuild();
        support = !BlurUtils.isBackgroundBlurSupported() || support;
        if (!support) {
            // setSupportBlur has to come before setEnableBlur, because it creates the
            // blurBackground that the apply callback installs.
            setSupportBlur(true);
            setEnableBlur(blurEnabled);
            applyBlur(blurEnabled);
        } else {
            setSupportBlur(false);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With useOutline set, no clip path is built; otherwise a mode other than 0 or 1 at the
        // time of sizing throws.
        if (!useOutline) {
            if (clipPath == null) {
                clipPath = new Path();
            }
            switch (bottomSheetMode) {
                case 0: {
                    clipPath.reset();
                    clipPath.addRoundRect(new RectF(0, 0, w, h), bottomRadii, Path.Direction.CW);
                }
                break;
                case 1: {
                    clipPath.reset();
                    clipPath.addRoundRect(new RectF(0, 0, w, h), floatingRadii, Path.Direction.CW);
                }
                break;
                default:
                    throw new IllegalArgumentException("Unexpected bottom sheet mode: " + bottomSheetMode);

            }
        }
    }

    /**
     * 初始化模糊效果
     *
     * @param context 上下文
     */
    public final void initBlurHelper(Context context) {
        // Stores originalBackground again, so a background set between inflation and this call is
        // the one restored when blur stops being applied.
        this.originalBackground = getBackground();
        this.blurHelper = new BlurHelper(context, this, false, new BlurHelper.Callback() {
            @Override
            public void onConfigured(BlurHelper blurHelper) {
            }

            @Override
            public void onBlurEnableStateChanged(boolean enableBlur) {
            }

            @Override
            public void onBlurApplyStateChanged(boolean applyBlur) {
                // 根据是否应用模糊切换背景
                if (applyBlur) {
                    // blurBackground is non-null only after setSupportBlur(true); before that,
                    // applying blur sets no background at all.
                    setBackground(CustomBottomSheetView.this.blurBackground);
                } else {
                    setBackground(CustomBottomSheetView.this.originalBackground);
                }
                // 背景更新后直接重绘自身去触发绘制流程
                invalidate();

            }
        });
    }

    public boolean isDragHandleEnabled() {
        return dragHandleEnabled;
    }

    /**
     * 设置bottomSheet的样式
     *
     * @param firstMode 样式
     */
    public void setBottomSheetMode(int firstMode) {
        // Setting the same mode again does nothing. A provider rebuilt in
        // onConfigurationChanged is installed there for the current mode.
        if (bottomSheetMode != firstMode) {
            bottomSheetMode = firstMode;
            // Providers are created lazily on the first use of each mode and reused on later
            // switches; the clip path branch only asks for a redraw.
            if (useOutline) {
                switch (bottomSheetMode) {
                    case 0:
                        if (bottomOutlineProvider == null) {
                            bottomOutlineProvider = new BottomOutlineProvider(bottomRadius);
                        }
                        setOutlineProvider(bottomOutlineProvider);
                        break;
                    case 1:
                        if (floatingOutlineProvider == null) {
                            floatingOutlineProvider = new FloatingOutlineProvider(floatingRadius);
                        }
                        setOutlineProvider(floatingOutlineProvider);
                        break;
                    default:
                        throw new IllegalArgumentException("Unexpected bottom sheet mode: " + bottomSheetMode);
                }
            } else {
                invalidate();
            }
        }
    }

    /**
     * 设置把手是否显示
     *
     * @param enable true显示，false隐藏
     */
    public void setDragHandleViewEnabled(boolean enable) {
        dragHandleEnabled = enable;
        // Enabling does not show the handle again by itself; showDragHandle has to be called for
        // that.
        if (!enable) {
            hideDragHandle();
        }
    }

    /**
     * 设置自适应高斯背景开关
     *
     * @param enable true 开启,false 关闭
     * @see #setSupportBlur(boolean) 需要在完成该方法的支持检测后才可以开启
     */
    @Override
    public void setEnableBlur(boolean enable) {
        blurHelper.setEnableBlur(enable);
        // The blur helper's applyBlur is always called with true here, whatever enable is. onFinishInflate
        // then calls applyBlur(blurEnabled) straight after, and so decides the final state.
        applyBlur(true);
    }

    /**
     * 额外容器的开关
     *
     * @param enable true 开启,false 关闭
     */
    public void setExtraHeightEnabled(boolean enable) {
        if (extraSpaceView != null) {
            if (enable) {
                extraSpaceView.setVisibility(VISIBLE);
            } else {
                extraSpaceView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setFenceEnabled(boolean enable) {
        fenceEnabled = enable;
    }


    /**
     * 设置顶部位置变化的监听者
     */
    public void setOnTopAndBottomOffsetChangedListener(OnTopOffsetChangedListener listener) {
        offsetListener = listener;
    }

    /**
     * 设置支持自适应高斯背景
     *
     * @param support true 可以设置自适应,false 不可以
     */
    @Override
    public void setSupportBlur(boolean support) {
        blurHelper.setSupportBlur(support);
        if (support) {
            // A ColorDrawable with color 0 is fully transparent, so while blur is applied the view
            // draws no solid background of its own.
            blurBackground = new ColorDrawable(0);
        }
    }

    public final void notifyOffsetListeners() {
        // Both heights are computed once and then shared by every listener in this round.
        int visibilityRegionHeight = getVisibilityRegionHeight();
        int totalHeight = getTotalHeight();
        listeners.forEach(l -> dispatchRegion(visibilityRegionHeight, totalHeight, l));
    }

    public final void resetAndNotify() {
        // Clearing the cache makes computeHeightFromTop look up the bottom nav position again.
        bottomNavTop = 0;
        notifyOffsetListeners();
    }

    public interface OnTopOffsetChangedListener {
        void onTopChanged(int top);
    }

    /**
     * Rounds only the two top corners and uses a convex path outline, because a round rect outline
     * can only round all four corners with one radius.
     */
    public static class BottomOutlineProvider extends ViewOutlineProvider {
        public final float radius;

        public BottomOutlineProvider(float radius) {
            this.radius = radius;
        }

        public final Path buildOutlinePath(View view) {
            // The radius is read at each getOutline call and the view's current size is used, so a
            // resize only needs a fresh outline, not a new provider.
            float[] outerR = new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
            Path path = new Path();
            path.addRoundRect(new RectF(0, 0, view.getWidth(), view.getHeight()), outerR, Path.Direction.CW);
            return path;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setConvexPath(buildOutlinePath(view));
        }
    }

    /**
     * Rounds all four corners with the same radius, using the view's current width and height.
     */
    public static class FloatingOutlineProvider extends ViewOutlineProvider {
        public final float radius;

        public FloatingOutlineProvider(float radius) {
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
    }

    public interface RegionChangeListener {
        void onRegionChanged(int visibilityRegionHeight, int totalHeight);
    }

    /**
     * 清空容器
     */
    public void clearContainer() {
        if (containerView != null) {
            containerView.removeAllViews();
        }
    }

    public void clearOffsetListeners() {
        listeners.clear();
    }

    public void removeOffsetListener(RegionChangeListener listener) {
        // Removes the listener if present; a listener that was never added is ignored.
        listeners.remove(listener);
    }

    public void showDragHandle() {
        // The handle shows only while dragHandleEnabled is true, so
        // setDragHandleViewEnabled(false) keeps it hidden through later calls here.
        if (dragHandleEnabled && dragHandleView != null) {
            dragHandleView.setVisibility(VISIBLE);
        }
    }
}
