package logging

/**
 * The area of the app a Logger2 line comes from; its name is put in front of the message.
 */
enum class LogCategory {
    BLUETOOTH,
    CARD,
    DEVICE_CONTROL,
    DEVICE_LIST,
    KUAILIAN,
    LOCAL_CONTROL,
    LOGIN,
    MIJIA_WIDGET,
    NETWORK,
    PLUGIN,
    SERIOUS_EXCEPTION
}
