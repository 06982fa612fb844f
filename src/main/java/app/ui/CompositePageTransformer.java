package app.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class that applies multiple {@link ViewPager2.PageTransformer} to a page view.
 */
public final class CompositePageTransformer implements ViewPager2.PageTransformer {
  public final List<ViewPager2.PageTransformer> transformers = new ArrayList<>();

  /** {@inheritDoc} */
  @Override
  public void transformPage(@NonNull View page, float position) {
    // Applied in insertion order, so a later transformer can override properties an earlier one
    // set on the same page.
    for (
        ViewPager2.PageTransformer transformer
        : transformers) {transformer.transformPage(page,
        position);
    }
  }

  /**
   * Adds a {@link ViewPager2.PageTransformer}.
   *
   * @param transformer the transformer to add.
   */
  public void addTransformer(@NonNull ViewPager2.PageTransformer transformer) {
    // Duplicates are allowed; adding a transformer twice makes it run twice per page.
    transformers.add(
        transformer);
  }

  /**
   * Removes a previously added {@link ViewPager2.PageTransformer}.
   *
   * @param transformer the transformer to remove.
   */
  public void removeTransformer(@NonNull ViewPager2.PageTransformer transformer) {
    // Removes only the first matching entry.
    transformers.remove(
        transformer);
  }
}
