package common;

/**
 * Stand-in for the OS vendor's device performance level, under the name the code gives it
 * (TrustLocationActivity asks for level 2 or more before it shows the blurred mask). The host
 * reports the lowest level, 0.
 */
public class BleListener {
    public static int getLevel() {
        return 0;
    }
}
