/*
 * Draws a popup panel made of a content view with a small arrow image attached to one of its
 * edges, covering the twelve arrow modes that the switches handle: top, bottom, left or right,
 * each centred or near one end. Both children are found by id after inflation. onMeasure first
 * sets the arrow image if none is set, then lets FrameLayout measure both children, then caps the
 * content height and sizes the panel as content plus arrow along one axis. onLayout places the
 * arrow from the mode, then places the content relative to the arrow's point. In right-to-left
 * layouts the left and right positions and images swap.
 */
package miuix.internal.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import compat.DrawableLoader;
import res.R;
import app.ui.compat.EdgeToEdgeHelper;

public class ArrowActionSheetPanel extends FrameLayout {
    /**
     * Chosen arrow side and position, read by measuring, layout and image selection; set it with
     * setArrowMode before the first measure pass.
     */
    public Ai2000CommandFactory.ArrowMode arrowMode;
    public Context context;
    public int panelRadius;
    /**
     * Gap in pixels between the arrow and the nearer end of the content edge in the corner modes,
     * such as TOP_LEFT or RIGHT_BOTTOM.
     */
    public int linkOffset;
    /**
     * Height cap in pixels that measureArrowAndContent applies to the content, or to content plus
     * arrow when the arrow sits above or below.
     */
    public int maxContentHeight;
    public ViewGroup contentView;
    public AppCompatImageView arrowView;
    public int arrowLongSide;
    public int arrowShortSide;

    public ArrowActionSheetPanel(@NonNull Context context) {
        // Chains to the three-argument constructor with no attributes and a default style
        // attribute of 0.
        this(context, null, 0);
    }

    public ArrowActionSheetPanel(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Chains to the three-argument constructor with a default style attribute of 0.
        this(context, attrs, 0);
    }

    public ArrowActionSheetPanel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Each dimension resource is read once, already converted to pixels, so later measure and
        // layout work needs no unit conversion.
        this.panelRadius = this.context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_action_sheet_content_panel_radius);
        this.linkOffset = this.context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_action_sheet_arrow_icon_link_offset);
        this.arrowLongSide = this.context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_action_sheet_arrow_icon_long_side);
        this.arrowShortSide = this.context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_action_sheet_arrow_icon_short_side);
        this.maxContentHeight = context.getResources().getDimensionPixelSize(R.dimen.miuix_appcompat_action_sheet_arrow_content_panel_max_height);
    }


    /**
     * 计算箭头view的位置
     */
    public final Point calculateArrowPosition(Ai2000CommandFactory.ArrowMode arrow) {
        // The point is the arrow's top-left corner in this panel's coordinates. Top modes use y 0
        // and bottom modes use the content's measured height, so the arrow sits just below the
        // content. Left modes use x 0 and right modes use the content's measured width. RTL swaps
        // the left and right results.
        Point point = new Point();
        boolean isRTLMode = EdgeToEdgeHelper.isRtl(this);
        switch (arrow) {
            case ARROW_TOP_MODE:
                // Centres the arrow on the content: content 320 and arrow 36 give x = 160 - 18 =
                // 142.
                point.x = contentView.getMeasuredWidth() / 2  - arrowView.getWidth() / 2;
                point.y = 0;
                break;
            case ARROW_TOP_LEFT_MODE:
                // RTL mirrors the anchor to the right end: content 300, linkOffset 24 and arrow 40
                // give x = 300 - 24 - 40 = 236, so the arrow's right edge is 24 px in from the
                // content's right edge.
                if (isRTLMode) {
                    point.x = contentView.getMeasuredWidth() - linkOffset - arrowView.getWidth();
                    point.y = 0;
                } else {
                    point.x = linkOffset;
                    point.y = 0;
                }
                break;
            case ARROW_TOP_RIGHT_MODE:
                if (isRTLMode) {
                    point.x = linkOffset;
                    point.y = 0;
                } else {
                    point.x = contentView.getMeasuredWidth() - linkOffset - arrowView.getWidth();
                    point.y = 0;
                }
                break;
            case ARROW_BOTTOM_MODE:
                point.x = contentView.getMeasuredWidth() / 2 - arrowView.getWidth() / 2;
                // The arrow starts where the content ends, so the content above it fills y 0 to
                // its own height.
                point.y = contentView.getMeasuredHeight();
                break;
            case ARROW_BOTTOM_LEFT_MODE:
                if (isRTLMode) {
                    point.x = contentView.getMeasuredWidth() - linkOffset - arrowView.getWidth();
                    point.y = contentView.getMeasuredHeight();
                } else {
                    point.x = linkOffset;
                    point.y = contentView.getMeasuredHeight();
                }
                break;
            case ARROW_BOTTOM_RIGHT_MODE:
                if (isRTLMode) {
                    point.x = linkOffset;
                    point.y = contentView.getMeasuredHeight();
                } else {
                    point.x = contentView.getMeasuredWidth() - linkOffset - arrowView.getWidth();
                    point.y = contentView.getMeasuredHeight();
                }
                break;
            case ARROW_LEFT_MODE:
                // In RTL a LEFT arrow moves to the right side, at x equal to the content width,
                // matching the right-facing image that updateArrowDrawable picks.
                if (isRTLMode) {
                    point.x = contentView.getMeasuredWidth();
                    point.y = contentView.getMeasuredHeight() / 2 - arrowView.getHeight() / 2;
                } else {
                    point.x = 0;
                    point.y = contentView.getMeasuredHeight() / 2 - arrowView.getHeight() / 2;
                }
                break;
            case ARROW_LEFT_TOP_MODE:
                if (isRTLMode) {
                    point.x = contentView.getMeasuredWidth();
                    point.y = linkOffset;
                } else {
                    point.x = 0;
                    point.y = linkOffset;
                }
                break;
            case ARROW_LEFT_BOTTOM_MODE:
                if (isRTLMode) {
                    point.x = contentView.getMeasuredWidth();
                    // Places the arrow's bottom edge linkOffset above the content's bottom: height
                    // 500, offset 24 and arrow 20 give y = 456.
                    point.y = contentView.getMeasuredHeight() - linkOffset - arrowView.getMeasuredHeight();
                } else {
                    point.x = 0;
                    point.y = contentView.getMeasuredHeight() - linkOffset - arrowView.getHeight();
                }
                break;
            case ARROW_RIGHT_MODE:
                if (isRTLMode) {
                    point.x = 0;
                    point.y = contentView.getMeasuredHeight() / 2 - arrowView.getHeight() / 2;
                } else {
                    point.x = contentView.getMeasuredWidth();
                    point.y = contentView.getMeasuredHeight() / 2 - arrowView.getHeight() / 2;
                }
                break;
            case ARROW_RIGHT_TOP_MODE:
                if (isRTLMode) {
                    point.x = 0;
                    point.y = linkOffset;
                } else {
                    point.x = contentView.getMeasuredWidth();
                    point.y = linkOffset;
                }
                break;
            case ARROW_RIGHT_BOTTOM_MODE:
                if (isRTLMode) {
                    point.x = 0;
                    point.y = contentView.getMeasuredHeight() - linkOffset - arrowView.getHeight();
                } else {
                    point.x = contentView.getMeasuredWidth();
                    point.y = contentView.getMeasuredHeight() - linkOffset - arrowView.getMeasuredHeight();
                }
                break;
        }
        return point;
    }

    public final Point calculateContentPosition(Ai2000CommandFactory.ArrowMode arrow, Point arrowPosition) {
        // Works backwards from the arrow's point so that the content's edge touches the arrow. For
        // the points calculateArrowPosition returns, the result lands at 0 on the axis the arrow
        // does not push aside.
        Point point = new Point();
        boolean isRTLMode = EdgeToEdgeHelper.isRtl(this);
        switch (arrow) {
            case ARROW_TOP_MODE:
                // Undoes the centring. With arrow x 130, content 300 and arrow 40, x = 130 - (300
                // / 2 - 40 / 2) = 0.
                point.x = arrowPosition.x - (contentView.getMeasuredWidth() / 2 - arrowView.getMeasuredWidth() / 2);
                // Content starts just below the arrow: arrow y 0 and height 20 put the content at
                // y 20, filling the rest of the panel height that measureArrowAndContent set.
                point.y = arrowPosition.y + arrowView.getMeasuredHeight();
                break;
            case ARROW_TOP_LEFT_MODE:
                if (isRTLMode) {
                    // Reverses the RTL anchor at the right end: arrow x 236 with content 300,
                    // arrow 40 and offset 24 gives 236 - (300 - 40 - 24) = 0.
                    point.x = arrowPosition.x - (contentView.getMeasuredWidth() - arrowView.getMeasuredWidth() - linkOffset);
                    point.y = arrowPosition.y + arrowView.getMeasuredHeight();
                } else {
                    // Arrow x equal to linkOffset gives content x 0.
                    point.x = arrowPosition.x - linkOffset;
                    point.y = arrowPosition.y + arrowView.getMeasuredHeight();
                }
                break;
            case ARROW_TOP_RIGHT_MODE:
                if (isRTLMode) {
                    point.x = arrowPosition.x - linkOffset;
                    point.y = arrowPosition.y + arrowView.getMeasuredHeight();
                } else {
                    point.x = arrowPosition.x - (contentView.getMeasuredWidth() - arrowView.getMeasuredWidth() - linkOffset);
                    point.y = arrowPosition.y + arrowView.getMeasuredHeight();
                }
                break;
            case ARROW_BOTTOM_MODE:
                point.x = arrowPosition.x - (contentView.getMeasuredWidth() / 2 - arrowView.getMeasuredWidth() / 2);
                // Arrow y equal to the content height, say 500, gives 500 - 500 = 0, so the
                // content sits above the arrow.
                point.y = arrowPosition.y - contentView.getMeasuredHeight();
                break;
            case ARROW_BOTTOM_LEFT_MODE:
                if (isRTLMode) {
                    point.x = arrowPosition.x - (contentView.getMeasuredWidth() - arrowView.getMeasuredWidth() - linkOffset);
                    point.y = arrowPosition.y - contentView.getMeasuredHeight();
                } else {
                    point.x = arrowPosition.x - linkOffset;
                    point.y = arrowPosition.y - contentView.getMeasuredHeight();
                }
                break;
            case ARROW_BOTTOM_RIGHT_MODE:
                if (isRTLMode) {
                    point.x = arrowPosition.x - linkOffset;
                    point.y = arrowPosition.y - contentView.getMeasuredHeight();
                } else {
                    point.x = arrowPosition.x - (contentView.getMeasuredWidth() - arrowView.getMeasuredWidth() - linkOffset);
                    point.y = arrowPosition.y - contentView.getMeasuredHeight();
                }
                break;
            case ARROW_LEFT_MODE:
                if(isRTLMode) {
                    // In RTL the arrow is to the right of the content, so the content ends at the
                    // arrow's x: arrow x 300 with content 300 gives x 0.
                    point.x = arrowPosition.x - contentView.getMeasuredWidth();
                    point.y = arrowPosition.y - (contentView.getMeasuredHeight() / 2 - arrowView.getMeasuredHeight() / 2);
                } else {
                    // Content starts after the arrow: arrow x 0 and width 20 give content x 20.
                    point.x = arrowPosition.x + arrowView.getMeasuredWidth();
                    point.y = arrowPosition.y - (contentView.getMeasuredHeight() / 2 - arrowView.getMeasuredHeight() / 2);
                }
                break;
            case ARROW_LEFT_TOP_MODE:
                if (isRTLMode) {
                    point.x = arrowPosition.x - contentView.getMeasuredWidth();
                    point.y = arrowPosition.y - linkOffset;
                } else {
                    point.x = arrowPosition.x + arrowView.getMeasuredWidth();
                    point.y = arrowPosition.y - linkOffset;
                }
                break;
            case ARROW_LEFT_BOTTOM_MODE:
                if (isRTLMode) {
                    point.x = arrowPosition.x - contentView.getMeasuredWidth();
                    // Arrow y of 456 with height 500, arrow 20 and offset 24 gives 456 - (500 - 20
                    // - 24) = 0.
                    point.y = arrowPosition.y - (contentView.getMeasuredHeight() - arrowView.getMeasuredHeight() - linkOffset);
                } else {
                    point.x = arrowPosition.x + arrowView.getMeasuredWidth();
                    point.y = arrowPosition.y - (contentView.getMeasuredHeight() - arrowView.getMeasuredHeight() - linkOffset);
                }
                break;
            case ARROW_RIGHT_MODE:
                if (isRTLMode) {
                    point.x = arrowPosition.x + arrowView.getMeasuredWidth();
                    point.y = arrowPosition.y - (contentView.getMeasuredHeight() / 2 - arrowView.getMeasuredHeight() / 2);
                } else {
                    // The arrow is at x equal to the content width, so subtracting that width puts
                    // the content at x 0 to its left.
                    point.x = arrowPosition.x - contentView.getMeasuredWidth();
                    point.y = arrowPosition.y - (contentView.getMeasuredHeight() / 2 - arrowView.getMeasuredHeight() / 2);
                }
                break;
            case ARROW_RIGHT_TOP_MODE:
                if (isRTLMode) {
                    point.x = arrowPosition.x + arrowView.getMeasuredWidth();
                    point.y = arrowPosition.y - linkOffset;
                } else {
                    point.x = arrowPosition.x - contentView.getMeasuredWidth();
                    point.y = arrowPosition.y - linkOffset;
                }
                break;
            case ARROW_RIGHT_BOTTOM_MODE:
                if (isRTLMode) {
                    point.x = arrowPosition.x + arrowView.getMeasuredWidth();
                    point.y = arrowPosition.y - (contentView.getMeasuredHeight() - arrowView.getMeasuredHeight() - linkOffset);
                } else {
                    point.x = arrowPosition.x - contentView.getMeasuredWidth();
                    point.y = arrowPosition.y - (contentView.getMeasuredHeight() - arrowView.getMeasuredHeight() - linkOffset);
                }
                break;
        }
        return point;
    }

    /**
     * 布局箭头
     *
     * @return 箭头对应的坐标点
     */
    public final Point layoutArrow() {
        // Uses the arrow's measured size for its bounds, so it needs a measure pass first, and it
        // needs arrowMode to be set.
        Point point = calculateArrowPosition(this.arrowMode);
        arrowView.layout(point.x,
                point.y,
                point.x + arrowView.getMeasuredWidth(),
                point.y + arrowView.getMeasuredHeight());
        return point;
    }

    /**
     * 布局内容
     *
     * @param point 箭头对应的坐标点
     */
    public final void layoutContent(Point point) {
        // Must run after layoutArrow, because the content's position comes from the arrow point
        // that call returns.
        Point contentPoint = calculateContentPosition(this.arrowMode, point);
        contentView.layout(contentPoint.x,
                contentPoint.y,
                contentPoint.x + contentView.getMeasuredWidth(),
                contentPoint.y + contentView.getMeasuredHeight());
    }

    /**
     * 更新箭头的图标
     */
    public final void updateArrowDrawable(Ai2000CommandFactory.ArrowMode arrow) {
        // Top and bottom images depend only on night mode. Left and right images also swap in RTL,
        // which matches the mirrored x positions from calculateArrowPosition.
        boolean isDarkMode = EdgeToEdgeHelper.isNightMode(context);
        Drawable drawable = null;
        boolean isRTLMode = EdgeToEdgeHelper.isRtl(this);
        switch (arrow) {
            case ARROW_TOP_MODE:
            case ARROW_TOP_LEFT_MODE:
            case ARROW_TOP_RIGHT_MODE:
                drawable = isDarkMode ? DrawableLoader.getDrawable(
                        context,
                        R.drawable.miuix_appcompat_arrow_action_sheet_top_dark)
                        : DrawableLoader.getDrawable(
                        context,
                        R.drawable.miuix_appcompat_arrow_action_sheet_top_light);
                break;
            case ARROW_BOTTOM_MODE:
            case ARROW_BOTTOM_LEFT_MODE:
            case ARROW_BOTTOM_RIGHT_MODE:
                drawable = isDarkMode ? DrawableLoader.getDrawable(
                        context,
                        R.drawable.miuix_appcompat_arrow_action_sheet_bottom_dark)
                        : DrawableLoader.getDrawable(
                        context,
                        R.drawable.miuix_appcompat_arrow_action_sheet_bottom_light);
                break;
            case ARROW_LEFT_MODE:
            case ARROW_LEFT_TOP_MODE:
            case ARROW_LEFT_BOTTOM_MODE:
                drawable = isRTLMode ? (isDarkMode ? DrawableLoader.getDrawable(
                        context,
                        R.drawable.miuix_appcompat_arrow_action_sheet_right_dark)
                        : DrawableLoader.getDrawable(
                        context,
                        R.drawable.miuix_appcompat_arrow_action_sheet_right_light))
                        : (isDarkMode ? DrawableLoader.getDrawable(
                        context,
                        R.drawable.miuix_appcompat_arrow_action_sheet_left_dark)
                        : DrawableLoader.getDrawable(
                        context,
                        R.drawable.miuix_appcompat_arrow_action_sheet_left_light));
                break;
            case ARROW_RIGHT_MODE:
            case ARROW_RIGHT_TOP_MODE:
            case ARROW_RIGHT_BOTTOM_MODE:
                drawable = isRTLMode ? (isDarkMode ? DrawableLoader.getDrawable(
                        context,
                        R.drawable.miuix_appcompat_arrow_action_sheet_left_dark)
                        : DrawableLoader.getDrawable(
                        context,
                        R.drawable.miuix_appcompat_arrow_action_sheet_left_light))
                        : (isDarkMode ? DrawableLoader.getDrawable(
                        context,
                        R.drawable.miuix_appcompat_arrow_action_sheet_right_dark)
                        : DrawableLoader.getDrawable(
                        context,
                        R.drawable.miuix_appcompat_arrow_action_sheet_right_light));
                break;
        }
        // A mode outside the twelve cases leaves drawable null, which clears the arrow image.
        arrowView.setImageDrawable(drawable);
    }

    public final void measureArrowAndContent() {
        // These sizes come from the children measured by FrameLayout's onMeasure, which onMeasure
        // calls just before this method.
        int arrowWidth = arrowView.getMeasuredWidth();
        int arrowHeight = arrowView.getMeasuredHeight();
        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();


        // 如果内容高度超过最大高度，则设置为最大高度。点击箭头的边高度需要减去箭头高度
        if (arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_TOP_LEFT_MODE || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_TOP_RIGHT_MODE
         || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_BOTTOM_LEFT_MODE || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_BOTTOM_RIGHT_MODE
         || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_TOP_MODE || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_BOTTOM_MODE) {
            // Here the arrow adds to the height, so the content gets only the space left: max 600,
            // arrow 20 and content 700 give a new AT_MOST limit of 580.
            if (contentHeight > maxContentHeight - arrowHeight) {
                // Keeping the current width EXACTLY means the new measure changes only the height,
                // and the content may stay shorter than the limit.
                int contentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
                int contentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxContentHeight - arrowHeight, MeasureSpec.AT_MOST);
                // measureChild treats these specs as the parent's and combines them with the
                // content's layout params and this panel's padding.
                measureChild(contentView, contentWidthMeasureSpec, contentHeightMeasureSpec);
                contentHeight = contentView.getMeasuredHeight();
            }
        } else if (arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_LEFT_MODE || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_RIGHT_MODE
                || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_LEFT_TOP_MODE || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_LEFT_BOTTOM_MODE
                || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_RIGHT_TOP_MODE || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_RIGHT_BOTTOM_MODE) {
            // The arrow sits beside the content, so the whole cap is available to the content
            // height.
            if (contentHeight > maxContentHeight) {
                int contentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
                int contentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxContentHeight, MeasureSpec.AT_MOST);
                measureChild(contentView, contentWidthMeasureSpec, contentHeightMeasureSpec);
                contentHeight = contentView.getMeasuredHeight();
            }
        }

        // 设置总尺寸
        if (arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_TOP_LEFT_MODE || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_TOP_RIGHT_MODE
                || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_BOTTOM_LEFT_MODE || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_BOTTOM_RIGHT_MODE
                || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_TOP_MODE || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_BOTTOM_MODE) {
            // The arrow lies within the content's width, so only its height is added: content 300
            // by 580 with a 20 px arrow gives a panel of 300 by 600.
            setMeasuredDimension(contentWidth, arrowHeight + contentHeight);
        } else if (arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_LEFT_MODE || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_RIGHT_MODE
                || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_LEFT_TOP_MODE || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_LEFT_BOTTOM_MODE
                || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_RIGHT_TOP_MODE || arrowMode == Ai2000CommandFactory.ArrowMode.ARROW_RIGHT_BOTTOM_MODE) {
            // The arrow sits beside the content, so its width is added and its height is not
            // counted. A mode that matches neither group keeps the size FrameLayout's onMeasure
            // set.
            setMeasuredDimension(arrowWidth + contentWidth, contentHeight);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both fields stay null until inflation finishes, and measuring and layout dereference
        // them, so the layout must contain views with these ids of these types.
        this.arrowView = (AppCompatImageView) findViewById(R.id.action_sheet_arrow_view);
        this.contentView = (ViewGroup) findViewById(R.id.action_sheet_content);
    }

    @Override // android.view.ViewGroup
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // FrameLayout first places the children by gravity; the two calls after it overwrite those
        // bounds. The arrow goes first because the content's position is derived from it.
        super.onLayout(changed, l, t, r, b);
        layoutContent(layoutArrow());
    }

    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The image is loaded only when none is set, so the mode in effect at the first measure
        // picks it. A later mode change does not swap the image here unless updateArrowDrawable is
        // called directly.
        if (arrowView.getDrawable() == null) {
            updateArrowDrawable(arrowMode);
        }
        // This measures both children first, so the measured sizes that measureArrowAndContent
        // reads and adjusts exist before it runs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureArrowAndContent();
    }

    public void setArrowMode(Ai2000CommandFactory.ArrowMode mode) {
        // Only stores the mode without requesting layout, so the new mode takes effect on the next
        // measure and layout pass.
        arrowMode = mode;
    }
}
