// Stand-in for the miuix UI library class miuix.androidbasewidget.widget.ClearableEditText, built on
// android.widget.EditText: while it holds text and is enabled, a clear icon at its end empties it
// when tapped.
package miuix.androidbasewidget.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ClearableEditText extends EditText {
    private Drawable clearIcon;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        clearIcon = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    private boolean clearShown() {
        return isEnabled() && getText() != null && getText().length() > 0;
    }

    private void updateClearIcon() {
        Drawable[] d = getCompoundDrawablesRelative();
        setCompoundDrawablesRelativeWithIntrinsicBounds(d[0], d[1], clearShown() ? clearIcon : null, d[3]);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (clearIcon != null) {
            updateClearIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearShown() && clearIcon != null && event.getAction() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            int iconStart = rtl ? getPaddingLeft() + clearIcon.getIntrinsicWidth()
                    : getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth();
            if (rtl ? event.getX() <= iconStart : event.getX() >= iconStart) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
