/*
 * Carries one status report from the ranging algorithm: a distance, a state category, and optional
 * samples, weights or values, whichever the chosen constructor stores. Fields are public and also
 * reachable through getters and setters, and anything a constructor leaves unset stays null.
 */
package proximity;

import java.util.List;

public class AlgoStatus {
    public enum State {
        INITIALIZING,
        TRACKING,
        CLOSING,
        BAD_STATE,
        CAMERA_UNAVAILABLE,
        EXCESSIVE_MOTION,
        INSUFFICIENT_FEATURES,
        INSUFFICIENT_LIGHT,
        NO_ARCORE_SESSION,
        INVALID_DEVICE_ID
    }

    /**
     * Holds the distance given to every constructor; getDistance returns this field.
     */
    public double state;
    public List<Double> samples;
    public List<Double> weights;
    /**
     * The status category that getState returns and describeState turns into a label.
     */
    public State state2;
    public double[] values;

    /**
     * The three constructors differ only in which optional data they keep; this one keeps samples
     * and weights, leaving values null.
     */
    public AlgoStatus(double distance, List<Double> samples, List<Double> weights, State state) {
        this.state2 = state;
        this.state = distance;
        this.samples = samples;
        this.weights = weights;
    }

    public AlgoStatus(double distance, List<Double> samples, double[] values, State state) {
        this.state2 = state;
        this.state = distance;
        this.samples = samples;
    }

    /**
     * Keeps only the values array next to distance and state, so samples and weights stay null.
     */
    public AlgoStatus(double distance, State state, double[] values) {
        this.state2 = state;
        this.state = distance;
        this.values = values;
    }

    public State getState() {
        return this.state2;
    }

    /**
     * Maps the state to a display label, prefixing error states with ERR:. For example,
     * EXCESSIVE_MOTION gives that prefix followed by Excessive motion. A null state2 makes the
     * switch throw NullPointerException.
     */
    public String describeState() {
        switch (state2) {
            case INITIALIZING:
                return "Initializing";
            case TRACKING:
                return "Tracking";
            case CLOSING:
                return "Closing";
            case BAD_STATE:
                return "ERR: Bad state";
            case CAMERA_UNAVAILABLE:
                return "ERR: Camera Unavailable";
            case EXCESSIVE_MOTION:
                return "ERR: Excessive motion";
            case INSUFFICIENT_FEATURES:
                return "ERR: Insufficient features";
            case INSUFFICIENT_LIGHT:
                return "ERR: Insufficient light";
            case NO_ARCORE_SESSION:
                return "ERR: No ARCore Session";
            case INVALID_DEVICE_ID:
                return "ERR: Invalid Device ID";
            default:
                return "Invalid";
        }
    }

    public List<Double> getSamples() {
        return this.samples;
    }

    public double[] getValues() {
        return this.values;
    }

    public List<Double> getWeights() {
        return this.weights;
    }

    public double getDistance() {
        return this.state;
    }

    public void setSamples(List<Double> samples) {
        this.samples = samples;
    }

    public void setValues(double[] values) {
        this.values = values;
    }

    public void setWeights(List<Double> weights) {
        this.weights = weights;
    }
}
