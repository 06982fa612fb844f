/*
 * Single-method callback that receives a BaseComponent from whatever code reports component
 * updates.
 */
package ble.broadcast;

public interface ComponentListener {
    void onComponentUpdated(BaseComponent component);
}
