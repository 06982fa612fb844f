/*
 * Shows one of two error panels, no Wi-Fi or not logged in, and keeps its own height equal to the
 * visible region of an enclosing CustomBottomSheetView. After inflation a caller must run
 * initViews to bind the children and the two click handlers. setErrorType then switches which
 * panel is visible, and the refresh and login buttons forward to an ErrorEventListener. On attach
 * the view searches its ancestors for the sheet, registers as its region listener and syncs its
 * height once. Later onRegionChanged callbacks resize it, and detaching unregisters it.
 */
package com.xiaomi.finddevice.v2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetView;

public class CommonErrorView extends RelativeLayout
        implements CustomBottomSheetView.RegionChangeListener {
    
    public static final String TAG = "CommonErrorView";
    
    public static final int ERROR_TYPE_NO_WIFI = 1;
    public static final int ERROR_TYPE_NO_LOGIN = 2;
    
    public View noWifiView;
    public View noLoginView;
    public TextView titleView;
    
    public View refreshView;
    public View loginButton;
    
    /**
     * -1 matches neither constant, so until setErrorType runs, updateErrorViews hides both panels.
     */
    public int errorType = -1;
    
    /**
     * Cached after the first successful ancestor search and kept across detach, so a reattach
     * reuses it without searching again.
     */
    public CustomBottomSheetView bottomSheetView;
    
    /**
     * 错误事件监听器
     */
    public interface ErrorEventListener {
        void onRefresh();
        void onLogin();
    }
    
    /**
     * May be null; the click handlers then do nothing.
     */
    public ErrorEventListener listener;
    
    // 定义标题
    public String title;
    
    public CommonErrorView(Context context) {
        super(context);
    }
    
    public CommonErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CommonErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public CommonErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    // 查找底部sheet父容器
    private void findBottomSheetParent() {
        // Walks up the ancestor chain and stops at the first CustomBottomSheetView, leaving
        // bottomSheetView null if none is found; a null direct parent skips the loop entirely.
        View parent = (View) getParent();
        while (parent != null) {
            if (parent instanceof CustomBottomSheetView) {
                bottomSheetView = (CustomBottomSheetView) parent;
                break;
            }
            // The root of a view hierarchy has a parent that is not a View, so the walk ends there
            // instead of casting it.
            if (!(parent.getParent() instanceof View)) {
                break;
            }
            parent = (View) parent.getParent();
        }
    }

    /**
     * 刷新点击事件
     */
    private void onRefreshClick(View v) {
        if (listener != null) {
            listener.onRefresh();
        }
    }
    
    /**
     * 登录按钮点击事件
     */
    private void onLoginClick(View v) {
        if (listener != null) {
            listener.onLogin();
        }
    }

    // 共用的尺寸同步方法
    private void syncHeightWithSheet() {
        // Without a sheet the height given by layout stays as it is. Params are written only when
        // the height differs, because setLayoutParams requests a new layout on every call.
        if (bottomSheetView != null) {
            int targetHeight = bottomSheetView.getVisibilityRegionHeight();
            ViewGroup.LayoutParams params = getLayoutParams();
            if (targetHeight != params.height) {
                params.height = targetHeight;
                setLayoutParams(params);
            }
        }
    }
    
    private void updateErrorViews() {
        // Exactly one panel is visible for a known type; any other value, including the initial
        // -1, hides both.
        switch (errorType) {
            case ERROR_TYPE_NO_WIFI:
                noWifiView.setVisibility(VISIBLE);
                noLoginView.setVisibility(GONE);
                break;
            case ERROR_TYPE_NO_LOGIN:
                noWifiView.setVisibility(GONE);
                noLoginView.setVisibility(VISIBLE);
                break;
            default:
                noWifiView.setVisibility(GONE);
                noLoginView.setVisibility(GONE);
                break;
        }
    }
    
    /**
     * initViews must have run already, otherwise noWifiView is still null when updateErrorViews
     * uses it.
     */
    public void setErrorType(int type) {
        this.errorType = type;
        updateErrorViews();
    }
    
    /**
     * 设置事件监听器
     */
    public void setEventListener(ErrorEventListener listener) {
        this.listener = listener;
    }
    
    /**
     * Needs initViews first, since titleView is assigned there.
     */
    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }
    
    // BottomSheet 回调接口实现
    @Override
    public void onRegionChanged(int contentHeight, int parentHeight) {
        // Uses contentHeight as the new height and ignores parentHeight. For example, a region of
        // 600 against a current MATCH_PARENT height of -1 sets the height to 600.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (contentHeight != params.height) {
            params.height = contentHeight;
            setLayoutParams(params);
        }
    }
    
    /**
     * Call once after the layout's children exist. It binds them by id, wires both buttons, and
     * applies whatever errorType was set beforehand.
     */
    public void initViews() {
        noWifiView = findViewById(FindDeviceResources.Id.ll_no_wifi);
        noLoginView = findViewById(FindDeviceResources.Id.ll_no_login);
        
        refreshView = findViewById(FindDeviceResources.Id.tv_refresh);
        loginButton = findViewById(FindDeviceResources.Id.btn_login);
        
        titleView = (TextView) findViewById(FindDeviceResources.Id.title);
        
        // 设置点击事件
        refreshView.setOnClickListener(this::onRefreshClick);
        loginButton.setOnClickListener(this::onLoginClick);
        
        // 初始化错误状态
        updateErrorViews();
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The ancestor search runs only while no sheet is cached, but registration below happens
        // on every attach and is paired with removal in onDetachedFromWindow.
        if (bottomSheetView == null) {
            findBottomSheetParent();
        }
        if (bottomSheetView != null) {
            bottomSheetView.addOffsetListener(this);
        }
        // 初始化时立即同步一次高度
        syncHeightWithSheet();
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering stops the sheet from calling back into a detached view; the cached
        // reference itself is not cleared.
        if (bottomSheetView != null) {
            bottomSheetView.removeOffsetListener(this);
        }
    }
}
