package com.smarthome.core.modelconfig;

/**
 * The status number of a model config, as PluginDeviceInfo stores it. Equal numbers give equal
 * statuses.
 */
public final class PluginDeviceInfoStatus {
    private final int value;

    private PluginDeviceInfoStatus(int value) {
        this.value = value;
    }

    public static PluginDeviceInfoStatus fromValue(int value) {
        return new PluginDeviceInfoStatus(value);
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PluginDeviceInfoStatus && ((PluginDeviceInfoStatus) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "PluginDeviceInfoStatus(" + value + ")";
    }
}
