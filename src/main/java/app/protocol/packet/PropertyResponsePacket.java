package app.protocol.packet;

import java.nio.ByteBuffer;

import org.json.JSONArray;

/**
 * Response to a property request; value holds the properties read (piid, type, value) as
 * DoActionRespPacket keeps them. How the body lays them out is up to the concrete response.
 */
public abstract class PropertyResponsePacket extends ResponsePacket {
    public JSONArray value = new JSONArray();

    public PropertyResponsePacket(String key, int header,
                                  int tid, int opcode, ByteBuffer body) {
        super(key, header, tid, opcode, body);
    }
}
