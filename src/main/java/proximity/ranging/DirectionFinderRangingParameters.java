/*
 * Immutable ranging sample holding technology, distance, RSSI, timestamp, a confidence level and a
 * raw confidence. The Builder takes the four required values in its constructor and validates the
 * two optional ones in their setters. build copies them into a new instance that AlgoEngine logs
 * and queues.
 */
package proximity.ranging;

public class DirectionFinderRangingParameters {
    public final int technology;
    public final double distance;
    public final int rssi;

    /**
     * Filled from the timestampNanos argument of AlgoEngine.addRanging.
     */
    public final long timestamp;

    public final int confidence;
    public final double rawConfidence;

    public DirectionFinderRangingParameters(Builder builder) {
        this.technology = builder.technology;
        this.distance = builder.distance;
        this.rssi = builder.rssi;
        this.timestamp = builder.timestamp;
        this.confidence = builder.confidence;
        this.rawConfidence = builder.rawConfidence;
    }

    public int getConfidence() {
        return confidence;
    }

    public double getDistance() {
        return distance;
    }

    public int getTechnology() {
        return technology;
    }

    public double getRawConfidence() {
        return rawConfidence;
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "DirectionFinderRangingParameters{" + "mRangingTechnology=" + technology + ", mDistance=" + distance + ", mRssi=" + rssi + ", mTimestamp=" + timestamp + ", mConfidence=" + confidence + ", mRawConfidence=" + rawConfidence + '}';
    }

    public static final class Builder {
        
        public Builder(int technology,
                       double distance,
                       int rssi,
                       long timestamp) {
            this.technology = technology;
            this.distance = distance;
            this.rssi = rssi;
            this.timestamp = timestamp;
        }

        public final int technology;
        public final double distance;
        public final int rssi;

        public final long timestamp;

        /**
         * Defaults to 1 when setConfidence is never called; only 0, 1 and 2 are allowed.
         */
        public int confidence = 1;

        /**
         * NaN means unset; AlgoEngine logs it as the string NaN for Wi-Fi FTM samples.
         */
        public double rawConfidence = Double.NaN;

        public Builder setConfidence(int confidence) {
            // For example, 3 or -1 throws IllegalArgumentException and leaves the previous value
            // in place.
            if(confidence < 0 || confidence > 2) {
                throw new IllegalArgumentException("Provided confidence value must be one of the following values: 0, 1, 2");
            }
            this.confidence = confidence;
            return this;
        }

        public Builder setRawConfidence(double rawConfidence) {
            // NaN passes this check because both comparisons are false, and it puts the value back
            // to unset.
            if(rawConfidence < 0.0 || rawConfidence > 1.0) {
                throw new IllegalArgumentException("Provided raw confidence value must be in [0.0, 1.0]");
            }
            this.rawConfidence = rawConfidence;
            return this;
        }

        /**
         * All builder fields are primitives, so the built object shares no mutable state with the
         * builder.
         */
        public DirectionFinderRangingParameters build() {
            return new DirectionFinderRangingParameters(this);
        }
    }
}
