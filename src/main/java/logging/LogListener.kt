package logging

/**
 * Takes over Logger2's output once set with Logger2.setLogListener: onLog receives each line that
 * passes the level checks, and logcat gets a copy only when isConsoleEnabled is true.
 */
interface LogListener {
    /** Debug and verbose lines (and logSecure) are dropped unless this is true. */
    fun isDebugEnabled(): Boolean

    fun isFileLogEnabled(): Boolean

    fun isConsoleEnabled(): Boolean

    /** exception is the stack trace text of a logged Throwable, or "" when there is none. */
    fun onLog(level: Int, tag: String?, msg: String?, exception: String?)

    fun flush()

    fun isTraceEnabled(): Boolean

    /** report lines are dropped unless this is true. */
    fun isReportEnabled(): Boolean
}
