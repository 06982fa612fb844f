// Stand-in for setup.StepTimeout of the smart-home SDK (outside code): the timeout (ms) of one step
// of a device configuration.
package setup;

public class StepTimeout {
    public int step;
    public long timeout;
}
