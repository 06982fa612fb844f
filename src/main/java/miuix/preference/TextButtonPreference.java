/*
 * Shows a preference whose title is drawn in a configurable color and whose row can take a custom
 * click handler. The color is read once at construction from the textColor attribute, falling back
 * to a blue picked by whether the theme is light, and the setter can change it later. Each bind
 * applies the current color to the title view and, when a listener is set, attaches it to the row.
 */
package miuix.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import app.ui.compat.ThemeAttrs;

public class TextButtonPreference extends BasePreference {

    public int textColor;
    public View.OnClickListener clickListener;

    public TextButtonPreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextButtonPreference, defStyleAttr, defStyleRes);
        int defTextColor;
        // True is passed as the fallback, so a theme lacking isLightTheme gets the light blue.
        if (ThemeAttrs.resolveBoolean(getContext(), android.R.attr.isLightTheme, true))
            defTextColor = context.getResources().getColor(R.color.miuix_color_blue_light_primary_default);
        else
            defTextColor = context.getResources().getColor(R.color.miuix_color_blue_dark_primary_default);

        textColor = ta.getInt(R.styleable.TextButtonPreference_android_textColor, defTextColor);
        // Recycled right after the single read, since the array is not used again.
        ta.recycle();
    }

    public TextButtonPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        this(context, attrs, defStyle, R.style.Miuix_Preference_TextButtonPreference);
    }

    public TextButtonPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.textButtonPreferenceStyle);
    }

    public TextButtonPreference(final Context context) {
        this(context, null);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        View itemView = holder.itemView;

        TextView title = (TextView) itemView.findViewById(android.R.id.title);

        // Layouts without android.R.id.title yield null, and the color is then skipped.
        if (title != null) {
            title.setTextColor(textColor);
        }

        if (clickListener != null) {
            itemView.setOnClickListener(clickListener);
        }
    }
}
