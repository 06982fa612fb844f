/*
 * Kotlin helpers for typed span lookup over a range and for wrapping a CharSequence as Spanned.
 */
package text

import android.text.Spanned
import android.text.SpannedString

inline fun <reified T : Any> Spanned.getSpans(start: Int = 0, end: Int = length): Array<T> {
    return getSpans(start, end, T::class.java)
}

fun CharSequence.toSpanned(): Spanned {
    return SpannedString.valueOf(this)
}
