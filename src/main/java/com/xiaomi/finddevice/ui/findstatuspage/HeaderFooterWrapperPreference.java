package com.xiaomi.finddevice.ui.findstatuspage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.xiaomi.finddevice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list item that shows views supplied by the page (a header or footer, e.g. the permission
 * declaration header) instead of a title and summary. It is not selectable.
 */
public class HeaderFooterWrapperPreference extends Preference {
    private final List<View> views = new ArrayList<>();

    public HeaderFooterWrapperPreference(Context context) {
        this(context, null);
    }

    public HeaderFooterWrapperPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_header_footer_wrapper);
        setSelectable(false);
    }

    public void addHeaderFooterView(View view) {
        views.add(view);
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ViewGroup container = (ViewGroup) holder.itemView;
        container.removeAllViews();
        for (View view : views) {
            // A view moves to the newly bound item when the list rebinds.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
    }
}
