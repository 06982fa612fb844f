/*
 * Payload read from JSON that carries a name in addition to the shared header fields.
 */
package app.push;

import org.json.JSONObject;

public class PushUnknownPayload extends PushPayload{
    public static final String KEY_NAME = "name";
    public static final String KEY_VERSION = "version";
    public static final String KEY_TYPE = "type";
    public static final String KEY_MSG_ID = "msgId";
    public static final String KEY_TIMESTAMP = "timestamp";

    public String name;

    /**
     * Sets version through optInt instead of setVersion. A missing or unreadable version therefore
     * becomes 0, instead of defaulting to "3" or throwing NumberFormatException. content is not
     * read. Any exception, such as invalid JSON, is printed and returns null.
     */
    public static PushUnknownPayload fromJson(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            PushUnknownPayload push = new PushUnknownPayload();
            push.setName(jsonObject.optString(KEY_NAME));
            push.version = jsonObject.optInt(KEY_VERSION);
            push.setType(jsonObject.optString(KEY_TYPE));
            push.setMsgId(jsonObject.optLong(KEY_MSG_ID));
            push.setTimestamp(jsonObject.optLong(KEY_TIMESTAMP));
            return push;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prints the header fields and the name; content is left out.
     */
    @Override
    public String toString() {
        return "InquirePush{" +
                "version=" + version +
                ", type='" + type + '\'' +
                ", msgId=" + msgId +
                ", timestamp=" + timestamp +
                ", name='" + name + '\'' +
                '}';
    }
}
