/*
 * Supplies names, content URIs and small integer codes for extra contact data kinds, each returned
 * as a fresh literal with no shared state and no required call order. Most nested classes pair a
 * mime type string with the value column "data1". This follows the platform's generic data-row
 * layout, where the mime type tells which kind a row holds and the value sits in data1. Several
 * kinds add consecutive integer codes starting at 1, while FirewallData holds codes starting at 0
 * plus a set of column names. AccountSyncState alone takes its URI from the imported ExtraContacts
 * class.
 */
package telephony2;

import android.net.Uri;
import android.provider.SyncStateContract;

import miui.provider.ExtraContacts;

public class ContactsExtras {
    /**
     * Implementing SyncStateContract.Columns makes the platform's sync-state column constants,
     * such as ACCOUNT_NAME, ACCOUNT_TYPE and DATA, reachable through this class alongside the
     * number and water_mark columns.
     */
    public static final class AccountSyncState implements SyncStateContract.Columns {
        public static Uri getContentUri() {
            // The URI comes from ExtraContacts.AccountSyncState rather than being built here, so
            // it follows whatever that class declares.
            return ExtraContacts.AccountSyncState.CONTENT_URI;
        }
        public static String getNumberColumn() {
            return "number";
        }
        public static String getWaterMarkColumn() {
            return "water_mark";
        }
    }

    /**
     * Codes run from 1 to 4 with no zero, so a stored 0 matches none of these getters.
     */
    public static final class BloodType {
        public static String getMimeType() {
            return "vnd.com.miui.cursor.item/bloodType";
        }
        public static String getDataColumn() {
            return "data1";
        }
        public static int getCode1() {
            return 1;
        }
        public static int getCode2() {
            return 2;
        }
        public static int getCode3() {
            return 3;
        }
        public static int getCode4() {
            return 4;
        }
    }

    /**
     * Codes run consecutively from 1 to 12, and each getter's name carries the number it returns,
     * so getCode7 returns 7.
     */
    public static final class AnimalSign {
        public static String getMimeType() {
            return "vnd.com.miui.cursor.item/animalSign";
        }
        public static String getDataColumn() {
            return "data1";
        }
        public static int getCode1() {
            return 1;
        }
        public static int getCode2() {
            return 2;
        }
        public static int getCode3() {
            return 3;
        }
        public static int getCode4() {
            return 4;
        }
        public static int getCode5() {
            return 5;
        }
        public static int getCode6() {
            return 6;
        }
        public static int getCode7() {
            return 7;
        }
        public static int getCode8() {
            return 8;
        }
        public static int getCode9() {
            return 9;
        }
        public static int getCode10() {
            return 10;
        }
        public static int getCode11() {
            return 11;
        }
        public static int getCode12() {
            return 12;
        }
    }

    /**
     * Characteristic, Hobby, LunarBirthday and XiaomiId define no codes, only a mime type and the
     * data1 column.
     */
    public static final class Characteristic {
        public static String getMimeType() {
            return "vnd.com.miui.cursor.item/characteristic";
        }
        public static String getDataColumn() {
            return "data1";
        }
    }

    /**
     * Same layout as AnimalSign: one mime type, data1 as the value column, and codes 1 through 12.
     */
    public static final class Constellation {
        public static String getMimeType() {
            return "vnd.com.miui.cursor.item/constellation";
        }
        public static String getDataColumn() {
            return "data1";
        }
        public static int getCode1() {
            return 1;
        }
        public static int getCode2() {
            return 2;
        }
        public static int getCode3() {
            return 3;
        }
        public static int getCode4() {
            return 4;
        }
        public static int getCode5() {
            return 5;
        }
        public static int getCode6() {
            return 6;
        }
        public static int getCode7() {
            return 7;
        }
        public static int getCode8() {
            return 8;
        }
        public static int getCode9() {
            return 9;
        }
        public static int getCode10() {
            return 10;
        }
        public static int getCode11() {
            return 11;
        }
        public static int getCode12() {
            return 12;
        }
    }

    /**
     * Unlike its siblings, this class exposes public constant fields instead of getters. As
     * compile-time String constants they are inlined into the classes that read them, so changing
     * either value requires recompiling those callers.
     */
    public static final class Degree {
        public static final String dataColumn = "data1";
        public static final String mimeType = "vnd.com.miui.cursor.item/degree";
    }

    /**
     * Defines three codes, 1 to 3.
     */
    public static final class EmotionStatus {
        public static String getMimeType() {
            return "vnd.com.miui.cursor.item/emotionStatus";
        }
        public static String getDataColumn() {
            return "data1";
        }
        public static int getCode1() {
            return 1;
        }
        public static int getCode2() {
            return 2;
        }
        public static int getCode3() {
            return 3;
        }
    }

    /**
     * Defines two codes, 1 and 2.
     */
    public static final class Gender {
        public static String getMimeType() {
            return "vnd.com.miui.cursor.item/gender";
        }
        public static String getDataColumn() {
            return "data1";
        }
        public static int getCode1() {
            return 1;
        }
        public static int getCode2() {
            return 2;
        }
    }

    public static final class Hobby {
        public static String getMimeType() {
            return "vnd.com.miui.cursor.item/hobby";
        }
        public static String getDataColumn() {
            return "data1";
        }
    }

    /**
     * Defines codes 1 to 3, the same set as EmotionStatus but under a different mime type.
     */
    public static final class Interest {
        public static String getMimeType() {
            return "vnd.com.miui.cursor.item/interest";
        }
        public static String getDataColumn() {
            return "data1";
        }
        public static int getCode1() {
            return 1;
        }
        public static int getCode2() {
            return 2;
        }
        public static int getCode3() {
            return 3;
        }
    }

    public static final class LunarBirthday {
        public static String getMimeType() {
            return "vnd.com.miui.cursor.item/lunarBirthday";
        }
        public static String getDataColumn() {
            return "data1";
        }
    }

    /**
     * Holds only a key name, with no mime type or data column, unlike the other kinds here.
     */
    public static final class NameVerified {
        public static String getNameVerifiedKey() {
            return "name_verified";
        }
    }

    /**
     * The only kind that also names a second column, data2; the primary and secondary type getters
     * return 1 and 2.
     */
    public static final class School {
        public static String getMimeType() {
            return "vnd.com.miui.cursor.item/schools";
        }
        public static String getDataColumn() {
            return "data1";
        }
        public static String getData2Column() {
            return "data2";
        }
        public static int getPrimaryType() {
            return 1;
        }
        public static int getSecondaryType() {
            return 2;
        }
    }

    public static final class XiaomiId {
        public static String getMimeType() {
            return "vnd.com.miui.cursor.item/xiaomiId";
        }
        public static String getDataColumn() {
            return "data1";
        }
    }

    /**
     * Unlike every other nested class here, this one is not final, so it can be subclassed. Its
     * codes start at 0, and getCode02, getCode12 and getCode22 return 0, 1 and 2, the same numbers
     * as getCode0, getCode1 and getCode2. Either getter of such a pair therefore compares equal.
     */
    public static class FirewallData {

        public static int getCode0() {
            return 0;
        }

        public static int getCode1() {
            return 1;
        }

        public static int getCode2() {
            return 2;
        }

        /**
         * Returns 10, which lies outside the 0 to 2 run of its neighbours.
         */
        public static int getCode10() {
            return 10;
        }

        public static int getCode02() {
            return 0;
        }

        public static int getCode12() {
            return 1;
        }

        public static int getCode22() {
            return 2;
        }

        public static String getFirewallType() {
            return "firewalltype";
        }

        public static String getForwardedCall() {
            return "forwarded_call";
        }

        public static String getMarkDeleted() {
            return "mark_deleted";
        }

        public static String getMyNumber() {
            return "my_number";
        }

        public static String getPhoneCallType() {
            return "phone_call_type";
        }

        /**
         * Spelled "simid" with no underscore, matching FirewallLogColumns.getSimId but not the
         * "sim_id" used by the other column classes in TelephonyExtras.
         */
        public static String getSimId() {
            return "simid";
        }

        public static String getSourceId() {
            return "source_id";
        }

        public static String getSync1() {
            return "sync_1";
        }

        public static String getSync2() {
            return "sync_2";
        }

    }

}
