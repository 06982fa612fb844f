// Stand-in for tracking.TrackingDataCallback of the outside ranging/tracking library (the tree lacks
// it): receives one row of AR tracking data as strings (ArSessionManager sends them).
package tracking;

public interface TrackingDataCallback {
    void onData(String[] row);
}
