/*
 * Three marker display states; allStates returns a new array of them on each call.
 */
package marker.overlay;

public enum MarkerState {
    NORMAL, SELECTED, HIDDEN;

    private MarkerState() {
    }

    public static MarkerState[] allStates() {
        return new MarkerState[] {
                NORMAL, SELECTED, HIDDEN
        };
    }

}
