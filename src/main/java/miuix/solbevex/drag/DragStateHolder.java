package miuix.solbevex.drag;

import androidx.annotation.RestrictTo;

/**
 * Holds the dragged and hovered state of a drag-and-drop target.
 */
public class DragStateHolder {

    /**
     * The public fields and the setters write the same state. Nothing ties hovered to dragged, so
     * both can be true at once.
     */
    public boolean hovered;

    public boolean dragged;

    /**
     * Restricted to the library; both flags start false.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public DragStateHolder() { }

    /**
     * Check if the DnD target is dragged.
     * @return true: dragging
     *         false: not dragging
     */
    public boolean getDragged() {
        return dragged;
    }

    /**
     * Check if the DnD target is hovered.
     * @return true: hovering
     *         false: not hovering
     */
    public boolean getHovered() {
        return hovered;
    }

    /**
     * Set the DnD target's dragging state
     * @param dragged is dragging
     */
    public void setDragged(boolean dragged) {
        this.dragged = dragged;
    }

    /**
     * Set the DnD target's hovering state
     * @param hovered is hovering
     */
    public void setHovered(boolean hovered) {
        this.hovered = hovered;
    }
}
