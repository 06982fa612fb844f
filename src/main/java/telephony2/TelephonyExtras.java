/*
 * Returns column names, content URIs, query keys and integer codes for telephony data, each either
 * a fresh literal or a URI taken from ExtraTelephony. Column classes share names through a static
 * inheritance chain. MarkerColumns supplies marker, source and sync_state, and DeletedColumns adds
 * deleted; AccountColumns, ExtendedMessageColumns and PrivateAddressColumns extend DeletedColumns.
 * StickTimeColumns adds stick_time, and DefaultItem adds nothing on top of it. Java resolves an
 * inherited static method by class name, so AccountColumns.getMarker() returns the value from
 * MarkerColumns. The top-level getters at the end return standalone key strings that are not tied
 * to any column class.
 */
package telephony2;

import android.net.Uri;
import android.provider.BaseColumns;

import miui.provider.ExtraTelephony;

public class TelephonyExtras {
    /**
     * Through DeletedColumns, callers also reach getDeleted, getMarker, getSource and getSyncState
     * here. b2c_numbers is the one name this class has that ExtendedMessageColumns lacks.
     */
    public static final class AccountColumns extends DeletedColumns {
        public static String getAccount() {
            return "account";
        }
        public static String getAddresses() {
            return "addresses";
        }
        public static String getB2cNumbers() {
            return "b2c_numbers";
        }
        public static String getBindId() {
            return "bind_id";
        }
        public static String getBlockType() {
            return "block_type";
        }
        public static String getFavoriteDate() {
            return "favorite_date";
        }
        public static String getMxStatus() {
            return "mx_status";
        }
        public static String getSimId() {
            return "sim_id";
        }
        public static String getTimed() {
            return "timed";
        }
    }

    /**
     * Repeats most AccountColumns names with identical strings, because the two classes do not
     * inherit from each other. Changing a shared column name therefore means editing both classes.
     */
    public static final class ExtendedMessageColumns extends DeletedColumns {
        public static String getAccount() {
            return "account";
        }
        public static String getAddresses() {
            return "addresses";
        }
        public static String getBindId() {
            return "bind_id";
        }
        public static String getBlockType() {
            return "block_type";
        }
        public static String getDateMsPart() {
            return "date_ms_part";
        }
        public static String getErrorType() {
            return "error_type";
        }
        public static String getFavoriteDate() {
            return "favorite_date";
        }
        public static String getFileId() {
            return "file_id";
        }
        public static String getMxExtension() {
            return "mx_extension";
        }
        public static String getMxStatus() {
            return "mx_status";
        }
        public static String getMxType() {
            return "mx_type";
        }
        public static String getNeedDownload() {
            return "need_download";
        }
        public static String getSimId() {
            return "sim_id";
        }
        public static String getTimed() {
            return "timed";
        }
    }

    /**
     * Implementing BaseColumns brings in _ID and _COUNT. The sim column here is "simid", not the
     * "sim_id" used by AccountColumns, ExtendedMessageColumns, PhonelistColumns and
     * SimCardColumns.
     */
    public static final class FirewallLogColumns implements BaseColumns {
        public static Uri getFirewallLogUri() {
            return ExtraTelephony.FirewallLog.CONTENT_URI;
        }

        /**
         * Uses the vnd.android.cursor.item form of mime type, which the platform uses for a single
         * row.
         */
        public static String getMimeType() {
            return "vnd.android.cursor.item/antispam-log";
        }

        public static String getMode() {
            return "mode";
        }

        public static String getNumber() {
            return "number";
        }

        public static String getSimId() {
            return "simid";
        }

        public static String getType() {
            return "type";
        }

        /**
         * Holds a single flag code, 1.
         */
        public static final class LogFlags {
            public static int getCode1() {
                return 1;
            }

        }
    }

    /**
     * Implements BaseColumns, so _ID and _COUNT come with the phone-list columns. Its URI comes
     * from ExtraTelephony.Phonelist.
     */
    public static final class PhonelistColumns implements BaseColumns {
        public static String getDisplayNumber() {
            return "display_number";
        }
        public static String getETag(){
            return "e_tag";
        }
        public static String getIsDisplay() {
            return "isdisplay";
        }
        public static String getLocation() {
            return "location";
        }
        public static String getNotes() {
            return "notes";
        }
        public static String getNumber() {
            return "number";
        }

        public static String getMimeType() {
            return "vnd.android.cursor.item/antispam-phone_list";
        }

        public static final class PhonelistFlag {
            public static int getCode1() {
                return 1;
            }

        }

        /**
         * Defines four type codes, 0 through 3, each getter named after the number it returns.
         */
        public static final class PhonelistTypes {

            public static int getCode0() {
                return 0;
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

        public static Uri getPhonelistUri() {
            return ExtraTelephony.Phonelist.CONTENT_URI;
        }

        public static String getRecordId() {
            return "record_id";
        }
        public static String getSimId() {
            return "sim_id";
        }
        public static String getSyncDirty(){
            return "sync_dirty";
        }

        public static String getState() {
            return "state";
        }
        public static String getType() {
            return "type";
        }

    }

    /**
     * getIdColumn returns "_id", the same text as BaseColumns._ID, even though this class inherits
     * from DeletedColumns and MarkerColumns rather than BaseColumns.
     */
    public static final class PrivateAddressColumns extends DeletedColumns {
        public static String getAddress() {
            return "address";
        }
        public static Uri getPrivateAddressesUri() {
            return ExtraTelephony.PrivateAddresses.CONTENT_URI;
        }
        public static String getIdColumn() {
            return "_id";
        }
    }

    /**
     * Stands outside the inheritance chain, so no marker, source or deleted getter is reachable
     * here. Its own marker1 and marker2 are separate column names.
     */
    public static final class SimCardColumns {
        @Deprecated
        public static String getImsi() {
            return "imsi";
        }

        public static String getNumber() {
            return "number";
        }
        public static String getSimId() {
            return "sim_id";
        }
        @Deprecated
        public static String getSlot() {
            return "slot";
        }

        public static String getDownloadStatus() {
            return "download_status";
        }

        public static String getIdColumn() {
            return "_id";
        }

        public static String getMarker1() {
            return "marker1";
        }

        public static String getMarker2() {
            return "marker2";
        }

        public static Uri getSimCardsUri() {
            return ExtraTelephony.SimCards.CONTENT_URI;
        }

        public static String getSyncEnabled() {
            return "sync_enabled";
        }

        public static String getSyncExtraInfo() {
            return "sync_extra_info";
        }

        public static String getBindId() {
            return "bind_id";
        }

        /**
         * Defines codes 0, 1, 2 and 10000, and each getter's name carries the value it returns.
         */
        public static final class SyncFlags {

            public static int getCode0() {
                return 0;
            }

            public static int getCode1() {
                return 1;
            }

            public static int getCode2() {
                return 2;
            }

            public static int getCode10000() {
                return 10000;
            }

        }

        /**
         * Defines three status codes, 0 to 2.
         */
        public static final class SyncStatus {

            public static int getCode0() {
                return 0;
            }

            public static int getCode1() {
                return 1;
            }

            public static int getCode2() {
                return 2;
            }

        }

    }

    /**
     * Returns four outcome strings (ignored, inserted, restored, updated) and separate integer
     * codes; no getter here links a string to a code.
     */
    public static final class SyncResults {
        public static String getIgnoredValue() {
            return "ignored";
        }
        public static String getInsertedValue() {
            return "inserted";
        }
        public static String getRestoredValue() {
            return "restored";
        }
        public static String getUpdatedValue() {
            return "updated";
        }

        public static int getCode0() {
            return 0;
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

        /**
         * The getter name embeds the returned number, so changing the value without renaming the
         * getter leaves the two out of step.
         */
        public static int getCode65538() {
            return 65538;
        }

    }

    /**
     * These codes are sparse, from 0 up to 196609, and each getter is named after its value.
     */
    public static final class ResultFlags {
        public static int getCode0() {
            return 0;
        }

        public static int getCode1() {
            return 1;
        }

        public static int getCode16() {
            return 16;
        }

        public static int getCode17() {
            return 17;
        }

        public static int getCode256() {
            return 256;
        }

        public static int getCode65537() {
            return 65537;
        }

        public static int getCode131073() {
            return 131073;
        }

        public static int getCode196609() {
            return 196609;
        }

    }

    /**
     * Defines six consecutive codes, 0 to 5; unlike ResultFlags, this class is not final.
     */
    public static class ResultCodes {
        public static int getCode0() {
            return 0;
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

    }

    /**
     * Extends MarkerColumns directly rather than DeletedColumns, so it offers stick_time with
     * marker, source and sync_state but no deleted column.
     */
    public static class StickTimeColumns extends MarkerColumns {
        public static String getStickTime() {
            return "stick_time";
        }
    }

    /**
     * Declares no members; its whole surface is getStickTime plus the three MarkerColumns getters
     * it inherits.
     */
    public static final class DefaultItem extends StickTimeColumns {
    }

    /**
     * Adds the deleted column on top of MarkerColumns for the three classes that extend it.
     */
    public static class DeletedColumns extends MarkerColumns {
        public static String getDeleted() {
            return "deleted";
        }
    }

    /**
     * Root of the column chain, so a name changed here changes for every subclass.
     */
    public static class MarkerColumns {
        public static String getMarker() {
            return "marker";
        }
        public static String getSource() {
            return "source";
        }
        public static String getSyncState() {
            return "sync_state";
        }
    }

    /**
     * Returns the same text as the platform's ContactsContract.CALLER_IS_SYNCADAPTER query
     * parameter name.
     */
    public static String getCallerIsSyncAdapter() {
        return "caller_is_syncadapter";
    }

    public static String getCheckDuplication() {
        return "check_duplication";
    }

    /**
     * These three sync keys share the "local." prefix and ".sync" suffix and differ only in the
     * middle part.
     */
    public static String getPrivateAddressSyncKey() {
        return "local.priaddr.sync";
    }

    public static String getSmsSyncKey() {
        return "local.sms.sync";
    }

    public static String getStkThreadSyncKey() {
        return "local.stkthrd.sync";
    }

    public static String getLocalName() {
        return "localName";
    }

    public static String getNeedFullInsertUri() {
        return "need_full_insert_uri";
    }
    public static String getNoNotify() {
        return "no_notify";
    }

    public static String getPrivacyFlag() {
        return "privacy_flag";
    }

    /**
     * Returns the digit as a String, not an int, so comparing it with a number needs a conversion
     * first.
     */
    public static String getValueTwo() {
        return "2";
    }

    public static String getSuppressMmsPreview(){
        return "supress_making_mms_preview";
    }
}
