package com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One parsed MiBeacon advertisement (service data 0xFE95), as MiotBleAdvParser fills it: frame
 * control flags, product id, frame counter and the optional MAC, capability, combo key, IO
 * capability, event, extra and mesh sections. Serializable so a scanned device can be parcelled
 * with its packet.
 */
public class MiotBleAdvPacket implements Serializable {
    private static final long serialVersionUID = 1L;

    public FrameControl frameControl;
    public int productId;
    public int frameCounter;
    public String macAddress;
    public Capability capability;
    public String hex16;
    public IoCapability ioCapability;
    public Event event;
    public int[] extraPrefix;
    public int[] extraSuffix;
    public Mesh mesh;

    /**
     * A device whose bond ability is combo (3) carries the two-byte combo key after the
     * capability byte.
     */
    public boolean hasHex16() {
        return frameControl != null && frameControl.hasCapability && capability != null && capability.type == 3;
    }

    @Override
    public String toString() {
        return "MiotBleAdvPacket{frameControl=" + frameControl + ", productId=" + productId
                + ", frameCounter=" + frameCounter + ", mac=" + macAddress + ", capability=" + capability
                + ", event=" + event + ", extraPrefix=" + Arrays.toString(extraPrefix)
                + ", extraSuffix=" + Arrays.toString(extraSuffix) + ", mesh=" + mesh + "}";
    }

    public static class FrameControl implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean hasExtra;
        public boolean hasMacAddress;
        public boolean hasCapability;
        public boolean hasEvent;
        public boolean hasMesh;
        /** The device is already bound to an account. */
        public boolean registered;
        public boolean isAuthenticated;
        /** How the device authenticates; 3 is PSK. */
        public int authMode;
        public int version;

        @Override
        public String toString() {
            return "FrameControl{registered=" + registered + ", authMode=" + authMode + ", version=" + version
                    + ", mac=" + hasMacAddress + ", capability=" + hasCapability + ", event=" + hasEvent
                    + ", extra=" + hasExtra + ", mesh=" + hasMesh + "}";
        }
    }

    public static class Capability implements Serializable {
        private static final long serialVersionUID = 1L;
        public boolean bindSupport;
        public boolean ota;
        public boolean mesh;
        /** Bond ability: 0 none, 1 front, 2 back, 3 combo. */
        public int type;
        public boolean hasIoCapability;
        public int reserved;

        @Override
        public String toString() {
            return "Capability{bind=" + bindSupport + ", ota=" + ota + ", mesh=" + mesh + ", type=" + type + "}";
        }
    }

    public static class IoCapability implements Serializable {
        private static final long serialVersionUID = 1L;
        public int inputCapability;
        public int outputCapability;
    }

    public static class Event implements Serializable {
        private static final long serialVersionUID = 1L;
        public int eventType;
        public int length;
        public String content;
        /** The device id when the event names one; the parser leaves it null. */
        public String did;

        @Override
        public String toString() {
            return "Event{type=" + eventType + ", length=" + length + ", content=" + content + ", did=" + did + "}";
        }
    }

    public static class Mesh implements Serializable {
        private static final long serialVersionUID = 1L;
        public int meshType;
        public int meshRole;
        public int meshNetId;
    }
}
