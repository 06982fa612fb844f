package brivator.account;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Values uploaded with a share or a profile: ShareData takes name (as title), subtitle, summary,
 * url, tags and type; UserProfile takes name (as nickname), gender and birthday.
 */
public class UploadConfig {
    public String name;
    public String subtitle;
    public String summary;
    public String url;
    public ArrayList<String> tags;
    public String type;
    public Gender gender;
    public Calendar birthday;

    /** One SNS platform of the account, by its server id, and whether it is bound to the account. */
    public static class SnsBindItem {
        public final int snsId;
        public final boolean bound;

        public SnsBindItem(int snsId, boolean bound) {
            this.snsId = snsId;
            this.bound = bound;
        }

        public int getSnsId() {
            return snsId;
        }

        public boolean isBound() {
            return bound;
        }
    }
}
