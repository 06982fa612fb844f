// Stand-in for builder.RequestBuilder of the maker's cloud storage SDK (outside this tree), which
// turns the upload answer of the server into the parameters of an upload task. The stand-in keeps
// the top-level entries of the JSON object as they are.
package builder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import transfer.TransferStep;

public class RequestBuilder {

    public static Map<String, Object> build(JSONObject json, TransferStep step) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.get(key));
        }
        return map;
    }
}
