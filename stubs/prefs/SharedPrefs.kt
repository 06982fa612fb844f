// Small working replacement for the preference helpers of package prefs (outside code, not in the
// tree): SharedPreferences string reads and synchronous writes.
package prefs

import android.content.SharedPreferences

fun SharedPreferences.getStringPref(key: String, def: String): String = getString(key, def) ?: def

fun SharedPreferences.putStringCommit(key: String, value: String): Boolean = edit().putString(key, value).commit()
