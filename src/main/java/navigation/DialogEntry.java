package navigation;

import android.app.Dialog;

import androidx.annotation.NonNull;

import miuix.navigator.NavigatorApi;

/**
 * A navigation entry that represents a Dialog within the navigation hierarchy.
 */
public class DialogEntry extends NavEntry {
    public final Dialog dialog;

    /**
     * Creates an entry with a normal dialog window.
     *
     * @param dialog The dialog to show.
     */
    public DialogEntry(@NonNull Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean navigate(NavigatorApi navigatorApi) {
        // Always returns true once show() has been called on the dialog.
        this.dialog.show();
        return true;
    }
}
