/*
 * Fixed values shared by the FCM wrapper; APP_ID also ends the logger's tag.
 */
package app.fcm;

public class FcmConstants {
    public static final int APP_ID = 10001;
    public static final String SDK_VERSION = "1.0.1";
    public static final String MESSAGE_ID_KEY = "mi.message_id";
}
