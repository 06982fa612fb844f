/*
 * A checkbox preference that carries a string value and haptic feedback when clicked. onClick
 * marks a pending haptic, and callChangeListener lets an optional PreferenceActionListener veto
 * the change before the base listener runs. A veto clears the pending flag, so no vibration fires.
 * When a checked item is bound, the pending flag decides whether its checkbox animation replays.
 * With accessibility on, the row is merged into one checkbox-like node.
 */
package miuix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.preference.PreferenceViewHolder;

import miuix.view.HapticCompat;
import miuix.view.HapticConstants;

public class MultiChoicePreference extends BaseCheckBoxPreference implements Checkable {

    /**
     * Read from the android:value attribute; null when the attribute is absent.
     */
    public String value;
    public PreferenceActionListener choiceListener;
    public View itemView;
    /**
     * True from onClick until a change is vetoed or a checked bind consumes it for the animation.
     */
    public boolean hapticPending;

    public MultiChoicePreference(Context context) {
        this(context, null);
    }

    public MultiChoicePreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.multiChoicePreferenceStyle);
    }

    public MultiChoicePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MultiChoicePreference(@NonNull Context context, @Nullable AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.ChoicePreference, defStyleAttr, defStyleRes);
        value = a.getString(R.styleable.ChoicePreference_android_value);
        a.recycle();
    }

    public String getValue() {
        return value;
    }

    /**
     * Text is gathered when the node is initialised, so it reflects the title and summary
     * visibility at that moment.
     */
    public final void setupAccessibilityLabels(final View title, final View summary) {
        /*
         * Merge the whole preference view into a single accessibility focusable unit,
         * hiding the title (android.R.id.title) and summary (android.R.id.summary).
         */
        if (title != null) {
            title.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (summary != null) {
            summary.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }

        // Custom accessibility delegate to merge whole view area
        ViewCompat.setAccessibilityDelegate(itemView, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(@NonNull View host,
                                                          @NonNull AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                // Mark as clickable and checkable view
                info.setClickable(true);
                info.setCheckable(true);
                info.setChecked(isChecked());

                // Role: checkbox (widget)
                info.setClassName(CheckBox.class.getName());

                // Build combined accessibility text
                StringBuilder sb = new StringBuilder();

                if (title != null && title.getVisibility() == View.VISIBLE
                        && title instanceof TextView) {
                    sb.append(((TextView) title).getText());
                }

                if (summary != null && summary.getVisibility() == View.VISIBLE
                        && summary instanceof TextView) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    sb.append(((TextView) summary).getText());
                }

                // The content description is set only when at least one visible text was found.
                if (sb.length() > 0) {
                    info.setContentDescription(sb.toString());
                }
            }
        });
    }

    /**
     * Acts only when the button drawable is a StateListDrawable whose current state is an
     * AnimatedVectorDrawable; with animate, a running animation is stopped and reset so it replays
     * from the start.
     */
    public final void animateCheckBox(CompoundButton button, boolean animate) {
        Drawable buttonDrawable = button.getButtonDrawable();
        if (buttonDrawable instanceof StateListDrawable) {
            Drawable current = buttonDrawable.getCurrent();
            if (current instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable avd = (AnimatedVectorDrawable) current;
                if (animate) {
                    if (avd.isRunning()) {
                        avd.stop();
                        avd.reset();
                    }
                    avd.start();
                } else {
                    if (!avd.isRunning()) {
                        avd.start();
                        avd.stop();
                    }
                }
            }
        }
    }

    public void setChoiceListener(PreferenceActionListener listener) {
        choiceListener = listener;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void onAttached() {
        super.onAttached();
        if (choiceListener != null) {
            choiceListener.onPreferenceBound(this);
        }
    }

    @Override
    public boolean callChangeListener(Object newValue) {
        // The listener is asked first, and the base listener only if it accepts; e.g. a listener
        // returning false skips super, clears hapticPending and yields false.
        boolean isValueValid = choiceListener == null || choiceListener.onPreferenceChange(
                this, newValue);
        boolean isSuperValueValid = isValueValid && super.callChangeListener(newValue);
        if (!isSuperValueValid && hapticPending) {
            hapticPending = false;
        }
        return isSuperValueValid;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View preferenceView = holder.itemView;
        // Kept for haptic feedback in onClick and as the host of the accessibility delegate.
        itemView = preferenceView;

        final View titleView = preferenceView.findViewById(android.R.id.title);
        if (titleView instanceof Checkable) {
            ((Checkable) titleView).setChecked(isChecked());
        }

        final View summaryView = preferenceView.findViewById(android.R.id.summary);
        if (summaryView instanceof Checkable) {
            ((Checkable) summaryView).setChecked(isChecked());
        }

        // Play the check animation when the box is checked.
        View checkBox = preferenceView.findViewById(android.R.id.checkbox);
        // Only a checked box is animated; a bind that follows a click replays the animation, while
        // other binds take the non-animating branch.
        if (checkBox != null && checkBox instanceof CompoundButton && isChecked()) {
            animateCheckBox((CompoundButton) checkBox, hapticPending);
            hapticPending = false;
        }

        // Setup accessibility for whole preference view area
        if (isAccessibilityEnabled()) {
            // Hide the original internal checkbox from accessibility services
            if (checkBox != null) {
                checkBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }

            setupAccessibilityLabels(titleView, summaryView);
        }
    }

    @Override
    public void onClick() {
        // Set before super.onClick so that a veto in callChangeListener can clear it; feedback
        // fires only if the flag survives and a view has been bound.
        hapticPending = true;
        super.onClick();
        if (hapticPending && itemView != null) {
            HapticCompat.performHapticFeedbackAsync(
                    itemView, HapticConstants.CHECK_FEEDBACK, HapticConstants.FALLBACK_FEEDBACK);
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
}
