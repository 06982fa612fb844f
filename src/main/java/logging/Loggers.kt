/*
 * Defines the log-level bit flags and a factory that returns a DeferredLogger, so each Logger is
 * built only on first use.
 */
package logging

internal object Loggers {
    const val FLAG_VERBOSE = 0x01
    const val FLAG_DEBUG = 0x02
    const val FLAG_INFO = 0x04
    /**
     * Combines to 0x07.
     */
    const val FLAG_ALL = FLAG_VERBOSE or FLAG_DEBUG or FLAG_INFO
    const val FLAG_NONE = 0x00

    fun create(type: LogCategory, tag: String, flags: Int = FLAG_ALL): Lazy<Logger> {
        return DeferredLogger(
            type = type,
            tag = tag,
            flags = flags
        )
    }
}
