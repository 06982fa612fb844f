// Stand-in for tracking.Track of the outside ranging/tracking library (the tree lacks it): one
// ranging sample as the filters see it. kind is the ranging technology code, score the measured
// distance, position and orientation the phone pose (zero/null until a pose is attached), weight
// 1.0 until set, confidence the ranging confidence.
package tracking;

public class Track {
    public int kind;
    public double score;
    public int rssi;
    public long timestamp;
    public double[] position = new double[3];
    public double[] orientation;
    public int confidence;
    public boolean active = true;
    public double weight = 1.0;

    public Track() {
    }

    public Track(Measurement m) {
        this.kind = m.technology;
        this.score = m.distance;
        this.rssi = m.rssi;
        this.timestamp = m.timestamp;
        this.confidence = m.confidence;
    }

    /** Copy; the position and orientation arrays are copied too. */
    public Track(Track other) {
        this.kind = other.kind;
        this.score = other.score;
        this.rssi = other.rssi;
        this.timestamp = other.timestamp;
        this.position = other.position == null ? null : other.position.clone();
        this.orientation = other.orientation == null ? null : other.orientation.clone();
        this.confidence = other.confidence;
        this.active = other.active;
        this.weight = other.weight;
    }

    public double getScore() {
        return score;
    }
}
