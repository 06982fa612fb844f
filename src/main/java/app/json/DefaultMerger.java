/*
 * Merges two values recursively. merge picks a strategy from the runtime types of both values, and
 * mergeJsonObjects and mergeMaps call merge again for each key of the new side, so nested objects
 * and maps combine while other values are replaced. For example, old {a:1,b:{x:1}} and new
 * {b:{y:2}} give {a:1,b:{x:1,y:2}}.
 */
package app.json;

import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultMerger implements LookupFunction {
	public static final String TAG = "DefMerger";

	@Override
	public Object merge(Object oldValue, Object newValue) {
		if(oldValue instanceof JSONObject && newValue instanceof JSONObject){
			return mergeJsonObjects((JSONObject) oldValue,(JSONObject)newValue);
		}

		if(oldValue instanceof JSONArray && newValue instanceof JSONArray){
			return mergeJsonArrays((JSONArray) oldValue,(JSONArray)newValue);
		}
		if(oldValue instanceof Map && newValue instanceof Map){
			return mergeMaps((Map) oldValue, (Map)newValue);
		}
		if(oldValue instanceof Collection && newValue instanceof Collection){
			return mergeCollections((Collection<Object>) oldValue,(Collection<Object>)newValue);
		}
		// Mismatched or scalar types, and a null new value, fall through here, so the new value
		// wins.
		return newValue;
	}

	public Collection<?> mergeCollections(Collection<?> oldValue, Collection<?> newValue){
		// Collections are not combined: the old collection is returned as is.
		return oldValue;
	}

	public final Object mergeJsonArrays(JSONArray oldValue, JSONArray newValue) {
		// The longer array wins; equal lengths return the new one, e.g. lengths 3 and 3 give
		// newValue.
		if(oldValue.length()>newValue.length()){
			return oldValue;
		}
		return newValue;
	}


	public JSONObject mergeJsonObjects(JSONObject oldObject, JSONObject newObject) {
		if(oldObject == null){
			return newObject;
		}
		if(newObject == null){
			return oldObject;
		}
		if(oldObject.length()==0){
			return newObject;
		}
		if(newObject.length()==0){
			return oldObject;
		}
		String key;
		Object oldValue;
		Object newValue;
		// oldObject is changed in place and returned, so every reference to it sees the merged
		// keys.
		Iterator<String> keys = newObject.keys();
		while (keys.hasNext()){

			key = keys.next();
			oldValue = oldObject.opt(key);
			newValue = newObject.opt(key);

			try {
				oldObject.put(key,merge(oldValue,newValue));
			} catch (JSONException e) {
				Log.e(TAG, "fatal",e);
			}
		}
		return oldObject;
	}

	public Map mergeMaps(Map oldMap, Map newMap){
		if(oldMap == null){
			return newMap;
		}
		if(newMap == null){
			return oldMap;
		}
		if(oldMap.size()==0){
			return newMap;
		}
		if(newMap.size()==0){
			return oldMap;
		}

		// Unlike the JSON case, the result is a new HashMap copy, which leaves both input maps
		// unchanged.
		Map target = new HashMap(oldMap);

		Object key;
		Object oldValue;
		Object newValue;

		for (Map.Entry<?,?> e:(Set<Map.Entry>)newMap.entrySet()) {

			key = e.getKey();
			oldValue = oldMap.get(key);
			newValue = e.getValue();

			target.put(key,merge(oldValue,newValue));
		}
		return target;
	}
}
