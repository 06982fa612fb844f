/*
 * A sheet of selectable tag icons laid out as wrapping rows in a RecyclerView. Each icon click
 * comes back from TagIconAdapter to onIconClicked, which reports the chosen item to
 * OnIconSelectListener and then dismisses the bottom sheet. The close button reports null instead.
 * Both paths cast the context to FindMainActivity to reach its bottom sheet helper.
 */
package com.xiaomi.finddevice.ui.devicelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.xiaomi.finddevice.FindDeviceResources;
import com.xiaomi.finddevice.ui.FindMainActivity;

import bottomsheet.BottomSheetModalUIHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import miuix.recyclerview.widget.RecyclerView;

public class TagIconView extends FrameLayout implements TagIconAdapter.OnIconClickListener {
    public static final String TAG = "TagRenameView";
    public List<TagAdapter.TagItem> icons;
    public RecyclerView recyclerView;
    public TagIconAdapter adapter;
    public OnIconSelectListener resultListener;
    public View contentView;

    /**
     * The only constructor that sets the item list and result listener; they are assigned before
     * initViews so that the adapter receives the list.
     */
    public TagIconView(@NonNull Context context, List<TagAdapter.TagItem> icons, OnIconSelectListener resultListener) {
        super(context);
        this.icons = icons;
        this.resultListener = resultListener;
        initViews();
    }

    public TagIconView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TagIconView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TagIconView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    @Override
    public void onIconClicked(TagAdapter.TagItem bean) {
        // The listener is told before the sheet is dismissed, so it sees the choice while the
        // sheet is still open.
        resultListener.onIconSelected(bean);
        BottomSheetModalUIHelper bottomSheetUIHelper = ((FindMainActivity) getContext()).getBottomSheetUIHelper();
        if (bottomSheetUIHelper != null) {
            bottomSheetUIHelper.dismissBottomSheet();
        }
    }

    public void onCloseClick() {
        // Null tells the listener that nothing was chosen.
        this.resultListener.onIconSelected(null);
        BottomSheetModalUIHelper bottomSheetUIHelper = ((FindMainActivity) getContext()).getBottomSheetUIHelper();
        if (bottomSheetUIHelper != null) {
            bottomSheetUIHelper.dismissBottomSheet();
        }
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(FindDeviceResources.Layout.tag_select_icon, this, true);
        recyclerView = findViewById(FindDeviceResources.Id.flexbox_layout);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext());
        // Row direction with wrapping places the icons left to right and starts a new row when one
        // is full.
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        findViewById(FindDeviceResources.Id.close_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TagIconView.this.onCloseClick();
            }
        });
        recyclerView.setLayoutManager(flexboxLayoutManager);
        setupAdapter(icons);
    }

    /**
     * Builds a new adapter each call, with this view as its click listener.
     */
    public final void setupAdapter(List<TagAdapter.TagItem> beans) {
        adapter = new TagIconAdapter(beans, this);
        recyclerView.setAdapter(adapter);
    }

    public interface OnIconSelectListener {
        void onIconSelected(TagAdapter.TagItem bean);
    }
}
