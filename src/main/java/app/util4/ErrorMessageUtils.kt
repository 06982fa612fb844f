/*
 * Small view and debugging helpers: alpha scaling, dp-to-pixel conversion, stack-trace text, and
 * attaching one observer to several LiveData.
 */
package app.util4

import android.graphics.Color
import android.util.TypedValue
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.math.roundToInt
import app.bluetooth.util.AppContext

/**
 * Scales only the alpha channel and truncates the result. For example, alpha 128 with pp 0.5 gives
 * 64, and the RGB channels are unchanged.
 */
fun Int.scaleAlpha(pp: Double): Int = Color.argb((Color.alpha(this) * pp).toInt(),Color.red(this),Color.green(this),Color.blue(this))
/**
 * Uses the application's display metrics. At density 1.5, 10f becomes 15 pixels.
 */
fun Float.dpToPx() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, AppContext.get().resources.displayMetrics).roundToInt()
fun Throwable?.stackTraceToString() : String {
    // A null receiver is replaced by a placeholder exception, so a trace is still produced.
    var e : Throwable = this ?: Exception("throwable=null")

    var writer = StringWriter()
    var printWriter = PrintWriter(writer)
    e.printStackTrace(printWriter)
    printWriter.flush()

    var stackTrace = writer.toString()
    return stackTrace
}

fun <D: LiveData<*>> Array<out D>.observeAll(lifecycle: LifecycleOwner, observer:Observer<in Any>) {
    for (data in this) {
        data.observe(lifecycle,observer)
    }
}

/**
 * These observers stay attached until removeObserver is called, unlike observeAll, whose observers
 * are tied to the lifecycle.
 */
fun <D: LiveData<*>> Array<out D>.observeAllForever(observer:Observer<in Any>) {
    for(data in this) {
        data.observeForever(observer)
    }
}
