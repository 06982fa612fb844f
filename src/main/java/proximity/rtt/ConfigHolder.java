/*
 * Base class giving subclasses a mutable RttPolicy that starts as RttPolicy.DEFAULT.
 */
package proximity.rtt;

public abstract class ConfigHolder {

    public RttPolicy config = RttPolicy.DEFAULT;

    public ConfigHolder() {
    }

}
