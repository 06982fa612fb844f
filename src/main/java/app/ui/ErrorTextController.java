/*
 * Manages one error TextView placed beneath a TextInputLayout. Enabling errors creates the view
 * and passes it to addIndicatorView, which puts it in a weighted FrameLayout inside a horizontal
 * LinearLayout row; disabling hides and removes it. setErrorText stores the text and requests
 * STATE_SHOWN, and refreshState requests the hidden state; both go through updateState and
 * switchState, which change visibility and record the state. Color, appearance, content
 * description and live region are cached in fields, so they apply at once or when the view is
 * created later. setErrorText needs setErrorEnabled(true) first, since it uses errorView without a
 * null check.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatTextView;

import app.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import miuix.androidbasewidget.widget.TextInputLayout;

/**
 * Shows and hides the error text below a {@link TextInputLayout}.
 */
public final class ErrorTextController {
  /**
   * Source-only marker for the int index passed to addIndicatorView, removeIndicatorView and
   * shouldUseFrame; it adds no runtime check.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface IndicatorStyle {}

  public static final int STATE_NONE = 0;

  /**
   * STATE_HIDDEN has the same value, 0, as STATE_NONE, so switchState treats hidden as no state
   * and never looks up a view for it.
   */
  public static final int STATE_HIDDEN = 0;
  public static final int STATE_SHOWN = 1;

  public static final int ERROR_ID_OFFSET = 14;

  /**
   * Left margin of the indicator row in dp; setIndicatorMargin converts it to pixels, e.g. 8dp
   * becomes 24px at density 3.0.
   */
  public final int errorMargin = 8;

  public final Context context;
  @NonNull
  public final TextInputLayout textInputLayout;

  /**
   * Count of indicator views currently added; removeIndicatorView hides the row when it reaches 0.
   */
  public int childCount;

  public FrameLayout errorFrame;
  public LinearLayout indicatorContainer;

  /**
   * Last state applied by switchState; pendingState holds the requested state, which refreshState
   * and setErrorText set before calling updateState.
   */
  public int state;
  public int pendingState;

  public boolean errorEnabled;
  @Nullable public CharSequence errorText;
  @Nullable
  public ColorStateList errorColor;
  public int accessibilityLiveRegion;
  @Nullable public CharSequence errorContentDescription;
  public int errorAppearance;
  @Nullable public TextView errorView;

  /**
   * Color and text appearance are resolved from the theme once, here, and then kept in fields
   * until a setter replaces them.
   */
  public ErrorTextController(@NonNull TextInputLayout textInputLayout) {
    context = textInputLayout.getContext();
    this.textInputLayout = textInputLayout;
    errorColor = resolveErrorColor(R.attr.miuixTextInputLayoutErrorColor);
    errorAppearance = resolveErrorStyle(R.attr.miuixTextInputLayoutErrorStyle);
  }

  /**
   * The row and its frame are created on the first call. The row is added to textInputLayout
   * before setIndicatorMargin runs, because that method reads the layout params the row receives
   * when it is added. Index STATE_HIDDEN puts the view in the weighted frame; any other index
   * appends it to the row at wrap-content size.
   */
  public void addIndicatorView(TextView indicatorView, @IndicatorStyle int index) {
    if (indicatorContainer == null && errorFrame == null) {
      // 先添加一个容器
      indicatorContainer = new LinearLayout(context);
      indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
      textInputLayout.addView(
          indicatorContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

      setIndicatorMargin(errorMargin);

      // 添加FrameLayout
      errorFrame = new FrameLayout(context);
      // Width 0 with weight 1 makes the frame take all the width left after the row's wrap-content
      // siblings.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          0,
          ViewGroup.LayoutParams.WRAP_CONTENT,
          1.0f);//权重为1 保证自动适应宽度
      indicatorContainer.addView(errorFrame, params);
    }

    if (shouldUseFrame(index)) {
      errorFrame.setVisibility(View.VISIBLE);
      errorFrame.addView(indicatorView);
    } else {
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      indicatorContainer.addView(indicatorView, params);
    }

    indicatorContainer.setVisibility(View.VISIBLE);
    childCount++;
  }

  /**
   * Only STATE_SHOWN maps to the error view; any other value, STATE_HIDDEN included, yields null.
   */
  @Nullable
  public final TextView getViewForState(int state) {
    switch (state) {
      case STATE_SHOWN:
        return errorView;
      default:
        return null;
    }
  }
  @Nullable
  public CharSequence getErrorText() {
    return errorText;
  }
  public int getAccessibilityLiveRegion() {
    return accessibilityLiveRegion;
  }
  @Nullable
  public CharSequence getErrorContentDescription() {
    return errorContentDescription;
  }

  public int getErrorAppearance() {
    return errorAppearance;
  }
  public TextView getErrorTextView() {
    return errorView;
  }

  @ColorInt
  public int getErrorCurrentTextColor() {
    return errorView != null ? errorView.getCurrentTextColor() : -1;
  }

  /**
   * Requests hidden only when currently shown; otherwise pendingState is left unchanged and
   * updateState does nothing when it equals state.
   */
  public void refreshState() {
    if (state == STATE_SHOWN) {
      pendingState = STATE_HIDDEN;
    }
    updateState(state, pendingState);
  }

  public boolean isErrorEnabled() {
    return errorEnabled;
  }

  @SuppressLint("WrongConstant")
  public void setErrorEnabled(boolean enabled) {
    // Calls with the current value return early, so the view is never created or removed twice.
    if (errorEnabled == enabled) {
      return;
    }


    if (enabled) {//若设置可展示
      errorView = new AppCompatTextView(context);
      errorView.setId(R.id.miuix_textinput_error);

      errorView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

      // Appearance is applied before color, so a non-null cached color overrides the text color
      // set by the style.
      setErrorAppearance(errorAppearance);
      setErrorColor(errorColor);
      setErrorContentDescription(errorContentDescription);
      setAccessibilityLiveRegion(accessibilityLiveRegion);

//初始状态不可见  随后会调整成正确的状态
      errorView.setVisibility(View.INVISIBLE);
      // Index STATE_HIDDEN places the view inside the weighted frame.
      addIndicatorView(errorView, STATE_HIDDEN);
    } else {
      // Hiding runs while errorView still exists, so its text is cleared before the view is
      // removed and the field is nulled.
      refreshState();
      removeIndicatorView(errorView, STATE_HIDDEN);

      errorView = null;
    }
    this.errorEnabled = enabled;
  }

  // Error message methods.

  public void setAccessibilityLiveRegion(int accessibilityLiveRegion) {
    this.accessibilityLiveRegion = accessibilityLiveRegion;
    if (errorView != null) {
      errorView.setAccessibilityLiveRegion(accessibilityLiveRegion);
    }
  }

  public void setErrorContentDescription(@Nullable CharSequence errorContentDescription) {
    this.errorContentDescription = errorContentDescription;
    if (errorView != null) {
      errorView.setContentDescription(errorContentDescription);
    }
  }

  public void setErrorAppearance(@StyleRes int errorAppearance) {
    this.errorAppearance = errorAppearance;
    if (errorView != null) {
      textInputLayout.setTextAppearanceCompatWithErrorFallback(errorView, errorAppearance);
    }
  }

  public void setErrorColor(@Nullable ColorStateList color) {
    errorColor = color;
    // A null color is stored but leaves the view's current text color in place.
    if (errorView != null && color != null) {
      errorView.setTextColor(color);
    }
  }

  /**
   * The cast relies on the row already being attached with LinearLayout params. The dp value is
   * converted to pixels and set as the left margin only.
   */
  public final void setIndicatorMargin(int margin) {
    LinearLayout.LayoutParams params =
        (LinearLayout.LayoutParams) indicatorContainer.getLayoutParams();
    params.setMargins(
        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            margin,
            context.getResources().getDisplayMetrics()),
        0,
        0,
        0);
    indicatorContainer.setLayoutParams(params);
  }

  /**
   * Takes a theme attribute id and returns the style resource it resolves to, or the DayNight
   * error style when the theme does not define the attribute.
   */
  public final int resolveErrorStyle(int style) {
    TypedValue val = new TypedValue();
    if (context.getTheme().resolveAttribute(style, val, true)) {
      style = val.resourceId;
    } else {
      style = R.style.Widget_TextInputLayout_Error_DayNight;
    }
    return style;
  }

  /**
   * A literal color (resourceId 0) is wrapped from typedValue.data into a single-color list. A
   * resource reference is loaded as a ColorStateList. If the theme does not define the attribute,
   * the red color resource is used.
   */
  public final ColorStateList resolveErrorColor(int attr) {
    TypedValue typedValue = new TypedValue();
    int colorRes;
    if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
      if (typedValue.resourceId == 0) {
        return ColorStateList.valueOf(typedValue.data);
      }
      colorRes = typedValue.resourceId;
    } else {
      colorRes = R.color.miuix_color_red_light_level1;
    }
    return androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, colorRes);
  }

  /**
   * Hides only at exactly zero; addIndicatorView makes the row visible again.
   */
  public final void hideGroupIfEmpty(@NonNull ViewGroup viewGroup, int childCount) {
    if (childCount == 0) {
      viewGroup.setVisibility(View.GONE);
    }
  }

  public boolean shouldUseFrame(@IndicatorStyle int index) {
    return index == STATE_HIDDEN;
  }

  /**
   * Does nothing if the row was never created. Otherwise it removes the view from the frame or the
   * row by index, as addIndicatorView chose, then hides the row once no indicators remain.
   */
  public void removeIndicatorView(TextView indicatorView, @IndicatorStyle int index) {
    if (indicatorContainer == null) {
      return;
    }
    if (shouldUseFrame(index) && errorFrame != null) {
      errorFrame.removeView(indicatorView);
    } else {
      indicatorContainer.removeView(indicatorView);
    }
    childCount--;
    hideGroupIfEmpty(indicatorContainer, childCount);
  }

  //关键:修改状态

  public void setErrorText(CharSequence errorText) {
    this.errorText = errorText;
    errorView.setText(errorText);
    // Once shown, state and pendingState are both STATE_SHOWN from the previous call, so
    // updateState returns early and only the text changes.
    if (state != STATE_SHOWN) {
      pendingState = STATE_SHOWN;
    }
    updateState(state, pendingState);
    errorView.announceForAccessibility(errorText);
  }
  /**
   * Example: state 0 and pending 1 call switchState(0, 1), which shows the view and sets state to
   * 1.
   */
  public final void updateState(final int previous, final int next) {
    if (previous == next) {
      return;
    }
    switchState(previous,
        next);
  }

  /**
   * 根据提示状态显示错误标签
   * @param next 下一个的状态
   */
  public final void switchState(
      int previous,
      int next) {
    if (previous == next) {
      return;
    }

    // Since STATE_NONE and STATE_HIDDEN are both 0, only a move to STATE_SHOWN makes a view
    // visible, with alpha reset to fully opaque.
    if (next != STATE_NONE) {
      final TextView view = getViewForState(
          next);
      if (view != null) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
      }
    }
    // Leaving STATE_SHOWN makes the view invisible, so it keeps its space in the row, and clears
    // its text so old text is not shown next time.
    if (previous != STATE_NONE) {
      final TextView view = getViewForState(
          previous);
      if (view != null) {
        view.setVisibility(View.INVISIBLE);

        if (previous == STATE_SHOWN) {
          view.setText(null);
        }
      }
    }
    this.state = next;
  }

}
