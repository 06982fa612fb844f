/*
 * Binds a preference row built from a fixed guide layout and exposes its views so outside code can
 * fill them in. When the row is bound, onBindViewHolder looks up a device header (icon, name,
 * hint), four content blocks and three Space views, stores them in fields, and then calls the
 * registered GuideBindListener. Each content block is a container, an image, a title and a
 * summary. A listener set with setListener before the bind can fill the views from onBound. Until
 * the first bind, every view field and getter is null.
 */
package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.finddevice.FindDeviceResources;

import miuix.preference.CommentPreference;

public class LostModeGuidePreference extends CommentPreference {
    /**
     * The contentN fields form four parallel groups of container, image, title and summary. Each
     * group is assigned together in onBindViewHolder, and this class sets them nowhere else.
     */
    public LinearLayout content1;
    public ImageView content1Image;
    public TextView content1Summary;
    public TextView content1Title;
    public LinearLayout content2;
    public ImageView content2Image;
    public TextView content2Summary;
    public TextView content2Title;
    public LinearLayout content3;
    public ImageView content3Image;
    public TextView content3Summary;
    public TextView content3Title;
    public LinearLayout content4;
    public ImageView content4Image;
    public TextView content4Summary;
    public TextView content4Title;
    /**
     * These are the device header views. Like every view field here, they hold null until
     * onBindViewHolder runs and are replaced on each later bind.
     */
    public TextView deviceHint;
    public ImageView deviceIcon;
    public TextView deviceName;
    /**
     * This callback is optional; when it is null, binding completes without notifying anyone. Only
     * the most recently set listener is kept.
     */
    public GuideBindListener listener;
    /**
     * These are Space separators. splitLine1, splitLine2 and splitLine3 are looked up right after
     * content blocks 1, 2 and 3, and no separator follows block 4.
     */
    public Space splitLine1;
    public Space splitLine2;
    public Space splitLine3;

    /** Notified after the views of the guide layout have been bound. */
    public interface GuideBindListener {
        void onBound();
    }

    public LostModeGuidePreference(@NonNull Context context) {
        super(context);
        // Every constructor selects the same layout through setLayoutResource, so all four entry points render
        // identically.
        setLayoutResource(FindDeviceResources.Layout.lost_mode_guide_view);
    }

    public LostModeGuidePreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(FindDeviceResources.Layout.lost_mode_guide_view);
    }

    public LostModeGuidePreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(FindDeviceResources.Layout.lost_mode_guide_view);
    }

    public LostModeGuidePreference(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(FindDeviceResources.Layout.lost_mode_guide_view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        // The base CommentPreference binding runs first, so the row's inherited parts are already
        // bound when the listener fires at the end of this method.
        super.onBindViewHolder(holder);
        // Each lookup reads from the holder passed in. When the same preference is bound again
        // with another holder, these fields and the getters switch to that holder's views.
        this.deviceIcon = (ImageView) holder.findViewById(FindDeviceResources.Id.device_icon);
        this.deviceName = (TextView) holder.findViewById(FindDeviceResources.Id.device_name);
        this.deviceHint = (TextView) holder.findViewById(FindDeviceResources.Id.device_hint);
        this.content1 = (LinearLayout) holder.findViewById(FindDeviceResources.Id.content1);
        this.content1Image = (ImageView) holder.findViewById(FindDeviceResources.Id.content1_image);
        this.content1Title = (TextView) holder.findViewById(FindDeviceResources.Id.content1_title);
        this.content1Summary = (TextView) holder.findViewById(FindDeviceResources.Id.content1_summary);
        this.splitLine1 = (Space) holder.findViewById(FindDeviceResources.Id.split_line1);
        this.content2 = (LinearLayout) holder.findViewById(FindDeviceResources.Id.content2);
        this.content2Image = (ImageView) holder.findViewById(FindDeviceResources.Id.content2_image);
        this.content2Title = (TextView) holder.findViewById(FindDeviceResources.Id.content2_title);
        this.content2Summary = (TextView) holder.findViewById(FindDeviceResources.Id.content2_summary);
        this.splitLine2 = (Space) holder.findViewById(FindDeviceResources.Id.split_line2);
        this.content3 = (LinearLayout) holder.findViewById(FindDeviceResources.Id.content3);
        this.content3Image = (ImageView) holder.findViewById(FindDeviceResources.Id.content3_image);
        this.content3Title = (TextView) holder.findViewById(FindDeviceResources.Id.content3_title);
        this.content3Summary = (TextView) holder.findViewById(FindDeviceResources.Id.content3_summary);
        this.splitLine3 = (Space) holder.findViewById(FindDeviceResources.Id.split_line3);
        this.content4 = (LinearLayout) holder.findViewById(FindDeviceResources.Id.content4);
        this.content4Image = (ImageView) holder.findViewById(FindDeviceResources.Id.content4_image);
        this.content4Title = (TextView) holder.findViewById(FindDeviceResources.Id.content4_title);
        this.content4Summary = (TextView) holder.findViewById(FindDeviceResources.Id.content4_summary);
        // The listener is copied to a local before the null check. It is invoked only after all
        // twenty-two view fields above are assigned, so onBound can rely on every getter returning
        // a view from this bind.
        GuideBindListener guideBindListener = this.listener;
        if (guideBindListener != null) {
            guideBindListener.onBound();
        }
    }

    /**
     * A new listener takes effect at the next bind. Setting one after the row was bound does not
     * call onBound for the bind that already happened, and passing null removes the callback.
     */
    public void setListener(GuideBindListener listener) {
        this.listener = listener;
    }

    /**
     * Each getter returns whatever the last bind stored, or null before any bind.
     */
    public ImageView getDeviceIcon() {
        return this.deviceIcon;
    }

    public TextView getDeviceName() {
        return this.deviceName;
    }

    public TextView getDeviceHint() {
        return this.deviceHint;
    }

    public LinearLayout getContent1() {
        return this.content1;
    }

    public LinearLayout getContent2() {
        return this.content2;
    }

    public LinearLayout getContent3() {
        return this.content3;
    }

    public LinearLayout getContent4() {
        return this.content4;
    }

    public ImageView getContent1Image() {
        return this.content1Image;
    }

    public ImageView getContent2Image() {
        return this.content2Image;
    }

    public ImageView getContent3Image() {
        return this.content3Image;
    }

    public ImageView getContent4Image() {
        return this.content4Image;
    }

    public TextView getContent1Title() {
        return this.content1Title;
    }

    public TextView getContent2Title() {
        return this.content2Title;
    }

    public TextView getContent3Title() {
        return this.content3Title;
    }

    public TextView getContent4Title() {
        return this.content4Title;
    }

    public TextView getContent1Summary() {
        return this.content1Summary;
    }

    public TextView getContent2Summary() {
        return this.content2Summary;
    }

    public TextView getContent3Summary() {
        return this.content3Summary;
    }

    public TextView getContent4Summary() {
        return this.content4Summary;
    }

    public Space getSplitLine1() {
        return this.splitLine1;
    }

    public Space getSplitLine2() {
        return this.splitLine2;
    }

    public Space getSplitLine3() {
        return this.splitLine3;
    }
}
