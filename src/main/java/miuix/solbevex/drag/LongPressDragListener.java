package miuix.solbevex.drag;

import android.view.DragEvent;
import android.view.View;

/**
 * A {@link View.OnDragListener} that performs a given action once a drag
 * has stayed over the view for a delay after {@link DragEvent#ACTION_DRAG_ENTERED}.
 */
public class LongPressDragListener implements View.OnDragListener {
    /**
     * The default delay after {@link DragEvent#ACTION_DRAG_ENTERED} to execute {@link #action}
     */
    private static final long DEFAULT_DELAY_MILLIS = 500L;

    /**
     * The action to execute when a drag stays over the view
     */
    public final Runnable action;

    /**
     * The delay to execute {@link #action} after {@link DragEvent#ACTION_DRAG_ENTERED}
     */
    public final long delayMillis;

    public LongPressDragListener(Runnable action) {
        this(action, DEFAULT_DELAY_MILLIS);
    }

    public LongPressDragListener(Runnable action, long delayMillis) {
        this.action = action;
        this.delayMillis = delayMillis;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        switch (dragEvent.getAction()) {
            // Returning true on STARTED is what keeps this view receiving the later events of the
            // same drag.
            case DragEvent.ACTION_DRAG_STARTED:
                return true;

            case DragEvent.ACTION_DRAG_ENTERED:
                // The action runs once the delay passes unless the drag exits first; each enter
                // posts it again.
                view.postDelayed(action, delayMillis);
                return true;

            case DragEvent.ACTION_DRAG_EXITED:
                // Cancels the pending action if the drag leaves before the delay.
                view.removeCallbacks(action);
                return true;

            case DragEvent.ACTION_DROP:
            case DragEvent.ACTION_DRAG_ENDED:
                // Cancels the pending action once the drag is over.
                view.removeCallbacks(action);
                break;
        }

        // All other events, DROP included, return false, so this listener never accepts a drop.
        return false;
    }
}
