/*
 * Two RSSI cut-offs in dBm; -40 is the stronger, nearer signal.
 */
package locator.precise;

public final class RssiThresholds {
    public static final int RSSI_NEAR = -40;
    public static final int RSSI_FAR = -60;
}
