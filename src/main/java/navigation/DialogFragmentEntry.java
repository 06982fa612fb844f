package navigation;

import androidx.fragment.app.DialogFragment;

import androidx.annotation.NonNull;

import miuix.navigator.NavigatorApi;
import miuix.navigator.SinglePaneNavigator;

/**
 * A navigation entry that represents a DialogFragment within the navigation hierarchy.
 */
public class DialogFragmentEntry extends NavEntry {
    public final DialogFragment dialogFragment;
    public final String tag;

    /**
     * Creates an entry with a dialog fragment.
     *
     * @param dialogFragment The dialog fragment to show.
     */
    public DialogFragmentEntry(@NonNull DialogFragment dialogFragment) {
        this(dialogFragment, null);
    }

    /**
     * Creates an entry with a dialog fragment.
     *
     * @param dialogFragment The dialog fragment to show.
     * @param tag            The fragment tag.
     */
    public DialogFragmentEntry(@NonNull DialogFragment dialogFragment, String tag) {
        this.dialogFragment = dialogFragment;
        this.tag = tag;
    }

    /**
     * Navigate to the entry.
     *
     * @param navigatorApi The navigator.
     * @return Always returns false.
     */
    @Override
    public boolean navigate(NavigatorApi navigatorApi) {
        DialogFragment df = this.dialogFragment;
        // A null tag falls back to a fixed default, so untagged dialog entries share one tag.
        String dfTag = this.tag != null ? this.tag : "miuix:navigatorDialogFragment";
        // The navigator must be a SinglePaneNavigator, or this cast throws ClassCastException. The
        // dialog is shown through the manager from getRootNavigator().getFragmentManager().
        df.show(((SinglePaneNavigator) navigatorApi).getRootNavigator().getFragmentManager(), dfTag);
        return false;
    }
}
