/*
 * Declares a single check for whether something is switched on.
 */
package app.stat;

public interface Toggle {
    boolean isOn();
}
