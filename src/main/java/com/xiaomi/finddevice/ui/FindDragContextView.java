package com.xiaomi.finddevice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the panels shown as content of the main screen's draggable bottom sheet (device detail,
 * tracking detail). The sheet asks its content canScrollVertically to decide whether a vertical
 * drag scrolls the content or moves the sheet; the panels override it.
 */
public class FindDragContextView extends FrameLayout {

    public FindDragContextView(Context context) {
        super(context);
    }

    public FindDragContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FindDragContextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
