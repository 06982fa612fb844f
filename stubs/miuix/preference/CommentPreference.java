// Stand-in for the miuix UI library class miuix.preference.CommentPreference, built on
// androidx.preference.Preference: a non-clickable row whose layout the subclass sets.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

public class CommentPreference extends androidx.preference.Preference {

    public CommentPreference(Context context) {
        super(context);
        setSelectable(false);
    }

    public CommentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelectable(false);
    }

    public CommentPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSelectable(false);
    }

    public CommentPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSelectable(false);
    }
}
