// Stand-in for the miuix UI library class miuix.preference.TextPreference, built on
// androidx.preference.Preference: a row with a title and a summary text.
package miuix.preference;

import android.content.Context;
import android.util.AttributeSet;

public class TextPreference extends androidx.preference.Preference {

    public TextPreference(Context context) {
        super(context);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
