package miuix.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.preference.PreferenceViewHolder;

import common.BleListener;

import miuix.view.HapticCompat;
import miuix.view.HapticFeedbackTypes;

import app.ui.compat.ThemeAttrs;

/**
 * A subclass of {@link BaseCheckBoxPreference} that displays single choice items.
 */
public class SingleChoicePreference extends BaseCheckBoxPreference
        implements Checkable, Activatable, ValueSelectionListener {

    public boolean performHaptic;

    public String value;
    public int animationCount;
    public boolean pendingStop;
    /**
     * This starts as true, so the first bind before any onClick() call takes the immediate start/stop
     * branch in animateButton rather than the posted one.
     */
    public boolean hasStarted = true;
    public View itemView;
    public CompoundButton checkBox;
    public Runnable stopAnimationTask;

    public PreferenceActionListener listener;

    public Context context;

    public int cardStyle;
    public boolean useCardStyle;

    /**
     * Constructor that initialize the {@link SingleChoicePreference} with the
     * identifying attribute.
     *
     * @param context The context used to create this.
     */
    public SingleChoicePreference(Context context) {
        this(context, null);
    }

    /**
     * Constructor that initialize the {@link SingleChoicePreference} rendered based on the styled
     * attributes from {@link AttributeSet} with the identifying attribute.
     *
     * @param context The context used to create this.
     * @param attrs   The attributes of the XML tag that is inflating the preference.
     */
    public SingleChoicePreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.singleChoicePreferenceStyle);
    }

    /**
     * Constructor that initialize the {@link SingleChoicePreference} rendered based on custom style
     * theme, attributes in the {@link AttributeSet} and default style with the identifying
     * attribute.
     *
     * @param context      The context used to create this.
     * @param attrs        The attributes of the XML tag that is inflating the preference.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style
     *                     resource that supplies default values for the view. Can be 0 to not look
     *                     for defaults.
     */
    public SingleChoicePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Constructor that initialize the {@link SingleChoicePreference} rendered based on custom style
     * theme, attributes in the {@link AttributeSet}, default style with the identifying attribute
     * and style resource.
     *
     * @param context      The context used to create this.
     * @param attrs        The attributes of the XML tag that is inflating the preference.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style
     *                     resource that supplies default values for the view. Can be 0 to not look
     *                     for defaults.
     * @param defStyleRes  A resource identifier of a style resource that supplies default values
     *                     for the view, used only if defStyleAttr is 0 or can not be found in the
     *                     theme. Can be 0 to not look for defaults.
     */
    public SingleChoicePreference(
            @NonNull Context context,
            @Nullable AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.context = context;

        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ChoicePreference, defStyleAttr, defStyleRes);
        value = a.getString(R.styleable.ChoicePreference_android_value);
        cardStyle = ThemeAttrs.resolveInteger(context, R.attr.preferenceCardStyleEnable, 1);
        // This mirrors the rule in PreferenceCategoryLayout: 2 always uses cards, 1 uses cards
        // only when the device level is above 1, and -1 disables the style entirely (see
        // isStyleDisabled).
        useCardStyle = cardStyle == 2
                || (BleListener.getLevel() > 1 && cardStyle == 1);
        a.recycle();
    }

    /**
     * Folds the title and summary text into one description on the item view. Those child views
     * are taken out of accessibility so their text is not announced separately.
     */
    private void setupAccessibility(final View titleView, final View summaryView) {
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host, @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.setCheckable(true);

                info.setChecked(isChecked());

                // 构建文本描述
                StringBuilder builder = new StringBuilder();

                if (titleView instanceof TextView) {
                    titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    builder.append(((TextView) titleView).getText());
                }
                if (summaryView instanceof TextView) {
                    summaryView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    // The separator is added only after title text, so a summary on its own gets
                    // no leading space.
                    if (builder.length() > 0) {
                        builder.append(" ");
                    }
                    builder.append(((TextView) summaryView).getText());
                }
                // If neither view is a TextView, or both are empty, no description is set.
                if (builder.length() > 0) {
                    info.setContentDescription(builder.toString());
                }

                // 设置角色为单选按钮
                info.setClassName(RadioButton.class.getName());

                info.setClickable(!isChecked());
                if (isChecked()) {
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                }
            }
        });
    }

    /**
     * Does nothing unless the button drawable is a StateListDrawable whose current state is an
     * AnimatedVectorDrawable. With performHaptic set, the animation restarts from the beginning.
     * Without it, a stopped animation is started and stopped again, and the click counters are
     * then reset. A running animation is left alone.
     */
    private void animateButton(CompoundButton button, boolean performHaptic) {
        Drawable drawable = button.getButtonDrawable();
        if (!(drawable instanceof StateListDrawable)) {
            return;
        }

        Drawable animatedDrawable = ((StateListDrawable) drawable).getCurrent();
        if (!(animatedDrawable instanceof AnimatedVectorDrawable)) {
            return;
        }

        AnimatedVectorDrawable vector = (AnimatedVectorDrawable) animatedDrawable;
        if (performHaptic) {
            if (vector.isRunning()) {
                vector.stop();
                vector.reset();
            }
            vector.start();
        } else {
            if (!vector.isRunning()) {
                if (animationCount > 0) {
                    vector.start();
                    vector.stop();
                } else {
                    if (pendingStop && !hasStarted) {
                        vector.start();
                        // The task is kept in a field so onDetached can remove it if it has not run yet.
                        stopAnimationTask = () -> vector.stop();
                        button.post(stopAnimationTask);
                    } else {
                        vector.start();
                        vector.stop();
                    }
                }
                // These are reset only when the drawable was not running, so a call made during an
                // animation leaves them for a later bind.
                animationCount = 0;
                hasStarted = false;
                pendingStop = false;
            }
        }
    }

    /**
     * Gets the value of the preference.
     *
     * @return the value of preference
     */
    public String getValue() {
        return value;
    }

    /**
     * @return true if card is disabled
     */
    public final boolean isStyleDisabled() {
        return -1 == cardStyle;
    }

    @Override
    public boolean isChoiceBackgroundDisabled() {
        return isStyleDisabled() || useCardStyle;
    }

    public void setListener(PreferenceActionListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the value of the preference. This is normally registered to the key of the preference.
     *
     * @param value the value of the preference
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * This only applies in non-card mode. It expects itemView to be bound and its background to be
     * a LayerDrawable. The start margin plus num is applied to both sides, so a 16px margin with
     * num 4 gives 20px insets left and right.
     */
    @Override
    public void updateBackgroundInset(PreferenceViewHolder holder, int num) {
        if (!useCardStyle) {
            int offset = (int) context.getResources().getDimension(R.dimen.miuix_preference_item_margin_start);
            LayerDrawable layerDrawable = (LayerDrawable) itemView.getBackground();
            layerDrawable.setLayerInset(0, offset + num, 0, offset + num, 0);
            Drawable drawable = itemView.getForeground();
            if (drawable instanceof LayerDrawable) {
                ((LayerDrawable) drawable).setLayerInset(0, offset + num, 0, offset + num, 0);
            }
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // The count is floored at 0, so extra calls cannot push it negative.
        if (animationCount > 0) {
            animationCount -= 1;
        }
        pendingStop = true;
        if (listener != null) {
            listener.onPreferenceBound(this);
        }
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        // The listener can veto a change. Because of short-circuiting, super.callChangeListener runs only if the
        // listener accepts or there is no listener. A rejected change clears performHaptic, so no
        // haptic animation or feedback follows it.
        boolean result = !(listener != null && !listener.onPreferenceChange(this, newValue));
        result = result && super.callChangeListener(newValue);
        if (!result && performHaptic) {
            performHaptic = false;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        itemView = holder.itemView;
        // The item background, foreground and margins are replaced only when the style is enabled
        // and cards are off. The bottom margin is 12dp, so a density of 2.75 gives 33px, and the
        // top margin is forced to 0.
        if (!isStyleDisabled() && !useCardStyle) {
            Context context = getContext();
            Resources resources = context.getResources();
            Drawable bg = null;
            Drawable fg = null;
            int fr = ThemeAttrs.resolveBoolean(getContext(), appcompat.R.attr.isLightTheme, true)
                    ? R.drawable.miuix_preference_single_choice_foregorund_light
                    : R.drawable.miuix_preference_single_choice_foregorund_dark;
            bg = ResourcesCompat.getDrawable(resources, R.drawable.miuix_preference_single_choice_background, context.getTheme());
            fg = ResourcesCompat.getDrawable(resources, fr, context.getTheme());
            itemView.setBackground(bg);
            itemView.setForeground(fg);

            ViewGroup.MarginLayoutParams itemViewParam = (ViewGroup.MarginLayoutParams)itemView.getLayoutParams();
            itemViewParam.setMargins(
                    itemViewParam.leftMargin,
                    0,
                    itemViewParam.rightMargin,
                    (int)(12.0f * resources.getDisplayMetrics().density));
        }

        View titleView = itemView.findViewById(android.R.id.title);
        if (titleView instanceof Checkable) {
            ((Checkable)titleView).setChecked(this.isChecked());
        }
        View summaryView = itemView.findViewById(android.R.id.summary);
        if (summaryView instanceof Checkable) {
            ((Checkable)summaryView).setChecked(this.isChecked());
        }

        View view = itemView.findViewById(android.R.id.checkbox);

        // Only the checked item animates. performHaptic is consumed here, so later rebinds do not
        // replay the haptic-style restart.
        if (view != null && view instanceof CompoundButton && this.isChecked()) {
            checkBox = (CompoundButton) view;
            animateButton(checkBox, performHaptic);
            performHaptic = false;
        }

        // The checkbox is hidden from accessibility so that only the combined description on the
        // item view is announced.
        if (isAccessibilityEnabled()) {
            if (view != null) {
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            setupAccessibility(titleView, summaryView);
        }
    }

    @Override
    public void onClick() {
        // These are set before super.onClick() so the click state is already in place for anything that
        // call triggers.
        performHaptic = true;
        animationCount = 2;
        hasStarted = false;
        super.onClick();
        // The flag is read again after super.onClick(), because callChangeListener clears it when the change is
        // rejected.
        if (performHaptic && itemView != null) {
            HapticCompat.performHapticFeedbackAsync(itemView, HapticFeedbackTypes.SELECTION_PRIMARY,
                    HapticFeedbackTypes.SELECTION_SECONDARY);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public void onDetached() {
        // Cancelling the posted stop and dropping the button reference keeps a pending stop from
        // running against a view that has been unbound.
        super.onDetached();
        if (checkBox != null) {
            checkBox.removeCallbacks(stopAnimationTask);
            checkBox = null;
        }
        stopAnimationTask = null;
    }
}
