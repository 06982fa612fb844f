package pdc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A helper base class for JSON related functions.
 */
public abstract class JsonSerializable {
    /** Converts this object into a JSON representation. */
    public abstract JSONObject toJson() throws JSONException;
}
