/*
 * Segmented control for picking one of three accuracy distances, 100, 250 or 500, shown as labeled
 * segments in a horizontal row. init builds the row, adds the segments with dividers between them
 * and posts a default selection of the middle one. A tap marks its segment as selected and reports
 * its distance to the listener. Selection shows through each segment's selected state, text color
 * and weight. When background blur is supported, init also swaps in state-based segment
 * backgrounds, blurs the row background with spring feedback, and adds a shadow.
 */
package com.xiaomi.finddevice.ui.v2map.trustlocation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import shadow.ShadowUtils;
import util.ScreenUtils;
import viewutil.SpringConfigs;
import viewutil.ViewSpringHelper;

import app.bluetooth.BlurUtils;

import app.drawing.SpringPresets;

public class TrustLocationAccuracySelector extends RelativeLayout {
    /**
     * Index-aligned with segmentDrawables and with segment positions 0 to 2; the value at the
     * tapped position is what the listener receives.
     */
    public final int[] distanceValues;
    /**
     * Row holding the children in the order segment, divider, segment, divider, segment.
     */
    public LinearLayout container;
    public AccuracySelectListener accuracyListener;
    public final int[] segmentDrawables;

    public interface AccuracySelectListener {

        /**
         * 精度选择回调
         *
         * @param accuracy 选择的精度值，单位：米
         */
        void onAccuracySelected(int accuracy);
    }

    public void setAccuracySelectListener(AccuracySelectListener listener) {
        accuracyListener = listener;
    }

    public TrustLocationAccuracySelector(Context context) {
        super(context);
        // Both arrays are assigned before init because addSegment reads them; every constructor
        // keeps this order.
        distanceValues = new int[]{100, 250, 500};
        segmentDrawables = new int[]{com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_drawable_left,
                com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_drawable_mid,
                com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_drawable_right};
        init();
    }

    public TrustLocationAccuracySelector(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        distanceValues = new int[]{100, 250, 500};
        segmentDrawables = new int[]{com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_drawable_left,
                com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_drawable_mid,
                com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_drawable_right};
        init();
    }

    public TrustLocationAccuracySelector(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        distanceValues = new int[]{100, 250, 500};
        segmentDrawables = new int[]{com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_drawable_left,
                com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_drawable_mid,
                com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_drawable_right};
        init();
    }

    public TrustLocationAccuracySelector(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        distanceValues = new int[]{100, 250, 500};
        segmentDrawables = new int[]{com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_drawable_left,
                com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_drawable_mid,
                com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_drawable_right};
        init();
    }

    /**
     * Selection is applied before the listener runs, so the row already shows the new choice when
     * the callback fires; tapping the middle segment reports 250.
     */
    public final void onSegmentClick(int position, View view) {
        setSelectedPosition(position);
        if (accuracyListener != null) {
            accuracyListener.onAccuracySelected(distanceValues[position]);
        }
    }

    /**
     * 设置选中的段
     */
    private void setSelectedPosition(int selectedSegment) {
        // Positions outside 0 to 2 are ignored and leave the current selection unchanged.
        if (selectedSegment < 0 || selectedSegment > 2) {
            // 超出范围
            return;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // With children segment 0, divider, segment 1, divider, segment 2, indices 0, 2 and 4
            // map to segments 0, 1 and 2. The dividers at 1 and 3 are plain Views and are skipped.
            if (child instanceof LinearLayout) {
                // 分段与分隔线交替排列，子视图下标除以 2 即为分段序号
                int segment = i  / 2;
                boolean isSelected = segment == selectedSegment;
                setSegmentSelected((LinearLayout) child, isSelected);
            }
        }
    }

    /**
     * Builds the view tree once per instance; a second call would add another row with three more
     * segments.
     */
    public final void init() {
        container = new LinearLayout(getContext());
        setBackground(getContext().getDrawable(com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_shadow));
        addView(container);
        container.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams containerLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        container.setLayoutParams(containerLayoutParams);
        container.setBackground(getContext().getDrawable(com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_selector_background));

        // Exactly three segments are created, matching the three entries of distanceValues and
        // segmentDrawables.
        for (int i = 0; i < 3; i++) {
            addSegment(i);
        }
        // The default of the middle segment is posted to run after construction. It goes through
        // setSelectedPosition, not onSegmentClick, so the listener is not told about it.
        post(() -> {
            selectDefaultSegment();
        });
        // When blur is supported, segment backgrounds become selection-driven, the row background
        // is cleared and blurred, and a shadow is added.
        if (BlurUtils.isBackgroundBlurSupported()) {
            applySegmentBackgrounds();
            styleButton(container);
            applyShadow();
        }
    }

    /**
     * 控制选中态
     */
    public final void applySegmentBackgrounds() {
        // index counts only segments, so left, middle and right backgrounds go to the three
        // segments even though dividers sit between them.
        int index = 0;
        int[] bgRes = {
                com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_accuracy_btn_left_bg,
                com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_accuracy_btn_mid_bg,
                com.xiaomi.finddevice.FindDeviceResources.Drawable2.trust_location_accuracy_btn_right_bg
        };
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof LinearLayout) {
                StateListDrawable stateListDrawable = new StateListDrawable();
                Drawable bg = getContext().getDrawable(bgRes[index]);
                // The selected entry is added first because a StateListDrawable uses the first
                // matching entry and the empty state set matches every state; unselected segments
                // show transparency.
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, bg);
                stateListDrawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
                // 将 StateListDrawable 设置为背景
                child.setBackground(stateListDrawable);
                index++;
            }
        }
    }

    public final void setSegmentSelected(LinearLayout segment, boolean isSelected) {
        // The label is the only child that addSegment puts into a segment.
        TextView textView = (TextView) segment.getChildAt(0);
        if (isSelected) {
            // setSelected drives the state_selected entry of the backgrounds built in
            // applySegmentBackgrounds.
            segment.setSelected(true);
            textView.setTextColor(getContext().getColor(com.xiaomi.finddevice.FindDeviceResources.Color2.trust_location_accuracy_text_select_color));
            textView.setTypeface(null, Typeface.BOLD);
        } else {
            segment.setSelected(false);
            textView.setTextColor(getContext().getColor(com.xiaomi.finddevice.FindDeviceResources.Color2.trust_location_accuracy_text_normal_color));
            textView.setTypeface(null, Typeface.NORMAL);
        }
    }

    public final void addSegment(int position) {

        LinearLayout segment = new LinearLayout(getContext());
        segment.setOrientation(LinearLayout.VERTICAL);
        segment.setGravity(Gravity.CENTER);
        // 66dp is only a minimum; the width still grows with the label, while the height is fixed
        // at 40dp.
        int w = dpToPx(66);
        segment.setMinimumWidth(w);
        // 宽度自适应内容
        LayoutParams segmentParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                dpToPx(40)
        );
        segment.setLayoutParams(segmentParams);
        segment.setBackgroundResource(segmentDrawables[position]);
        // 创建 TextView
        TextView textView = new TextView(getContext());
        // The plural form is chosen by the distance, and the same distance fills the format
        // argument; position 2 uses 500 for both.
        textView.setText(String.format(getContext().getResources().getQuantityString(com.xiaomi.finddevice.FindDeviceResources.Plurals.find_device_detail_distance_range_m,
                distanceValues[position], distanceValues[position])));
        textView.setGravity(Gravity.CENTER);
        segment.addView(textView);

        // 添加分隔线
        if (position > 0) {
            View divider = new View(getContext());
            LayoutParams dividerParams = new LayoutParams(
                    dpToPx(0.5f),
                    dpToPx(40)
            );
            divider.setLayoutParams(dividerParams);
            divider.setBackgroundColor(getContext().getColor(com.xiaomi.finddevice.FindDeviceResources.Color2.trust_location_accuracy_divider_color));
            container.addView(divider);
        }
        segment.setOnClickListener(v -> onSegmentClick(position, v));
        // 将 Segment 添加到容器
        container.addView(segment);
    }

    public final int dpToPx(float dp) {
        return ScreenUtils.dpToPx(getContext(), dp);
    }

    public final void selectDefaultSegment() {
        // Index 1 is the middle segment, the one for 250.
        setSelectedPosition(1);
    }

    public final void applyShadow() {
        // Repeats init's check, so a direct call on a device without blur support does nothing.
        if (!BlurUtils.isBackgroundBlurSupported()) return;

        ShadowUtils.setShadow(
                this,
                Color.BLACK,
                0.0f,
                6.0f,
                20.0f
        );
    }

    public final void styleButton(LinearLayout button) {
        if (BlurUtils.isBackgroundBlurSupported()) {
            // The row background must be a GradientDrawable or this cast throws
            // ClassCastException. Its fill is cleared so the blur shows through.
            GradientDrawable drawable = (GradientDrawable) button.getBackground();
            drawable.setColor(Color.TRANSPARENT);
            final float BLUR_RADIUS = 8.0f;
            BlurUtils.applyBackgroundBlur(
                    getContext(),
                    button,
                    BLUR_RADIUS,
                    com.xiaomi.finddevice.FindDeviceResources.ColorList.trust_location_selector_colors
            );
            // Spring feedback is attached to the row only on the blur path.
            ViewSpringHelper.apply(button, new SpringConfigs.SpringConfig(SpringPresets.standardParams));
        }
    }
}
