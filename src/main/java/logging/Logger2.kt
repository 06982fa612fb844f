package logging

import android.util.Log

/**
 * Static log facade that tags each line with a LogCategory. Until a LogListener is set every line
 * goes to logcat; afterwards the listener decides (see LogListener).
 */
object Logger2 {
    private const val DEFAULT_TAG = "Logger2"

    @Volatile
    private var listener: LogListener? = null

    @JvmStatic
    fun setLogListener(listener: LogListener?) {
        this.listener = listener
    }

    @JvmStatic
    fun verbose(logCategory: LogCategory?, tag: String?, message: String?) {
        write(Log.VERBOSE, logCategory, tag, message, null)
    }

    @JvmStatic
    fun debug(logCategory: LogCategory?, tag: String?, message: String?) {
        write(Log.DEBUG, logCategory, tag, message, null)
    }

    @JvmStatic
    fun debug(tag: String?, message: String?) {
        write(Log.DEBUG, null, tag, message, null)
    }

    @JvmStatic
    fun info(logCategory: LogCategory?, tag: String?, message: String?) {
        write(Log.INFO, logCategory, tag, message, null)
    }

    @JvmStatic
    fun info(tag: String?, message: String?) {
        write(Log.INFO, null, tag, message, null)
    }

    /**
     * Logs a caught Throwable at info level: its description as the message, its stack trace as
     * the exception text.
     */
    @JvmStatic
    fun infoText(throwable: Throwable?) {
        write(Log.INFO, null, null, throwable.toString(), throwable)
    }

    @JvmStatic
    fun log(logCategory: LogCategory?, tag: String?, message: String?) {
        write(Log.INFO, logCategory, tag, message, null)
    }

    @JvmStatic
    fun log(tag: String?, message: String?) {
        write(Log.INFO, null, tag, message, null)
    }

    @JvmStatic
    fun print(logCategory: LogCategory?, tag: String?, message: String?) {
        write(Log.INFO, logCategory, tag, message, null)
    }

    /** level is an android.util.Log priority. */
    @JvmStatic
    fun println(level: Int, tag: String?, message: String?) {
        write(level, null, tag, message, null)
    }

    @JvmStatic
    fun warn(logCategory: LogCategory?, tag: String?, message: String?) {
        write(Log.WARN, logCategory, tag, message, null)
    }

    @JvmStatic
    fun error(logCategory: LogCategory?, tag: String?, message: String?) {
        write(Log.ERROR, logCategory, tag, message, null)
    }

    @JvmStatic
    fun logError(logCategory: LogCategory?, tag: String?, message: String?) {
        write(Log.ERROR, logCategory, tag, message, null)
    }

    /**
     * For lines holding sensitive values: written at debug level, so a listener that has debug
     * off drops them.
     */
    @JvmStatic
    fun logSecure(logCategory: LogCategory?, tag: String?, message: String?) {
        write(Log.DEBUG, logCategory, tag, message, null)
    }

    /**
     * Error lines worth reporting; a listener gets them only when its isReportEnabled is true.
     */
    @JvmStatic
    fun report(logCategory: LogCategory?, tag: String?, message: String?) {
        val current = listener
        if (current != null && !current.isReportEnabled()) {
            return
        }
        write(Log.ERROR, logCategory, tag, message, null)
    }

    private fun write(level: Int, logCategory: LogCategory?, tag: String?, message: String?, throwable: Throwable?) {
        val lineTag = tag ?: DEFAULT_TAG
        val line = if (logCategory != null) "[${logCategory.name}] $message" else message.toString()
        val exception = if (throwable != null) Log.getStackTraceString(throwable) else ""
        val current = listener
        if (current == null) {
            Log.println(level, lineTag, if (exception.isEmpty()) line else line + "\n" + exception)
            return
        }
        if (level < Log.INFO && !current.isDebugEnabled()) {
            return
        }
        if (current.isConsoleEnabled()) {
            Log.println(level, lineTag, if (exception.isEmpty()) line else line + "\n" + exception)
        }
        current.onLog(level, lineTag, line, exception)
    }
}
