// Stand-in for sensors.SensorModel of the outside proximity algorithm library (the tree lacks it):
// DirectionFinderEngine only builds and keeps one.
package sensors;

public class SensorModel {
    public SensorModel() {
    }
}
