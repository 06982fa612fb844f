package bottomsheet;

import android.view.View;

import com.xiaomi.finddevice.ui.custombottomsheet.CustomBottomSheetBehavior;

/**
 * Immutable bottom sheet options built through Builder; only the current state can change after
 * build.
 */
public class BottomSheetConfig {

    private final View view;

    private final String tag;

    private final int initialState;
    /**
     * Zero until setState is called; getState reads zero as unset.
     */
    private int state;

    private final boolean dragHandleViewEnabled;

    private final OnStateCollapsingListener onStateCollapsingListener;

    private final boolean draggable;

    private final BottomNavigationBean bottomNavigationBean;


    private BottomSheetConfig(Builder builder) {
        view = builder.view;
        tag = builder.tag;
        initialState = builder.initialState;
        dragHandleViewEnabled = builder.dragHandleViewEnabled;
        draggable = builder.draggable;
        bottomNavigationBean = builder.bottomNavigationBean;
        onStateCollapsingListener = builder.onStateCollapsingListener;
    }

    public BottomNavigationBean getBottomNavigationBean() {
        return bottomNavigationBean;
    }

    /**
     * Returns STATE_HALF_EXPANDED while state is still zero, so a state of 0 can never be read back.
     */
    public int getState() {
        // fall back to the default state when unset
        if (state == 0)
            return CustomBottomSheetBehavior.STATE_HALF_EXPANDED;
        return state;
    }

    /**
     * Builder already defaults to STATE_HALF_EXPANDED, so zero here only comes from an explicit
     * setInitialState(0), which is read as STATE_HALF_EXPANDED.
     */
    public int getInitialState() {
        // fall back to the default state when unset
        if (initialState == 0)
            return CustomBottomSheetBehavior.STATE_HALF_EXPANDED;
        return initialState;
    }

    public boolean isDragHandleViewEnabled() {
        return dragHandleViewEnabled;
    }

    public OnStateCollapsingListener getOnStateCollapsingListener() {
        return onStateCollapsingListener;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public String getTag() {
        return tag;
    }

    public View getView() {
        return view;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Receives the slide value of the sheet as it moves.
     */
    public interface OnStateCollapsingListener {
        void onSlide(float percent);
    }

    public static class Builder {

        private final View view;

        private final String tag;

        private int initialState;

        private boolean dragHandleViewEnabled;

        private boolean draggable;

        private BottomNavigationBean bottomNavigationBean;

        private OnStateCollapsingListener onStateCollapsingListener;

        /**
         * Creates a new config builder.
         *
         * @param view bottom sheet view
         * @param tag tag of the bottom sheet
         */
        public Builder(View view, String tag) {
            // Same default that getState and getInitialState fall back to when their value is
            // zero.
            this.initialState = CustomBottomSheetBehavior.STATE_HALF_EXPANDED;
            this.dragHandleViewEnabled = true;
            this.draggable = true;
            this.bottomNavigationBean = null;
            this.view = view;
            this.tag = tag;
        }

        public Builder setBottomNavigationBean(BottomNavigationBean bottomNavigationBean) {
            this.bottomNavigationBean = bottomNavigationBean;
            return this;
        }

        /**
         * Sets the initial state of the bottom sheet view.
         * Default is 6.
         *
         * @param initialState initial state of the bottom sheet
         */
        public Builder setInitialState(int initialState) {
            this.initialState = initialState;
            return this;
        }

        /**
         * Sets whether the drag handle view is enabled.
         * Default is true.
         *
         * @param dragHandleViewEnabled whether the drag handle view is enabled
         */
        public Builder setDragHandleViewEnabled(boolean dragHandleViewEnabled) {
            this.dragHandleViewEnabled = dragHandleViewEnabled;
            return this;
        }

        /**
         * Sets whether bottom sheet view can be dragged or not.
         * Default is true.
         *
         * @param draggable whether the bottom sheet can be dragged
         */
        public Builder setDraggable(boolean draggable) {
            this.draggable = draggable;
            return this;
        }


        /**
         * Sets the listener notified with the slide value of the bottom sheet.
         * Default null
         *
         */
        public Builder setOnStateCollapsingListener(OnStateCollapsingListener l) {
            this.onStateCollapsingListener = l;
            return this;
        }

        /**
         * Builds a configuration with the options you selected.
         */
        public BottomSheetConfig build() {
            return new BottomSheetConfig(this);
        }
    }
}
