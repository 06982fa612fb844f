/*
 * Returns the "allow_voicemails" key string through a nested static getter.
 */
package telephony2;

public class VoicemailSettings {
    public static final class AllowVoicemails {
        public static String getAllowVoicemails() {
            return "allow_voicemails";
        }
    }
}
