/*
 * Lazy, index-based sequences over a JSONArray's elements, read as objects, ints or strings.
 */
package app.json2

import org.json.JSONArray

fun JSONArray.asSequence() = sequence {
    for (i in 0 until length()) {
        // Throws JSONException when an element is not an object.
        yield(getJSONObject(i))
    }
}

fun JSONArray.asSequenceInt() = sequence {
    for (i in 0 until length()) {
        yield(optInt(i))
    }
}

fun JSONArray.asSequenceString() = sequence {
    for (i in 0 until length()) {
        yield(optString(i))
    }
}
