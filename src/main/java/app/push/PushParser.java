/*
 * Turns a push JSON string into a PushCommand or a PushNotice, depending on its type field. parse
 * reads the type and passes the JSONObject to the matching builder. Each builder first fills the
 * shared header through parseBase and then reads its own fields. Every failure is logged and
 * returned as null, and so is an unknown type, so callers must check the result.
 */
package app.push;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.proxy.Logger;

public class PushParser {

    public static final String TAG = "PushParser";

    public static final String KEY_TYPE = "type";
    public static final String KEY_VERSION = "version";
    public static final String KEY_MSG_ID = "msgId";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_CONTENT = "content";

    public static final String KEY_COMMAND_CONTENT = "commandContent";
    public static final String KEY_SIGN = "sign";



    /**
     * parse accepts only these two type values; any other value, including a missing type, leads
     * to null.
     */
    public static final String TYPE_COMMAND = "command";
    public static final String TYPE_NOTICE = "notice";


    public static final String KEY_USER_ID = "userId";
    public static final String KEY_NAME = "name";
    public static final String KEY_ITEM = "item";
    public static final String KEY_TARGET_FID = "targetFid";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_NOISE_STATUS = "noiseStatus";
    public static final String KEY_NOISE_END_TIME = "noiseEndTime";
    public static final String KEY_NOISE_MSG_ID = "noiseMsgId";

    public static final String KEY_TARGET_USER_ID = "targetUserId";


    public static final String KEY_FID = "fid";

    public static final String KEY_COMPONENT_ID_LIST = "componentIdList";

    public static final String KEY_FOUNDED_TIMESTAMP = "foundedTimestamp";
    public static final String KEY_EPUB_KEY_HASH = "ePubKeyHash";

    public static final String KEY_DEVICE_NAME = "deviceName";
    public static final String KEY_DEVICE_TYPE = "deviceType";
    public static final String KEY_IMAGE_URL = "imageUrl";
    public static final String KEY_SUPPORT_CMDS = "supportCmds";

    public static final String KEY_DISABLE_URL = "disableUrl";


    /**
     * optString returns an empty string for a missing type, never null, so the string switch
     * cannot throw and falls to the default branch. Invalid JSON throws in the JSONObject
     * constructor and is logged here.
     */
    public static PushPayload parse(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String type = jsonObject.optString(KEY_TYPE);
            switch (type) {
                case TYPE_COMMAND:
                    return parseCommandPush(jsonObject);
                case TYPE_NOTICE:
                    return parseNoticePush(jsonObject);
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(TAG, "parse happen error: " + e);
        }
        return null;
    }

    /**
     * A missing version defaults to "3", which setVersion parses to 3. A non-numeric version such
     * as "v3" makes Integer.parseInt throw, and the caller's catch turns the whole push into null.
     * Missing numbers default to 0 and missing strings to empty strings.
     */
    public static void parseBase(PushPayload push, JSONObject jsonObject) {
        push.setVersion(jsonObject.optString(KEY_VERSION, "3"));
        push.setType(jsonObject.optString(KEY_TYPE));
        push.setMsgId(jsonObject.optLong(KEY_MSG_ID));
        push.setTimestamp(jsonObject.optLong(KEY_TIMESTAMP));
        push.setContent(jsonObject.optString(KEY_CONTENT));
    }

    /**
     * Unlike PushCommand.fromJson, this path also reads content through parseBase. Any exception
     * discards the partly filled object and returns null.
     */
    public static PushCommand parseCommandPush(JSONObject jsonObject) {
        PushCommand push = new PushCommand();
        try {
            parseBase(push, jsonObject);
            push.setCommandContent(jsonObject.optString(KEY_COMMAND_CONTENT));
            push.setSign(jsonObject.optString(KEY_SIGN));
            return push;
        } catch (Exception e) {
            Logger.error(TAG, "parseCommandPush error: " + e);
        }
        return null;
    }

    /**
     * Every key is optional, so a notice with only a type still parses, with empty strings and
     * zeros everywhere else.
     */
    public static PushNotice parseNoticePush(JSONObject jsonObject) {
        PushNotice push = new PushNotice();
        try {
            parseBase(push, jsonObject);
            push.setUserId(jsonObject.optLong(KEY_USER_ID));
            push.setName(jsonObject.optString(KEY_NAME));
            push.setItem(jsonObject.optString(KEY_ITEM));
            push.setTargetFid(jsonObject.optString(KEY_TARGET_FID));
            push.setNickname(jsonObject.optString(KEY_NICKNAME));
            push.setNoiseStatus(jsonObject.optString(KEY_NOISE_STATUS));

            push.setNoiseEndTime(jsonObject.optLong(KEY_NOISE_END_TIME));
            push.setNoiseMsgId(jsonObject.optString(KEY_NOISE_MSG_ID));
            push.setTargetUserId(jsonObject.optLong(KEY_TARGET_USER_ID));

            push.setFid(jsonObject.optString(KEY_FID));
            push.setEPubKeyHash(jsonObject.optString(KEY_EPUB_KEY_HASH));

            push.setFoundedTimestamp(jsonObject.optLong(KEY_FOUNDED_TIMESTAMP));
            push.setDeviceName(jsonObject.optString(KEY_DEVICE_NAME));
            push.setDeviceType(jsonObject.optString(KEY_DEVICE_TYPE));

            push.setDisableUrl(jsonObject.optString(KEY_DISABLE_URL));

            push.setImageUrl(jsonObject.optString(KEY_IMAGE_URL));
            push.setSupportCmds(jsonObject.optString(KEY_SUPPORT_CMDS));


            // The list is always set, so a missing or non-array componentIdList gives an empty
            // list. Each element goes through getInt, so an element that cannot be read as an int
            // throws and the whole notice becomes null. For example, [3, 12] gives ["3", "12"].
            List<String> componentIdList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.optJSONArray(KEY_COMPONENT_ID_LIST);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    componentIdList.add(Integer.toString(jsonArray.getInt(i)));
                }
            }
            push.setComponentIdList(componentIdList);
            return push;
        } catch (Exception e) {
            Logger.error(TAG, "parseNoticePush error: " + e);
        }
        return null;
    }

}
