package app.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.core.util.Preconditions;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public final class MarginPageTransformer implements ViewPager2.PageTransformer {

  public final int margin;

  /**
   * Creates a {@link MarginPageTransformer}.
   *
   * @param marginPx Margin to be applied between pages - in pixels.
   */
  @SuppressLint("RestrictedApi")
  public MarginPageTransformer(@Px int marginPx) {
    // Throws IllegalArgumentException for a negative margin.
    Preconditions.checkArgumentNonnegative(marginPx, "Margin must be non-negative");
    margin = marginPx;
  }

  /** {@inheritDoc} */
  @Override
  public void transformPage(@NonNull View page, float position) {
    final ViewPager2 viewPager = getViewPager(
        page);
    // Grows with distance from the current page: margin 20 at position -1 gives -20, and at 0.5
    // gives 10.
    final float offset = margin * position;
    // 0: horizontal orientation
    if (viewPager.getOrientation() == 0) {
      // The offset is negated when the pager lays out right to left.
      page.setTranslationX(
          viewPager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ?
              -offset
              : offset);
    } else {
      page.setTranslationY(offset);
    }
  }

  /**
   * The page's parent must be a RecyclerView inside an ViewPager2, otherwise this throws;
   * a page with no parent fails with NullPointerException first.
   */
  public final ViewPager2 getViewPager(@NonNull View page) {
    final ViewParent parent = page.getParent();
    final ViewParent parentParent = parent.getParent();
    if (parent instanceof RecyclerView && parentParent instanceof ViewPager2) {
      return (ViewPager2) parentParent;
    }
    throw new IllegalStateException(
        "Expected the page view to be managed by a ViewPager2 instance.");
  }
}
