/*
 * Filters log calls by bit flags before forwarding them to Logger2.
 */
package logging

internal class Logger(
    val type: LogCategory,
    val tag: String,
    val flags: Int
) {

    /**
     * The message lambda runs only when its flag bit is set, so disabled levels never build their
     * string. For example, flags 0x05 enable verbose and info but not debug.
     */
    fun logVerbose(lazyMessage: () -> String) {
        if (flags and Loggers.FLAG_VERBOSE == 0) {
            return
        }
        Logger2.verbose(
            logCategory = type,
            tag = tag,
            message = lazyMessage.invoke()
        )
    }

    fun logDebug(lazyMessage: () -> String) {
        if (flags and Loggers.FLAG_DEBUG == 0) {
            return
        }
        Logger2.debug(
            logCategory = type,
            tag = tag,
            message = lazyMessage.invoke()
        )
    }

    fun logInfo(lazyMessage: () -> String) {
        if (flags and Loggers.FLAG_INFO == 0) {
            return
        }
        Logger2.info(
            tag = tag,
            message = lazyMessage.invoke()
        )
    }
}
