/*
 * Builds a get-property request frame from a list of properties and routes its outcome to a
 * PropertyCallback. toBytes writes a 6-byte little-endian header followed by one 3-byte entry per
 * property. The response must be a PropertyResponsePacket, whose value goes to onSuccess, while a
 * failed write goes to onFailure. A null callback silences both paths.
 */
package app.protocol.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import callback.PropertyCallback;
import property.Property;

public class GetPropertyPacket extends RequestPacket {
    public List<Property> properties;
    public PropertyCallback callback;

    public GetPropertyPacket(String key, List<Property> properties,
                             PropertyCallback callback) {
        super(key, 2);
        this.TAG = "GetPropertyPacket";
        this.properties = properties;
        this.callback = callback;
    }

    private ByteBuffer encodeProperty(Property property) {
        // Each entry is exactly 3 bytes, little-endian: the type code cut to its low 8 bits, then
        // the piid cut to 16 bits.
        ByteBuffer data = ByteBuffer.allocate(3).order(ByteOrder.LITTLE_ENDIAN);
        int typeCode = property.getTypeCode();
        data.put((byte) typeCode);
        data.putShort((short) property.getPiid());

        return data;
    }

    @Override
    public void onResponse(ResponsePacket responsePacket) {
        // Any other response type throws ClassCastException here, before the callback is checked.
        PropertyResponsePacket resp = (PropertyResponsePacket) responsePacket;
        if (callback != null) {
            callback.onSuccess(resp.value);
        }
    }

    @Override
    public void onWriteResult(int code, String msg) {
        if (callback == null) {
            return;
        }
        // A successful write only logs, and onSuccess comes later through onResponse.
        if (code != ProtocolConstants.STATUS_SUCCESS) {
            callback.onFailure(code, msg);
        } else {
            logError("addWriteCallbackCode ,write data success ");
        }
    }

    @Override
    public byte[] toBytes() {
        // A null or empty property list yields a zero-length frame rather than a header with count
        // zero.
        if (properties == null || properties.isEmpty()) {
            return new byte[0];
        }
        ByteBuffer[] valuesArray = new ByteBuffer[properties.size()];
        int cursor = 0;
        // header: total Len(2) + type(2) + opcode(1) + props size(1)
        int frameBufferSize = 6;
        for (Property property : properties) {
            ByteBuffer data = encodeProperty(property);
            valuesArray[cursor] = data;
            cursor++;

            // Example: two properties give 6 + 3 + 3 = 12 bytes.
            frameBufferSize += data.capacity();
        }

        int elementCount = valuesArray.length;
        ByteBuffer buffer = ByteBuffer.allocate(frameBufferSize)
                .order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: the encoded total length, this request's frameType, opcode byte
        // 2 and the property count, which keeps only its low 8 bits.
        buffer.putShort((short) encodeLength(frameBufferSize))
                .putShort((short) frameType)
                .put((byte) 2)
                .put((byte) elementCount);


        for (int i = 0; i < elementCount; i++) {
            // array() returns each entry's whole 3-byte backing array, whatever its position.
            buffer.put(valuesArray[i].array());
        }

        return buffer.array();
    }
}
