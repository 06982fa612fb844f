/*
 * Parses one advertising record into a MiotBleAdvPacket. parse checks the record type and a
 * leading 16-bit value, then tries parseDetailed. parseDetailed walks the frame-control and
 * frame-type bits and reads each optional section in a fixed order, each present only when its
 * flag is set. If that walk throws, parse falls back to parseBasic on the same reader, which keeps
 * only a product id.
 */
package com.xiaomi.smarthome.core.server.internal.bluetooth.recognizer.beacon;

import ble.scan.AdRecord;
import ble.scan.ByteReader;

import org.bouncycastle.util.encoders.Hex;
import app.util5.Codec;

public class MiotBleAdvParser {
    public static MiotBleAdvPacket parse(AdRecord advData) {
        MiotBleAdvPacket parsed;
        // Records of any other type yield null without being read.
        if (advData.type != 22) {
            return null;
        }
        ByteReader reader = new ByteReader(advData);
        // The first two bytes must equal a fixed value; on mismatch null is returned and nothing
        // further is read.
        if (reader.readUnsignedShort() != 65173) {
            return null;
        }
        // Any exception escaping the detailed walk is caught here, and the basic parse is tried
        // instead.
        try {
            parsed = parseDetailed(reader);
        } catch (Exception e) {
            parsed = parseBasic(reader);
        }
        return parsed;
    }

    /**
     * Returns a packet holding only productId, with frameControl and every section left null, or
     * null if reading that id throws.
     */
    public static MiotBleAdvPacket parseBasic(ByteReader reader) {
        MiotBleAdvPacket packet = new MiotBleAdvPacket();
        try {
            packet.productId = reader.readLastUnsignedShort();
            return packet;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static MiotBleAdvPacket parseDetailed(ByteReader reader) {
        MiotBleAdvPacket packet = new MiotBleAdvPacket();
        packet.frameControl = new MiotBleAdvPacket.FrameControl();
        // Bits 3 to 7 of this byte gate the optional sections read later; bits 0 to 2 are not
        // examined.
        int frameControl = reader.readUnsignedByte();
        packet.frameControl.hasExtra = reader.testBit(frameControl, 3);
        packet.frameControl.hasMacAddress = reader.testBit(frameControl, 4);
        packet.frameControl.hasCapability = reader.testBit(frameControl, 5);
        packet.frameControl.hasEvent = reader.testBit(frameControl, 6);
        packet.frameControl.hasMesh = reader.testBit(frameControl, 7);
        int frameType = reader.readUnsignedByte();
        packet.frameControl.registered = reader.testBit(frameType, 0);
        packet.frameControl.isAuthenticated = reader.testBit(frameType, 1);
        // Frame type byte: bit 0 registered, bit 1 authenticated, bits 2-3 auth mode, bits 4-7 version.
        packet.frameControl.authMode = reader.extractBits(frameType, 2, 3);
        packet.frameControl.version = reader.extractBits(frameType, 4, 7);
        // Product id and frame counter are read unconditionally, right after the two header bytes.
        packet.productId = reader.readUnsignedShort();
        packet.frameCounter = reader.readUnsignedByte();
        if (packet.frameControl.hasMacAddress) {
            packet.macAddress = reader.readMacAddress();
        }
        if (packet.frameControl.hasCapability) {
            int capabilityData = reader.readUnsignedByte();
            MiotBleAdvPacket.Capability capability = new MiotBleAdvPacket.Capability();
            packet.capability = capability;
            capability.bindSupport = reader.testBit(capabilityData, 0);
            packet.capability.ota = reader.testBit(capabilityData, 1);
            packet.capability.mesh = reader.testBit(capabilityData, 2);
            packet.capability.type = reader.extractBits(capabilityData, 3, 4);
            packet.capability.hasIoCapability = reader.testBit(capabilityData, 5);
            packet.capability.reserved = reader.extractBits(capabilityData, 6, 7);
        }
        // hasHex16 is asked of the packet as filled so far, so this check must stay after frame
        // control and capability are set.
        if (packet.hasHex16()) {
            packet.hex16 = reader.readHex16Reversed();
        }
        // Testing hasCapability first keeps a null capability from being dereferenced when that
        // section is absent.
        if (packet.frameControl.hasCapability && packet.capability.hasIoCapability) {
            int ioCapabilityData = reader.readUnsignedByte();
            MiotBleAdvPacket.IoCapability ioCapability = new MiotBleAdvPacket.IoCapability();
            packet.ioCapability = ioCapability;
            ioCapability.inputCapability = reader.extractBits(ioCapabilityData, 0, 3);
            packet.ioCapability.outputCapability = reader.extractBits(ioCapabilityData, 4, 7);
            // A second IO byte is consumed and discarded so later sections start at the right
            // offset.
            reader.readUnsignedByte();
        }
        // Failures from here on are swallowed, so a packet cut short keeps the header fields; only
        // a failure before this point reaches the fallback in parse.
        try {
            if (packet.frameControl.hasEvent) {
                MiotBleAdvPacket.Event event = new MiotBleAdvPacket.Event();
                packet.event = event;
                event.eventType = reader.readUnsignedShort();
                packet.event.length = reader.readUnsignedByte();
                if (packet.event.length > 0) {
                    // For example, length 2 with bytes 0x01 then 0x02 gives content[1] = "01" and
                    // content[0] = "02".
                    String[] content = new String[packet.event.length];
                    // The loop reads length bytes, filled from the end backwards down to index 0.
                    for (int count = packet.event.length - 1; count >= 0; count--) {
                        content[count] = String.format("%02x", new Object[]{Integer.valueOf(reader.readUnsignedByte())});
                    }
                    packet.event.content = new String(Hex.decode(Codec.hexStringsToBytes(content)));
                }
            }
            if (packet.frameControl.hasExtra) {
                packet.extraPrefix = new int[3];
                packet.extraPrefix[0] = reader.readUnsignedByte();
                packet.extraPrefix[1] = reader.readUnsignedByte();
                packet.extraPrefix[2] = reader.readUnsignedByte();
                // Version is the top four bits of the frame type, so frame type 0x40 gives version
                // 4 and four suffix bytes, while 0x30 gives version 3 and one.
                if (packet.frameControl.version >= 4) {
                    packet.extraSuffix = new int[4];
                    packet.extraSuffix[0] = reader.readUnsignedByte();
                    packet.extraSuffix[1] = reader.readUnsignedByte();
                    packet.extraSuffix[2] = reader.readUnsignedByte();
                    packet.extraSuffix[3] = reader.readUnsignedByte();
                } else {
                    packet.extraSuffix = new int[1];
                    packet.extraSuffix[0] = reader.readUnsignedByte();
                }
            }
            if (packet.frameControl.hasMesh) {
                packet.mesh = new MiotBleAdvPacket.Mesh();
                // A second mesh byte follows this one and is read only to advance the reader.
                int meshMix1 = reader.readUnsignedByte();
                packet.mesh.meshType = reader.extractBits(meshMix1, 0, 1);
                packet.mesh.meshRole = reader.extractBits(meshMix1, 2, 3);
                packet.mesh.meshNetId = reader.extractBits(meshMix1, 4, 7);
                reader.readUnsignedByte();
            }
        } catch (Exception e) {
            // optional trailing sections; keep what was parsed so far
        }
        // Returned even when a trailing section failed, so event, extra and mesh fields may be
        // null or only partly filled.
        return packet;
    }
}
