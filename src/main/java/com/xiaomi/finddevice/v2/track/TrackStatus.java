/*
 * Holds the state of one tracking session and converts it to and from JSON. toJson writes the
 * session id, key, user id, lost time, gateways, location records and ticket counters under fixed
 * keys. fromJson reads them back and keeps the defaults for anything missing or unreadable. Two
 * LinkedList subclasses hold the location records and the receipt records, each with its own array
 * conversion.
 */
package com.xiaomi.finddevice.v2.track;

import com.xiaomi.finddevice.v2.FindDeviceKey;
import com.xiaomi.finddevice.v2.FindDeviceSecretKey;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.proxy.Logger;

import finddevice.GatewayConfig;

public class TrackStatus {

    /**
     * fromJson reads with the same constants toJson writes, so renaming one makes data saved
     * earlier unreadable for that field.
     */
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_SESSION_KEY = "session_key";
    public static final String KEY_SESSION_KEY_DESCRIPTION = "session_key_description";
    public static final String KEY_SESSION_USER_ID = "session_user_id";
    public static final String KEY_LOST_TIME = "lost_time";
    public static final String KEY_SMS_GATEWAYS = "sms_gateways";
    public static final String KEY_LOCATION_RECORDS = "location_records";
    public static final String KEY_SMS_UPLOAD_TICKET_LAST_ISSUE_TIME = "sms_upload_ticket_last_issue_time";
    public static final String KEY_SMS_TICKET_ISSUE_COUNT = "sms_ticket_issue_count";

    public long sessionId;
    public FindDeviceSecretKey sessionKey;
    public String sessionUserId;
    public long lostTime;
    public GatewayConfig gateways;
    public LocationRecordList locationRecords = new LocationRecordList();
    public ReceiptRecordList receiptRecords = new ReceiptRecordList();

    /**
     * -1 marks that no ticket has yet been issued by time; issueTicketByTime relies on this value.
     */
    public long lastTicketIssueTime = -1;
    public int ticketIssueCount = 0;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_SESSION_ID, sessionId);
            // The key hex and its description are written together, and only when a key exists.
            if (sessionKey != null) {
                json.put(KEY_SESSION_KEY, sessionKey.getKeyHexString());
                json.put(KEY_SESSION_KEY_DESCRIPTION, sessionKey.getKeyDescriptionJSON());
            }
            // org.json removes a key when put with null, so a null user id is left out and
            // fromJson reads it back as null.
            json.put(KEY_SESSION_USER_ID, sessionUserId);
            json.put(KEY_LOST_TIME, lostTime);
            if (gateways != null) {
                json.put(KEY_SMS_GATEWAYS, gateways.toJson());
            }
            json.put(KEY_LOCATION_RECORDS, locationRecords.toJsonArray());
            json.put(KEY_SMS_UPLOAD_TICKET_LAST_ISSUE_TIME, lastTicketIssueTime);
            json.put(KEY_SMS_TICKET_ISSUE_COUNT, ticketIssueCount);
        } catch (JSONException e) {
            // put only throws for a null name or non-finite numbers, and neither can occur with
            // these fields.
            throw new RuntimeException("Should not happen. ");
        }
        return json;
    }

    public static TrackStatus fromJson(JSONObject json) {
        TrackStatus status = new TrackStatus();

        // Missing or non-numeric values keep the defaults of a new status: 0 for the id and lost
        // time, -1 and 0 for the ticket fields.
        status.sessionId = json.optLong(KEY_SESSION_ID, status.sessionId);
        
        // A present description selects the two-argument key constructor, otherwise the
        // single-argument form is used. A bad key is logged and leaves sessionKey null instead of
        // failing the whole load.
        if (json.has(KEY_SESSION_KEY)) {
            try {
                JSONObject keyDescriptionJson = json.optJSONObject(KEY_SESSION_KEY_DESCRIPTION);
                if (keyDescriptionJson != null) {
                    status.sessionKey = new FindDeviceSecretKey(json.optString(KEY_SESSION_KEY), keyDescriptionJson);
                } else {
                    status.sessionKey = new FindDeviceSecretKey(json.optString(KEY_SESSION_KEY));
                }
            } catch (FindDeviceKey.BadKeyInfoException e) {
                Logger.error("Bad key info encountered when building sessionKey. ");
            }
        } else {
            status.sessionKey = null;
        }
        
        // The null default keeps an absent user id null instead of an empty string.
        status.sessionUserId = json.optString(KEY_SESSION_USER_ID, null);
        status.lostTime = json.optLong(KEY_LOST_TIME, status.lostTime);
        
        if (json.has(KEY_SMS_GATEWAYS)) {
            try {
                // A gateways value that is not an object is logged and leaves gateways null.
                status.gateways = new GatewayConfig(json.getJSONObject(KEY_SMS_GATEWAYS));
            } catch (JSONException e) {
                Logger.error("Bad SMSGateways data. ");
            }
        } else {
            status.gateways = null;
        }
        
        // Without an array, the empty list from field initialization is kept.
        JSONArray locationRecordsJsonArray = json.optJSONArray(KEY_LOCATION_RECORDS);
        if (locationRecordsJsonArray != null) {
            status.locationRecords = LocationRecordList.fromJsonArray(locationRecordsJsonArray);
        }
        
        status.lastTicketIssueTime = json.optLong(KEY_SMS_UPLOAD_TICKET_LAST_ISSUE_TIME, status.lastTicketIssueTime);
        status.ticketIssueCount = json.optInt(KEY_SMS_TICKET_ISSUE_COUNT, status.ticketIssueCount);
        return status;
    }

    @Override
    public String toString() {
        JSONObject json = toJson();
        // keep the session key out of logs
        json.remove(KEY_SESSION_KEY);
        // The count shown is of location records only.
        return String.format("Total records: %s. ", locationRecords.size()) + json.toString();
    }

    public static class LocationRecordList extends LinkedList<LocationRecord> {

        /**
         * Entries that are not JSON objects are skipped, so the list may be shorter than the
         * array.
         */
        public static LocationRecordList fromJsonArray(JSONArray array) {
            LocationRecordList locationRecords = new LocationRecordList();
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject recordJson = array.optJSONObject(i);
                if (recordJson != null) {
                    locationRecords.add(LocationRecord.LocationRecordData.fromJson(recordJson).toRecord());
                }
            }
            return locationRecords;
        }

        public JSONArray toJsonArray() {
            JSONArray array = new JSONArray();
            Iterator<LocationRecord> iterator = this.iterator();
            while (iterator.hasNext()) {
                // Keeps list order, and fromJsonArray reads in the same order, so order survives a
                // round trip.
                array.put(iterator.next().toJson());
            }
            return array;
        }
    }

    /**
     * TrackManager trims this list from the front and replaces entries in place through a
     * ListIterator.
     */
    public static class ReceiptRecordList extends LinkedList<TrackReport> {

        /**
         * Skips entries that are not JSON objects, just as LocationRecordList.fromJsonArray does.
         */
        public static ReceiptRecordList fromJsonArray(JSONArray array) {
            ReceiptRecordList receiptRecords = new ReceiptRecordList();
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject recordJson = array.optJSONObject(i);
                if (recordJson != null) {
                    receiptRecords.add(TrackReport.TrackReportData.fromJson(recordJson).toTrackReport());
                }
            }
            return receiptRecords;
        }

        public JSONArray toJsonArray() {
            JSONArray array = new JSONArray();
            Iterator<TrackReport> iterator = this.iterator();
            while (iterator.hasNext()) {
                array.put(iterator.next().toJson());
            }
            return array;
        }
    }
}
