package app.navigator.items;

/**
 * What the rows of an {@link ItemAdapter} allow: an edit widget (check box or switch) in edit mode,
 * long click, a context menu, and dragging rows in edit mode.
 */
public class SelectionPolicy {
    public final boolean editable;
    public final boolean longClickEnabled;
    public final boolean contextMenuEnabled;
    public final boolean dragEnabled;

    public SelectionPolicy(boolean editable, boolean longClickEnabled, boolean contextMenuEnabled, boolean dragEnabled) {
        this.editable = editable;
        this.longClickEnabled = longClickEnabled;
        this.contextMenuEnabled = contextMenuEnabled;
        this.dragEnabled = dragEnabled;
    }

    /**
     * Long click without a context menu; an editable policy also gives the rows their edit widget
     * and lets them be dragged in edit mode.
     */
    public static SelectionPolicy create(boolean editable) {
        return new SelectionPolicy(editable, true, false, editable);
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isLongClickEnabled() {
        return longClickEnabled;
    }

    public boolean isContextMenuEnabled() {
        return contextMenuEnabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }
}
