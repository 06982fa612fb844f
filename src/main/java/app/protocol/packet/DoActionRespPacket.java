/*
 * Decodes the response to an action request: a 2-byte unsigned response code, then, if bytes
 * remain, a 1-byte property count followed by that many property records. Each record becomes a
 * JSON object holding piid and, when its type resolves, a type name and a value. These objects are
 * appended to props in wire order. Parsing stops at the first record that throws, keeping the
 * records already read.
 */
package app.protocol.packet;

import java.nio.ByteBuffer;

import logging.Logger2;
import logging.LogCategory;

import org.json.JSONArray;
import org.json.JSONObject;

import property.Property;
import property.PropertyType;

import util.ByteConverter;

public class DoActionRespPacket extends ResponsePacket {
    public int respCode;
    /**
     * Starts empty and parseBody only appends to it, so calling parseBody twice on one instance
     * adds the records a second time.
     */
    public JSONArray props = new JSONArray();

    public DoActionRespPacket(String key, int header,
                              int tid, int opcode, ByteBuffer body) {
        super(key, header, tid, opcode, body);
    }

    @Override
    public void parseBody(ByteBuffer body) {
        this.respCode = ByteConverter.unsignedShort(body.getShort());
        int totalProp;
        // A body holding only the response code leaves props empty.
        if (body.hasRemaining()) {
            totalProp = ByteConverter.unsignedByte(body.get());
            int parsedProps = 0;
            while (parsedProps < totalProp) {
                try {
                    // piid width follows the header's frame type: one byte when frameType is 1,
                    // two bytes otherwise.
                    int piid = this.frameType == 1 ?
                            ByteConverter.unsignedByte(body.get()) : ByteConverter.unsignedShort(body.getShort());
                    // Upper 4 bits give the property type code and lower 12 bits the value length,
                    // and masking in the extract methods makes the sign from getShort irrelevant.
                    // Example: 0x3005 gives type 3 and a 5-byte value.
                    int typeAndLen = body.getShort();
                    int type = extractFrameType(typeAndLen);
                    int len = extractLength(typeAndLen);
                    PropertyType propertyType = PropertyType.fromCode(type);
                    // A length larger than the remaining bytes makes get throw
                    // BufferUnderflowException, which ends the loop through the catch.
                    byte[] rawValue = new byte[len];
                    body.get(rawValue);

                    Property item = Property.create(-1, piid, propertyType,
                            PropertyType.decode(propertyType, rawValue));
                    JSONObject object = new JSONObject();
                    object.put("piid", item.getPiid());

                    // With no resolved type, the object carries only piid.
                    if (item.getType() != null) {
                        object.put("type", item.getType().getName());
                        object.put("value",
                                Property.isNumeric(item.getType()) ?
                                        item.getNumericValue() :
                                        item.getValue());
                    }
                    this.props.put(object);
                    parsedProps++;
                } catch (Exception e) {
                    Logger2.warn(LogCategory.KUAILIAN, TAG,
                            "parseChild action prop failed!");
                    break;
                }
            }
        }
    }

    public JSONArray getProps() {
        return props;
    }

    public int getRespCode() {
        return respCode;
    }

    @Override
    public String toString() {
        return new StringBuilder(32)
                .append("DoActionRespPacket={")
                .append("frameLength=").append(frameLength)
                .append(",tid=").append(tid)
                .append(",opcode=").append(opcode)
                .append(",respCode=").append(respCode)
                .append(", prop=").append(props)
                .append("}")
                .toString();
    }
}
