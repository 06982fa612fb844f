/*
 * A bottom-navigation menu view that splits the available width among its item views and lays them
 * out in a single row with fixed gaps, mirrored for right-to-left layouts. onMeasure computes
 * itemSpacing, sideMargin and one width per child in itemWidths, measures each visible child to
 * that width exactly, and reports the sum as its own width. onLayout then places children purely
 * from their measured widths and itemSpacing, so it depends on measure having run first. The label
 * and compact-mode queries here always return false.
 */
package miuix.navigator.bottomnavigation;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

import util.ScreenUtils;

import miuix.navigator.AppResources;
import miuix.navigator.navigation.NavigationBarItemView;
import miuix.navigator.navigation.NavigationBarMenuView;

import widget.popupmenu.NavigationMenu;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public class BottomNavigationMenuView extends NavigationBarMenuView {

    // Gap between adjacent items in dp; converted to pixels into itemSpacing on every measure
    // pass.
    public final int spacingDp = 11;
    public final int marginDp = 8;
    // Item width bounds read once from dimension resources in the constructor.
    public final int maxItemWidth;
    public final int minItemWidth;
    public final int maxActiveItemWidth;
    public final int minActiveItemWidth;
    public int itemSpacing;
    public int sideMargin;
    // One entry per child index, 0 for gone children; cleared and rebuilt on each measure, so it
    // is indexed by child position rather than by visible position.
    public final List<Integer> itemWidths = new ArrayList<>();
    public boolean itemHorizontalTranslationEnabled;


    public BottomNavigationMenuView(@NonNull Context context) {
        super(context);
        // Wrap-content and centered, so the side margins show up as space around this view inside
        // its parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);

        Resources res = getResources();
        maxItemWidth = res.getDimensionPixelSize(AppResources.dimen.miuix_design_bottom_navigation_item_max_width);
        minItemWidth = res.getDimensionPixelSize(AppResources.dimen.miuix_design_bottom_navigation_item_min_width);
        maxActiveItemWidth =
                res.getDimensionPixelSize(AppResources.dimen.miuix_design_bottom_navigation_active_item_max_width);
        minActiveItemWidth =
                res.getDimensionPixelSize(AppResources.dimen.miuix_design_bottom_navigation_active_item_min_width);
    }

    @Override
    @NonNull
    public NavigationBarItemView createItemView(@NonNull Context context) {
        // Each item view is created with the current layout style.
        return new BottomNavigationItemView(context, getLayoutStyle());
    }

    public boolean isCompactMode() {
        return false;
    }

    public boolean shouldShowLabelAt(int index) {
        return false;
    }

    public boolean isLabelVisible() {
        return false;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int width = right - left;
        int height = bottom - top;

        int childLeft = 0;
        // The running x offset is measured from the view's leading edge; side margins are not
        // applied here because they are not part of this view's measured width.
        for (int j = 0; j < childCount; j++) {
            final View child = getChildAt(j);
            if (child.getVisibility() == GONE) {
                continue;
            }

            if (j > 0)
                childLeft += itemSpacing;

            if (ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
                // In RTL the same offset is counted from the right edge: a child's right edge sits
                // at width minus childLeft.
                child.layout(width - childLeft - child.getMeasuredWidth(), 0,
                        width - childLeft, height);
            } else {
                child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), height);
            }

            childLeft += child.getMeasuredWidth();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int selectedIndex;
        final NavigationMenu menu = getMenu();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        final int tabCount = menu != null ? menu.getVisibleItems().size() : 0;
        final int childCount = getChildCount();

        float density = getContext().getResources().getDisplayMetrics().density;
        itemSpacing = ScreenUtils.dpToPx(density, spacingDp);
        itemWidths.clear();
        // In wide layouts the side margin is a share of the width that depends on the tab count
        sideMargin = isWideLayout() ? (int) ((0.0125 * tabCount * tabCount - 0.1225 * tabCount + 0.355) * width) : ScreenUtils.dpToPx(density, marginDp);
        // Space left for items after both margins and the gaps between tabs; e.g. 1000 - 130 - 3 *
        // 30 = 780 px for 4 tabs with 30 px spacing.
        width = width - sideMargin * 2 - itemSpacing * (tabCount - 1);
        // Truncates toward zero, e.g. 781 / 4 gives 195; the leftover pixels are handed out below.
        int itemWidth = (int) (width * 1f / tabCount);
        int childHeightSpec =
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);

        // Shifting branch: the selected item keeps the even share and the remaining width is
        // divided among the other visible tabs.
        if (isShifting(getLabelVisibilityMode(), tabCount) && getItemHorizontalTranslationEnabled()) {
            selectedIndex = getSelectedItemPosition();
            View child = getChildAt(selectedIndex);
            if (child.getVisibility() != GONE) {
                child.measure(
                        MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), childHeightSpec);
            }
            final int visibleCount = (child.getVisibility() != GONE ? tabCount - 1 : tabCount);
            // The ternary keeps a single-tab menu from dividing by zero.
            final int tabWidth = (width - itemWidth) / (visibleCount == 0 ? 1 : visibleCount);
            // e.g. 781 px, 4 tabs: itemWidth 195, remainder 586, tabWidth 195, extra 586 - 585 =
            // 1.
            int extra = width - itemWidth - visibleCount * tabWidth;
            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i).getVisibility() != GONE) {
                    int w = (i == selectedIndex ? itemWidth : tabWidth);
                    // Leftover pixels go one each to the first visible children in index order, so
                    // the widths add up to the computed width.
                    if (extra > 0) {
                        w++;
                        extra--;
                    }
                    itemWidths.add(w);
                } else {
                    itemWidths.add(0);
                }
            }
        } else {
            // e.g. 782 px over 4 tabs: itemWidth 195, extra 2, so the first two visible children
            // get 196.
            final int extra = width - tabCount * itemWidth;
            int k = extra;
            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i).getVisibility() != GONE) {
                    int w = itemWidth;
                    if (k > 0) {
                        w++;
                        k--;
                    }
                    itemWidths.add(w);
                } else {
                    itemWidths.add(0);
                }
            }
        }

        // Rebuilds the width as the sum of item widths plus gaps, so the reported width excludes
        // the side margins.
        width = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(
                    MeasureSpec.makeMeasureSpec(itemWidths.get(i), MeasureSpec.EXACTLY), childHeightSpec);
            final ViewGroup.LayoutParams params = child.getLayoutParams();
            // Writes the measured width back into the child's layout params so they match the
            // exact size just applied.
            params.width = child.getMeasuredWidth();
            width += child.getMeasuredWidth();
            if (i > 0)
                width += itemSpacing;
        }

        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }

    // Read by onMeasure; the shifting layout is used only when this is enabled and isShifting also
    // holds.
    public void setItemHorizontalTranslationEnabled(boolean enabled) {
        itemHorizontalTranslationEnabled = enabled;
    }

    public boolean getItemHorizontalTranslationEnabled() {
        return itemHorizontalTranslationEnabled;
    }
}
