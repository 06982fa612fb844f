/*
 * Routes every log level to one Bluetooth event log under a single fixed tag, and offers two
 * helpers that hide sensitive text only in release builds: one encrypts it, the other masks all
 * but the first and last two characters.
 */
package app.logging;

import android.text.TextUtils;

import app.ble.EventLogger;

import app.crypto.Crypto2;

import account.service.AppContextHolder;

import java.io.UnsupportedEncodingException;

public class LogHelper {

    public static void logVerbose(String message) {
        logBluetooth(message);
    }

    public static void logDebug(String message) {
        logBluetooth(message);
    }

    public static void logInfo(String message) {
        logBluetooth(message);
    }

    public static void logWarning(String message) {
        logBluetooth(message);
    }

    public static void logError(String message) {
        logBluetooth(message);
    }

    /**
     * Each level method above funnels here, so all messages share the "core-bluetooth" tag and no
     * level filtering happens.
     */
    public static void logBluetooth(String message) {
        EventLogger.getInstance().log("core-bluetooth", message);
    }

    public static String encrypt(String message) {
        if (TextUtils.isEmpty(message))
            return "";

        // Outside release builds the plain text is returned so logs stay readable.
        if (!AppContextHolder.isReleaseBuild())
            return message;

        String result = "";
        try {
            // If the UTF-8 conversion throws, result stays empty, so the caller gets "" instead of
            // the text.
            result = Crypto2.encrypt(message.getBytes("UTF-8"), 24);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String maskString(String message) {
        // Strings of four characters or fewer give "" even in debug builds; in release "abcdef"
        // becomes "ab***ef".
        if (TextUtils.isEmpty(message) || message.length() <= 4)
            return "";

        if (!AppContextHolder.isReleaseBuild())
            return message;

        String result = "";
        try {
            result = message.substring(0, 2) + "***" + message.substring(message.length() - 2, message.length());
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return result;
    }
}
