/*
 * Static helpers for moving data between org.json values and Java collections. Reading goes
 * through fillList and fillMap, which clear the target and then call a JsonArrayMapper for each
 * index or a JsonObjectMapper for each key, storing the results. toList, readIntList,
 * fillStringList and fillStringMap are thin wrappers that choose optInt or optString. Writing goes
 * the other way through putJsonValues and the list, array and map converters, and mergeJsonObjects
 * delegates to DefaultMerger.
 */
package app.json;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.NumberUtils;

public class JsonUtils {

    public static int asInt(Object value, int defValue) {
        return NumberUtils.toInt(value, defValue);
    }

    public static JSONArray asJsonArray(Object value) {
        try {
            // A value of another type throws ClassCastException, which is caught so the caller
            // gets null; null input also gives null.
            return (JSONArray) value;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject asJsonObject(Object value) {
        try {
            return (JSONObject) value;
        } catch (Exception e) {
            return null;
        }
    }


    public static String stringOrDefault(Object obj, String defValue) {
        // JSONObject.NULL is not null, so it becomes the string "null" rather than defValue.
        return null != obj ? String.valueOf(obj) : defValue;
    }

    public static Object getFromMap(Map map, JSONObject obj, String key) {
        return map.get(key);
    }

    public static JSONObject mergeJsonObjects(JSONObject o1, JSONObject o2) {
        return new DefaultMerger().mergeJsonObjects(o1, o2);
    }

    public static String[] optStringArray(JSONObject data,String key,boolean sort) {
        // optJSONArray returns null for a missing key or a non-array value, and this method then
        // returns null too.
        JSONArray stringArray = data.optJSONArray(key);
        if(stringArray == null){
            return null;
        }
        // optString turns non-string elements into text, so numbers sort as strings, e.g. [10, 9]
        // sorted gives ["10","9"].
        String[] domains = toStringArray(stringArray, sort,JSONArray::optString);
        return domains;
    }

    public static void readIntList(JSONArray jsonArray, List<Integer> intList) {
        // optInt stores 0 for elements that cannot be read as numbers.
        fillList(jsonArray, intList,JSONArray::optInt);
    }


    public static <T> ArrayList<T> toList(JSONArray jsonArray,JsonArrayMapper<T> mapper){
        ArrayList<T> ts = new ArrayList<>();
        fillList(jsonArray, ts, mapper);
        return ts;
    }

    public static <T> void fillList(JSONArray jsonArray, Collection<T> target, JsonArrayMapper<T> mapper) {
        // The target is emptied even when jsonArray is null, so a null array leaves an empty list.
        if(null!=target){
            target.clear();
        }
        if (jsonArray == null) {
            return;
        }

        T value;

        for(int i=0;i<jsonArray.length();i++){
            // With a null target the mapper still runs for every index, and its results are
            // dropped.
            value = mapper.getValue(jsonArray,i);
            if(null != target){
                target.add(value);
            }
        }
    }

    public interface JsonObjectMapper<T> extends KeyedValueMapper<T,JSONObject>{
    }

    public interface JsonArrayMapper<T> {
        T getValue(JSONArray parent,int index);
    }

    public static <T> void fillMap(JSONObject json, Map<String, T> map, JsonObjectMapper<T> mapper) {
        // Same clearing rule as fillList: the map is emptied before a null json returns.
        if(null!=map){
            map.clear();
        }
        if(null == json){
            return;
        }
        Iterator<String> keys = json.keys();
        String key;
        T value;
        while (keys.hasNext()){
            key = keys.next();
            value = mapper.mapValue(json,key);
            if(null!=map){
                map.put(key,value);
            }
        }
    }

    public static void fillStringList(JSONArray jsonArray, Collection<String> target) {
        fillList(jsonArray,target,JSONArray::optString);
    }

    public static String[] toStringArray(JSONArray jsonArray, boolean sort, JsonArrayMapper<String> mapper) {
        if (jsonArray == null) {
            return null;
        }
        int length = jsonArray.length();
        String[] array = new String[length];
        for (int i = 0; i < length; i++) {
            array[i] = mapper.getValue(jsonArray,i);
        }
        if(sort){
            Arrays.sort(array);
        }
        return array;
    }

    public static <T> void fillStringMap(JSONObject json, Map<String, String> map) {
        fillMap(json,map,JSONObject::optString);
    }

    public static <T> JSONArray toJsonArray(List<T> list, JsonArrayMapper<Void> voidJsonArrayMapper) {
        if(list == null){
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        fillJsonArray(list,jsonArray, voidJsonArrayMapper);
        return jsonArray;
    }

    public static <T> void fillJsonArray(List<T> list, JSONArray jsonArray, JsonArrayMapper<Void> voidJsonArrayMapper) {

        for(int i=0;i<list.size();i++){
            voidJsonArrayMapper.getValue(jsonArray,i);
        }

    }

    public static <V> void putJsonValues(Map<String, V> map, JSONObject json,JsonObjectMapper<Object> mapper){
        if(null == map || null == json){
            return;
        }
        for(Map.Entry<String,V> e: map.entrySet()){
            try {
                // org.json's put removes the key when the mapped value is null; a JSONException is
                // logged, and the remaining entries are still processed.
                json.put(e.getKey(),mapper.mapValue(json,e.getKey()));
            } catch (JSONException ex) {
                Log.i("putJson","fatal",ex);
            }
        }
    }

    public static JSONArray listToJsonArray(Collection<String> list){
        if(list == null){
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (String one:list){
            jsonArray.put(one);
        }
        return jsonArray;
    }


    public static void addAllToJsonArray(Collection<String> list, JSONArray array){
        // There is no null check here, so list must be non-null.
        for (String one:list){
            array.put(one);
        }
    }

    public static void putStringMap(Map<String,String> map,JSONObject json){
        // The lambda reads each value back from map by key and ignores the parent json.
        putJsonValues(map,json,(parent, key) -> getFromMap(map,parent,key));
    }

    public static JSONArray arrayToJsonArray(String[] strs){
        if(strs == null){
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (String one:strs){
            jsonArray.put(one);
        }
        return jsonArray;
    }

    /**
     * A null map gives null; otherwise every entry is copied, and null values are left out by put.
     */
    public static JSONObject mapToJsonObject(Map<String, String> map) {
        if(map == null){
            return null;
        }
        JSONObject json = new JSONObject();
        putStringMap(map,json);
        return json;
    }
}
