package logging

import android.util.Log

/**
 * Static error log: log and logException write at error level under the "ErrorLogger" tag,
 * report hands a Throwable to Logger2 as a serious exception.
 */
object ErrorLogger {
    private const val TAG = "ErrorLogger"

    /** Guards lines too chatty to build by default: true once "ErrorLogger" is loggable at DEBUG. */
    @JvmStatic
    fun isEnabled(): Boolean = Log.isLoggable(TAG, Log.DEBUG)

    /** A Throwable is written with its stack trace; anything else as its string. */
    @JvmStatic
    fun log(message: Any?) {
        if (message is Throwable) {
            logException(message)
        } else {
            Log.e(TAG, message.toString())
        }
    }

    @JvmStatic
    fun logException(throwable: Throwable?) {
        Log.e(TAG, throwable.toString(), throwable)
    }

    @JvmStatic
    fun report(throwable: Throwable?) {
        Logger2.report(LogCategory.SERIOUS_EXCEPTION, TAG, Log.getStackTraceString(throwable))
    }
}
