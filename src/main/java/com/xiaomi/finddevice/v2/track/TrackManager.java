/*
 * Keeps one process-wide tracking session for a lost device, together with the queue of location
 * receipts waiting for upload. A single instance is created from stored status on first use and
 * holds a TrackStatus that is null when no session is active. Most synchronized entry points
 * return early on that null and then call an unsynchronized helper that assumes a live status.
 * Each change is saved to storage at once, and starting or ending a session adds or cancels the
 * locate alarm through a named persistent scheduler. Adding receipts caps the queue and schedules
 * an upload, and tickets are rationed by a running count or by a minimum gap in time.
 */
package com.xiaomi.finddevice.v2.track;

import android.content.Context;
import android.os.SystemClock;

import app.persistent.PersistentAppTaskManager;

import com.xiaomi.finddevice.v2.FindDeviceSecretKey;

import app.device.common.TimeUtils;
import app.device.common.SignatureVerifier;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ListIterator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

import app.bluetooth.DeviceFidManager;

import app.proxy.Logger;

import finddevice.GatewayConfig;

import com.xiaomi.finddevice.v2.track.TrackManagerStatusStorage;

import location2.LocateTask;
import location2.UploadTask;

public class TrackManager {

    public static final String TAG = "TrackManagerTaskManager";

    /**
     * One hour, the delay scheduleAlarm adds before the next locate run.
     */
    public static final long REFRESH_INTERVAL_MS = 3600000L;
    /**
     * Six hours; issueTicketByTime denies a ticket when the last one is no older than this.
     */
    public static final long MIN_ISSUE_INTERVAL_MS = 21600000L;

    /**
     * Created on the first getInstance call; later calls return it whatever Context they pass.
     */
    public static TrackManager instance;

    /**
     * Upper bound on ticketIssueCount, checked by issueTicketByCount.
     */
    public static final int MAX_TICKETS = 15;
    /**
     * Cap on queued receipts; addRecordsLocked drops the oldest to stay within it.
     */
    public static final int MAX_RECORDS = 144;

    public static synchronized TrackManager getInstance(Context context) {
        // Status is read from storage only when the instance is first built; a null result means
        // no session is active.
        if (instance == null) instance = new TrackManager(TrackManagerStatusStorage.load(context));
        return instance;
    }

    public static PersistentAppTaskManager getScheduler()
    {
        // Every task this class adds or cancels goes through the manager registered under TAG.
        return PersistentAppTaskManager.getManager(TAG);
    }

    /**
     * Handle of the locate task last scheduled, kept so syncAlarm can cancel it when the session
     * ends.
     */
    public PersistentAppTaskManager.Task2 alarm;

    public TrackManager(TrackStatus status) {

        Logger.info(String.format("Initialized with %s. ", status));

        this.status = status; // may be null;

    }

    /**
     * Persists the whole current status, including null, so storage follows memory after each
     * mutating helper.
     */
    public final void saveStatus(Context context) {
        Logger.info(String.format("New status saved: %s. ", status));
        TrackManagerStatusStorage.save(context, status);
    }

    /**
     * No session cancels and forgets any alarm, while an active session without one gets a locate
     * task that runs now. An alarm already present is left alone, so repeated calls do not stack
     * tasks.
     */
    public final void syncAlarm() {
        if (status == null) {
            if (alarm != null) {
                getScheduler().cancelTask(alarm);
                alarm = null;
            }
        } else {
            if (alarm == null) {
                alarm = LocateTask.scheduleNow();
                getScheduler().addTask(alarm);
            }
        }
    }

    /**
     * Null means no active session; the guards in the public methods test this field.
     */
    public TrackStatus status;

    /**
     * The field is set before saving so the new value is what gets persisted, and syncAlarm runs
     * last so the alarm follows the saved state.
     */
    public final void setStatus(Context context, TrackStatus newStatus) {
        this.status = newStatus;
        saveStatus(context);
        syncAlarm();
    }

    /**
     * Assumes a non-null status, which startSession checks first. Receipts and ticket counters are
     * kept, and syncAlarm is not called, so the alarm stays as it is.
     */
    public final void updateSession(Context context, long sessionId, FindDeviceSecretKey sessionKey, String sessionUserId, long lostTime, GatewayConfig gateways) {
        status.sessionId = sessionId;
        status.sessionKey = sessionKey;
        status.sessionUserId = sessionUserId;
        status.lostTime = lostTime;
        status.gateways = gateways;
        saveStatus(context);
    }

    /**
     * Like setIssuedCount, this needs a non-null status and saves at once.
     */
    public final void setLastIssueTime(Context context, long issueTime) {
        status.lastTicketIssueTime = issueTime;
        saveStatus(context);
    }

    public final void setIssuedCount(Context context, int count) {
        status.ticketIssueCount = count;
        saveStatus(context);
    }

    public final void scheduleAlarm() {
        // Uses the elapsed-realtime clock, which keeps counting through sleep, and overwrites the
        // stored alarm handle.
        alarm = LocateTask.schedule(SystemClock.elapsedRealtime() + REFRESH_INTERVAL_MS);
        TrackManager.getScheduler().addTask(alarm);
    }

    public synchronized boolean scheduleRefresh() {
        Logger.info("Called");
        // Returns false without scheduling anything when no session is active.
        if (status == null) return false;
        scheduleAlarm();
        return true;
    }

    public synchronized void startSession(Context context, long sessionId, FindDeviceSecretKey sessionKey, String sessionUserId, long lostTime, GatewayConfig gateways) {

        Logger.info(String.format("startSession: sessionId: %s, sessionUserId: %s, lostTime: %s, gateways: %s", sessionId, sessionUserId, TimeUtils.formatDateTime(lostTime), gateways));

        // An existing session keeps its records and ticket counters; only a first start builds a
        // fresh status and arms the alarm through setStatus.
        if (status != null)
        {
            // only update the session!

            updateSession(context, sessionId, sessionKey, sessionUserId, lostTime, gateways);
        }
        else
        {
            // create new status

            TrackStatus newStatus = new TrackStatus();
            newStatus.sessionId = sessionId;
            newStatus.sessionKey = sessionKey;
            newStatus.sessionUserId = sessionUserId;
            newStatus.lostTime = lostTime;
            newStatus.gateways = gateways;
            setStatus(context, newStatus);
        }

    }

    public synchronized void endSession(Context context) {
        Logger.info("endSession. ");
        // Persists the null status and then cancels the alarm through syncAlarm.
        setStatus(context, null);
    }

    public synchronized Locator getLocator(Context context) {

        Logger.info("Called");

        if (status == null) return null;

        // Each call builds a new Locator from the current session key, user id and session id.
        return new Locator(context, status.sessionKey, status.sessionUserId, status.sessionId);
    }

    public synchronized String getGatewayAddress(String gatewayName) {

        Logger.info("Called");

        if (status == null) {
            Logger.info("No active session. ");
            return null;
        }

        // A missing session and a session without gateways both yield null; otherwise the choice
        // is left to pickGateway.
        GatewayConfig gateways = status.gateways;
        if (gateways == null) {
            Logger.info("No gateway provided. ");
            return null;
        }

        return gateways.pickGateway(gatewayName);
    }

    public synchronized TrackReport[] getRecords() {
        Logger.info("Called");
        // toArray gives a new array, so callers can iterate it while the list itself changes.
        return (status == null) ? null : status.receiptRecords.toArray(new TrackReport[0]);
    }

    public synchronized JSONObject[] getRecordsForUpload() {
        Logger.info("Called getRecordsForUpload");
        TrackReport[] records = getRecords();
        if (records == null) {
            return null;
        }

        // Null means no session, while an empty array means no pending receipts.
        JSONObject[] json = new JSONObject[records.length];
        for (int i = 0; i < records.length; i++) {
            json[i] = records[i].toJson();
        }

        return json;
    }

    public synchronized JSONObject[] getEncryptedRecordsForUpload(android.content.Context context) {
        Logger.info("Called getEncryptedRecordsForUpload");
        TrackReport[] records = getRecords();
        if (records == null) {
            return null;
        }

        if (status == null || status.sessionKey == null) {
            Logger.warn("No session key available for encryption");
            return null;
        }

        // A failure on any record drops the whole batch and returns null, so the caller never gets
        // a partly encrypted list.
        try {
            JSONObject[] encryptedRecords = new JSONObject[records.length];
            for (int i = 0; i < records.length; i++) {
                encryptedRecords[i] = encryptRecord(context, records[i]);
            }
            return encryptedRecords;
        } catch (Exception e) {
            Logger.error("Failed to encrypt records", e);
            return null;
        }
    }

    /**
     * Needs a non-null status and session key; getEncryptedRecordsForUpload checks both before
     * calling.
     */
    public final JSONObject encryptRecord(android.content.Context context, TrackReport record) throws Exception {
        String jsonContent = record.toJson().toString();
        
        String sUserId = status.sessionUserId;
        if (sUserId == null || sUserId.isEmpty()) {
            throw new RuntimeException("userId is null");
        }
        // The user id must be a decimal long; anything else throws NumberFormatException here.
        long userId = Long.parseLong(sUserId);
        long sessionId = status.sessionId;
        
        // the IV is the user id followed by the session id
        ByteArrayOutputStream ivBas = new ByteArrayOutputStream();
        DataOutputStream ivDos = new DataOutputStream(ivBas);
        ivDos.writeLong(userId);
        ivDos.writeLong(sessionId);
        ivDos.close();
        // DataOutputStream writes each long as 8 big-endian bytes, giving a 16-byte IV; for user 1
        // and session 2 it is seven zero bytes, 01, seven zero bytes, 02.
        byte[] iv = ivBas.toByteArray();
        
        // The transformation comes from the key's own description, so the key decides the cipher,
        // mode and padding.
        Cipher cipher = Cipher.getInstance(status.sessionKey.getKeyDescription().encryptAlgorithm);
        cipher.init(Cipher.ENCRYPT_MODE, status.sessionKey, new IvParameterSpec(iv));
        // getBytes encodes the JSON text with the platform default charset.
        byte[] encrypted = cipher.doFinal(jsonContent.getBytes());
        
        String hexContent = SignatureVerifier.toHex(encrypted);

        // The envelope carries userId and msgId, the two values that made up the IV, beside the
        // hex ciphertext.
        return new JSONObject()
                .put("version", 3)
                .put("userId", sUserId)
                .put("msgId", sessionId)
                .put("fid", DeviceFidManager.getFid(context))
                .put("timestamp", System.currentTimeMillis())
                .put("isContentEncrypted", true)
                .put("receiptContent", hexContent);
    }

    public synchronized void refresh() {

        Logger.info("Called");

        // Re-arms the alarm if none is held, then queues an upload when receipts are pending.
        syncAlarm();
        triggerUpload();
    }

    /**
     * Not synchronized itself; its callers in this class already hold the lock.
     */
    public final void triggerUpload() {

        if (status == null) {
            Logger.warn("TrackManagerStatus is null, skip upload");
            return;
        }

        if (status.receiptRecords == null) {
            Logger.warn("LocationRecordReceiptList is null, initializing...");
            // Replaces a missing list with an empty one so the size check below does not fail on
            // null.
            status.receiptRecords = new TrackStatus.ReceiptRecordList();
        }

        Logger.error("mStatus" + status + "size ---" + status.receiptRecords.size());
        if (status != null && status.receiptRecords.size() > 0) {
            PersistentAppTaskManager manager = TrackManager.getScheduler();
            manager.addTask(UploadTask.scheduleUpload());
        }
    }

    public synchronized boolean addRecords(Context context, TrackReport[] records) {
        Logger.info("Called");
        if (status == null) return false;
        addRecordsLocked(context, records);
        return true;
    }

    public synchronized boolean removeRecords(Context context, TrackReport[] records) {
        Logger.info("Called");
        if (status == null) return false;
        removeRecordsLocked(context, records);
        return true;
    }

    public synchronized boolean replaceRecord(Context context, TrackReport oldRecord, TrackReport newRecord) {
        Logger.info("Called");
        if (status == null) return false;
        replaceRecordLocked(context, oldRecord, newRecord);
        return true;
    }

    public final void addRecordsLocked(Context context, TrackReport[] receiptRecords) {

        // A single batch larger than the cap is refused outright, because trimming old records
        // could not make it fit.
        if (receiptRecords.length > MAX_RECORDS) throw new IllegalStateException("Too many records to add. ");

        // Example: 140 queued plus 10 new gives 150, an overload of 6; the six oldest at the front
        // are cleared, leaving 134, and the new 10 bring it back to 144.
        int afterLength = status.receiptRecords.size() + receiptRecords.length;
        if (afterLength > MAX_RECORDS) {
            int overload = afterLength - MAX_RECORDS;
            Logger.info(String.format("Drop %s records. ", overload));
            status.receiptRecords.subList(0, overload).clear();
        }

        // New records go to the end, which keeps oldest-first order for the next trim.
        for (TrackReport receiptRecord : receiptRecords) status.receiptRecords.add(receiptRecord);

        Logger.info("Called changeStatusAddLocationRecordsLocked" + status.receiptRecords);
        saveStatus(context);
        // triggerUpload itself skips scheduling if the list is still empty.
        triggerUpload();
    }

    public final void removeRecordsLocked(Context context, TrackReport[] records) {

        for (TrackReport record : records)
        {
            // Removes the first element equal to each record; a miss is only logged and the loop
            // goes on.
            if (!status.receiptRecords.remove(record))
            {
                Logger.info("Record not added or removed/replaced. ");
            }
        }

        saveStatus(context);
    }

    public final void replaceRecordLocked(Context context, TrackReport oldRecord, TrackReport newRecord) {

        boolean found = false;
        // Only the first match is replaced, keeping its place in the queue; with no match the list
        // is unchanged but still saved.
        ListIterator<TrackReport> recordListIterator = status.receiptRecords.listIterator();
        while (recordListIterator.hasNext())
        {
            if (recordListIterator.next().equals(oldRecord))
            {
                found = true;
                recordListIterator.set(newRecord);
                break;
            }
        }

        if (!found)
        {
            Logger.info("Record not added or removed/replaced. ");
        }

        saveStatus(context);
    }

    public synchronized boolean issueTicket(Context context) {

        Logger.info("Called. ");

        if (status == null) return false;

        // Tickets here are rationed by count, not by time.
        return issueTicketByCount(context);
    }

    public final boolean issueTicketByCount(Context context) {

        int count = status.ticketIssueCount;

        Logger.info(String.format("Max tickets: %s, tickets: %s", MAX_TICKETS, count));

        // Example: with count 14 a ticket is issued and 15 is stored; the next call sees 15 and is
        // denied.
        if (count >= MAX_TICKETS)
        {
            Logger.info("Deny to issue a ticket. ");
            return false;
        }

        Logger.info("Issue a ticket");
        setIssuedCount(context,count + 1);
        return true;
    }

    public final boolean issueTicketByTime(Context context) {

        long timeNow = System.currentTimeMillis();
        long lastIssueTime = status.lastTicketIssueTime;

        Logger.info(String.format("now: %s, last: %s. ", TimeUtils.formatDateTime(timeNow), TimeUtils.formatDateTime(lastIssueTime)));

        // -1 is the default meaning no ticket issued yet, so the first request passes.
        if (lastIssueTime != -1) {
            // abs treats a clock set backwards like elapsed time, so a jump either way still needs
            // a six-hour gap. Example: a last issue five hours ago gives 18000000, within
            // 21600000, so it is denied.
            long delta = Math.abs(timeNow - lastIssueTime);
            if (delta <= MIN_ISSUE_INTERVAL_MS) {
                Logger.info("Deny to issue a ticket. ");
                return false;
            }
        }

        Logger.info("Issue a ticket");
        setLastIssueTime(context,timeNow);
        return true;
    }
}
