/*
 * Command push that fromJson fills from a JSON string, adding commandContent and sign to the
 * shared PushPayload header fields.
 */
package app.push;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCommand extends PushPayload {
    /**
     * Used when the JSON has no version key; setVersion then turns the string into an int.
     */
    public static final String DEFAULT_VERSION = "3";
    public static final String KEY_COMMAND_CONTENT = "commandContent";
    public static final String KEY_MSG_ID = "msgId";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_TYPE = "type";
    public static final String KEY_VERSION = "version";
    public String commandContent;
    public String sign;

    /**
     * Absent string keys become empty strings, and absent msgId or timestamp become 0; content is
     * not read here. Malformed JSON is printed and returns null. A non-numeric version, however,
     * throws NumberFormatException out of setVersion, because only JSONException is caught.
     */
    public static PushCommand fromJson(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            PushCommand pushCommand = new PushCommand();
            pushCommand.setCommandContent(object.optString(KEY_COMMAND_CONTENT));
            pushCommand.setSign(object.optString(KEY_SIGN));
            pushCommand.setVersion(object.optString("version", DEFAULT_VERSION));
            pushCommand.setType(object.optString("type"));
            pushCommand.setMsgId(object.optLong(KEY_MSG_ID));
            pushCommand.setTimestamp(object.optLong("timestamp"));
            return pushCommand;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCommandContent() {
        return this.commandContent;
    }

    public String getSign() {
        return this.sign;
    }

    public void setCommandContent(String commandContent) {
        this.commandContent = commandContent;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Prints the sign and command content in full, along with the shared header fields.
     */
    @Override
    public String toString() {
        return "{version=" + getVersion() + ", type='" + getType() + "', msgId=" + getMsgId() + ", timestamp=" + getTimestamp() + ", commandContent='" + this.commandContent + "', sign='" + this.sign + "'}";
    }
}
