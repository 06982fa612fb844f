/*
 * Declares a listener for raw JSON response strings, plus an abstract adapter that parses the
 * string and routes it to a result path or an error path.
 */
package miio;

import android.util.Log;

import org.json.JSONObject;

public interface MiioResponseListener {
    void onResponseJson(String data);

    abstract class SimpleResponseListener implements MiioResponseListener{

        @Override
        public void onResponseJson(String data){
            int error;
            try {
                JSONObject response_result = new JSONObject(data);
                // A missing code defaults to -1, so only an explicit code of 0 reaches onResult;
                // any other code hands the raw text to onError.
                if ((error = response_result.optInt("code", -1)) == 0){
                    onResult(response_result.optJSONObject("result"));
                } else {
                    onError(error, data, null);
                }
            }catch (Throwable e){
                Log.e("fatal", "MiioLocalRpcResponseSimple.onResponse", e);
                // Parse failures and exceptions thrown inside onResult or onError end up here,
                // reported with Integer.MIN_VALUE and a null body.
                onError(Integer.MIN_VALUE, null, e);
            }
        }

        public abstract void onError(int errorCode, String errBody, Throwable errObj);

        public abstract void onResult(JSONObject result);
    }
}
