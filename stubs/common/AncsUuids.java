// Stand-in for common.AncsUuids of a Bluetooth library the tree lacks (outside code): the GATT
// UUIDs of the Apple Notification Center Service (as published in its specification) and of the
// standard Client Characteristic Configuration descriptor.
package common;

import java.util.UUID;

public final class AncsUuids {
    public static final UUID ANCS_SERVICE_UUID = UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0");
    public static final UUID NOTIFICATION_SOURCE_UUID = UUID.fromString("9FBF120D-6301-42D9-8C58-25E699A21DBD");
    public static final UUID CONTROL_POINT_UUID = UUID.fromString("69D1D8F3-45E1-49A8-9821-9BBDFDAAD9D9");
    public static final UUID DATA_SOURCE_UUID = UUID.fromString("22EAC6E9-24D6-4BB5-BE44-B36ACE7C7BFB");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private AncsUuids() {
    }
}
