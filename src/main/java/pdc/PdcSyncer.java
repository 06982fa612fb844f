package pdc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import asset.AssetEntity;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

import pdc.PdcConstants.MatchType;
import pdc.PdcConstants.RecordState;
import pdc.PdcConstants.ResultCode;

/**
 * A helper class for database sync, supporting upload and download.
 *
 * <p>Upload Procedure:
 * eTag <= 0 (create)
 * eTag > 0 (update, delete)
 * status deleted -> delete request
 * status not deleted -> create or update request
 *
 * @see SyncClient
 */
@SuppressLint("NewApi")
public class PdcSyncer {
    /**
     * interface for upload operations
     */
    public interface UploadQueue {
        /**
         * @return true if success, false if fail. failure aborts the upload.
         */
        boolean beginUpload();

        /**
         * @return the next SyncRecord with an upload key, or null if finished.
         */
        Pair<Long, SyncRecord> nextPending();

        /**
         * Returns the record to resubmit for this upload key, or null to drop it from the batch. A
         * returned record that equals one already handled as bad is still resubmitted, only
         * logged.
         */
        SyncRecord resolveConflict(Long uploadKey, MatchType matchType, SyncRecord oldRecord, SyncRecord newRecord);

        /**
         * Called on unretriable errors.
         */
        SyncRecord resolveError(Long uploadKey, SyncRecord oldRecord, ResultCode errorType);

        /**
         * Called after a record was uploaded successfully.
         *
         * @param uploadKey upload key of the record
         * @param oldRecord old local SyncRecord
         * @param serverRecord new server version
         */
        void onRecordUpdated(Long uploadKey, SyncRecord oldRecord, SyncRecord serverRecord);

        /**
         * Always called once upload() has passed beginUpload(), including on failure, interruption
         * or exceptions from buildRequest.
         */
        void endUpload();

        /**
         * Not called by PdcSyncer itself.
         */
        void markProcessed(long uploadKey);
    }

    /**
     * interface for download operations
     */
    public interface DownloadListener {
        /**
         * @return true if success, false if fail. failure aborts download().
         */
        boolean beginDownload();

        /**
         * @return true if success, false if fail. failure aborts download().
         */
        boolean applyRecord(SyncRecord record);

        /**
         * Not called by download2(); the watermark is written to SharedPreferences instead.
         */
        void onWatermark(long serverVersion);

        /**
         * Called when the list request fails with NEED_RESYNC, before the stored token and
         * watermark are cleared.
         */
        void onResyncRequired();

        /**
         * Always called once beginDownload() succeeded, whatever the outcome.
         */
        void endDownload();
    }

    /** a helper object that encloses all information required to handle the disposal of an upload request */
    public static class PendingBatch {
        /**
         * The three lists run in parallel: entry i of batch, records and ids describe the same
         * upload, and commitBatch2 relies on the batch result having its items in that order.
         */
        public BatchRequest batch;
        public ArrayList<SyncRecord> records;
        public ArrayList<Long> ids;

        /**
         * size only presizes the lists; it does not cap them.
         */
        public PendingBatch(SyncClient client, int size) {
            batch = new BatchRequest(client);
            records = new ArrayList<SyncRecord>(size);
            ids = new ArrayList<Long>(size);
        }
    }

    /**
     * A helper class for building a record. Simple usage is with constructor directly.
     */
    public static class SyncRecordBuilder {
        public long localId;
        public long serverId;
        public long etag;
        public String id;
        public String uniqueKey;
        public String parentId;
        public String type;
        public JSONObject content;
        public AssetEntity[] assets;
        public RecordState status;

        /**
         * Shallow copy: content and assets are shared with the source record, not cloned.
         */
        public static SyncRecordBuilder copyOf(SyncRecord sr) {
            SyncRecordBuilder srb = new SyncRecordBuilder();
            srb.localId = sr.localId;
            srb.serverId = sr.serverId;
            srb.etag = sr.etag;
            srb.id = sr.id;
            srb.uniqueKey = sr.uniqueKey;
            srb.parentId = sr.parentId;
            srb.type = sr.type;
            srb.content = sr.content;
            srb.assets = sr.assets;
            srb.status = sr.status;
            return srb;
        }

        public SyncRecordBuilder() {
        }

        public SyncRecord build() {
            return new SyncRecord(localId, serverId, etag, id, uniqueKey, parentId, type, content, assets, status);
        }

        public SyncRecordBuilder setAssets(AssetEntity[] Assets) {
            this.assets = Assets;
            return this;
        }

        public SyncRecordBuilder setContent(JSONObject Content) {
            this.content = Content;
            return this;
        }

        public SyncRecordBuilder setLocalId(long LocalId) {
            this.localId = LocalId;
            return this;
        }

        public SyncRecordBuilder setEtag(long ETag) {
            this.etag = ETag;
            return this;
        }

        public SyncRecordBuilder setId(String Id) {
            this.id = Id;
            return this;
        }

        public SyncRecordBuilder setServerId(long ServerId) {
            this.serverId = ServerId;
            return this;
        }

        public SyncRecordBuilder setParentId(String ParentId) {
            this.parentId = ParentId;
            return this;
        }

        public SyncRecordBuilder setStatus(RecordState Status) {
            this.status = Status;
            return this;
        }

        public SyncRecordBuilder setType(String Type) {
            this.type = Type;
            return this;
        }

        public SyncRecordBuilder setUniqueKey(String UniqueKey) {
            this.uniqueKey = UniqueKey;
            return this;
        }
    }

    /** standard android logtag */
    public static final String TAG = "PdcSyncer";
    /** hard limit for any batch operations */
    public static final int MAX_BATCH_SIZE = 10;
    /** SharedPreference key prefix for sync token */
    public static final String SYNC_TOKEN_PREFIX = "pdc_syncToken_";
    /** SharedPreference key prefix for download progress */
    public static final String WATERMARK_PREFIX = "pdc_watermark_";
    /** KEY used for storing quota objects */
    public static final String QUOTA_DAY_KEY = "pdc_quota_day";
    /**
     * The type name is appended directly, giving e.g. "pdc_quota_countupload"; QUOTA_DAY_KEY
     * follows the same pattern.
     */
    public static final String QUOTA_COUNT_KEY = "pdc_quota_count";

    /** upload quota */
    public static final String UPLOAD_TYPE = "upload";
    /**
     * Counted per call to upload(), not per record, and reset each UTC day.
     */
    public static final int UPLOAD_QUOTA_LIMIT = 1000;

    /** download quota */
    public static final String DOWNLOAD_TYPE = "download";
    /**
     * Counted per call to download2(), not per page, and reset each UTC day.
     */
    public static final int DOWNLOAD_QUOTA_LIMIT = 1000;
    /** retry delay milliseconds */
    public static final int[] RETRY_DELAYS_MS = {5000, 10000, 10000};
    /** the shared preference instance for this syncer */
    public final SharedPreferences prefs;
    /** a single context for the syncer. */
    public Context context;

    /**
     * A simple constructor.
     */
    public PdcSyncer(Context context) {
        // The default SharedPreferences are shared app-wide, so all keys here carry a "pdc_"
        // prefix.
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * etag -1 marks the record as a create for buildRequest (etag <= 0).
     */
    public static SyncRecord createRecord(String id, String uniqueKey, String parentId, String type, JSONObject content,
                                          AssetEntity[] assets) {
        return new SyncRecord(-1L, -1L, -1L, id,
                uniqueKey, parentId, type, content, assets, RecordState.NORMAL);
    }

    /**
     * Only type and id may be set; buildRequest rejects a delete carrying any data field. etag
     * must be positive or it is treated as a create and rejected as deleted.
     */
    public static SyncRecord deleteRecord(long etag, String id, String type) {
        return new SyncRecord(-1L, -1L, etag, id, null, null, type,
                null, null, RecordState.DELETED);
    }

    /**
     * etag must be positive; an etag <= 0 makes buildRequest issue a create instead.
     */
    public static SyncRecord updateRecord(long etag, String id, String uniqueKey, String parentId, String type, JSONObject content,
                                          AssetEntity[] assets) {
        return new SyncRecord(-1L, -1L, etag, id, uniqueKey, parentId,
                type, content, assets, RecordState.NORMAL);
    }

    /**
     * Reset all sync state information (only single database).
     *
     * @see #clearSyncState(String, String[])
     */
    public void resetSync(String userId, String databaseId) {
        // Same key format as getSyncToken and saveSyncState: prefix + userId + "_" + databaseId.
        clearSyncState(userId, new String[] {databaseId});
    }

    /**
     * Reset all sync state information of these databases. State information includes sync token and
     * version. This sync will result in a full download when download(SyncClient, DownloadListener) is invoked.
     */
    public void clearSyncState(String userId, String[] databaseId) {
        // All removals go into one commit, so either every database is reset or none is.
        SharedPreferences.Editor editor = prefs.edit();
        for (String db : databaseId) {
            editor.remove(SYNC_TOKEN_PREFIX + userId + "_" + db);
            editor.remove(WATERMARK_PREFIX + userId + "_" + db);
        }
        editor.commit();
    }

    /**
     * Commits the batch with retries. On success the batch is replaced by the records that still need uploading and
     * true is returned; false is returned on failure.
     */
    public final boolean commitBatch2(SyncClient client, UploadQueue queue, PendingBatch oldBatch, int batchSize,
                                 HashSet<SyncRecord> handledBad) {
        // Each pass runs the whole batch once; RETRY_DELAYS_MS.length gives at most 3 attempts.
        try {
            // for-loop for retry
            for (int retry = 0; retry < RETRY_DELAYS_MS.length; retry++) {
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }
                // On the first pass this sends the batch built by upload(); later passes resend
                // the same unchanged batch, since only a successful pass replaces it.
                BatchRequest.BatchResult result = oldBatch.batch.execute();
                if (result.isSuccess()) { // batch success
                    PendingBatch newBatch = new PendingBatch(client, batchSize);
                    int retryCount = 0;
                    // Item i lines up with oldBatch.records and ids at index i.
                    for (int i = 0; i < result.getItemCount(); i++) {
                        boolean conflict = false;
                        SyncOperation.SyncOperationResult item = result.getItem(i);
                        SyncRecord nextVersion = null;
                        if (item.isSuccess()) {
                            if (item.getConflictType() != MatchType.NONE) { // conflict
                                conflict = true;
                                // Remembered before resolving, so a resolver that hands back an
                                // equal record can be detected below.
                                handledBad.add(oldBatch.records.get(i));
                                nextVersion = queue.resolveConflict(oldBatch.ids.get(i), item.getConflictType(),
                                        oldBatch.records.get(i), item.getConflictRecord());
                            } else { // success
                                queue.onRecordUpdated(oldBatch.ids.get(i), oldBatch.records.get(i), item.getRecord());
                            }
                        } else { // fail
                            // The record is re-queued unchanged into the next batch.
                            if (item.isRetriable()) { // server internal error
                                retryCount++;
                                nextVersion = oldBatch.records.get(i);
                            } else {
                                // Failures that are neither retriable nor UNRETRIABLE_ERROR leave
                                // nextVersion null, so the record is silently dropped from the
                                // batch.
                                if (this.isUnretriableError(item.getErrorType())) {
                                    conflict = true;
                                    // unretriable
                                    handledBad.add(oldBatch.records.get(i));
                                    nextVersion = queue.resolveError(oldBatch.ids.get(i), oldBatch.records.get(i),
                                            item.getErrorType());
                                }
                            }
                        }
                        if (nextVersion != null) {
                            // Detects a resolver looping on the same bad record; it is only logged
                            // and still resubmitted, relying on the caller's outer loop to make
                            // progress.
                            if (conflict && handledBad.contains(nextVersion))
                                Log.wtf(TAG, "onUploadConflict: Repetitive bad record");
                            newBatch.batch.add(buildRequest(client, nextVersion));
                            newBatch.records.add(nextVersion);
                            newBatch.ids.add(oldBatch.ids.get(i));
                        }
                    }
                    // Only when every item failed retriably is the whole batch resent after a
                    // delay. Example: 3 of 3 retriable waits 5000 ms on the first pass; 2 of 3
                    // returns with the two records left in the batch. An empty result (0 items)
                    // also matches and sleeps.
                    if (retryCount == result.getItemCount()) {
                        Thread.sleep(RETRY_DELAYS_MS[retry]);
                        continue;
                    }
                    // dequeue processed uploads
                    // success
                    oldBatch.batch = newBatch.batch;
                    oldBatch.records = newBatch.records;
                    oldBatch.ids = newBatch.ids;
                    return true;
                } else {
                    if (result.isRetriable()) { // retriable errors are tried again
                        // Batch-level retriable errors are retried immediately, without a delay.
                        continue;
                    }
                    Log.w(TAG, "BatchResult Error:" + result.getErrorType() + " description:" + result.getDescription());
                    return false;
                }
            } // retry loop
        } catch (SyncException e) {
            Log.w(TAG, "SyncException in commitBatch()", e);
            return false;
        } catch (InterruptedException e) {
            Log.w(TAG, "InterruptedException in commitBatch()", e);
            return false;
        }
        // Reached when all attempts were used up; the batch keeps its records.
        return false;
    }

    /** Builds the create, update or delete request for a record. */
    public final SyncOperation buildRequest(SyncClient client, SyncRecord record) {
        // etag decides the operation: <= 0 is a create, > 0 an update or delete; status only
        // distinguishes update from delete.
        SyncRequestFactory factory = new SyncRequestFactory(client);
        if (record.etag <= 0) { // create
            SyncOperation result = null;
            if (record.type != null) {
                if (record.status == RecordState.NORMAL) {
                    result = factory.newCreateWithAssets(record.type, record.id, record.uniqueKey, record.parentId,
                            record.content, record.assets);
                } else {
                    throw new IllegalStateException("Cannot create a deleted record");
                }
            } else {
                throw new IllegalStateException("type is required for create");
            }
            return result;
        } else { // update or delete
            if (record.status == RecordState.DELETED) {
                SyncOperation result = null;
                // 0. check
                if (record.type != null) {
                    if (record.id != null) {
                        // A delete must carry no data fields, so a record built for update cannot
                        // be turned into a delete by just flipping status.
                        if (record.uniqueKey == null && record.assets == null && record.content == null
                                && record.parentId == null) {
                            result = factory.newDelete(record.type, record.id, record.etag);
                        } else {
                            throw new IllegalStateException("do not set data fields for delete");
                        }
                    } else {
                        throw new IllegalStateException("id is required for delete");
                    }
                } else {
                    throw new IllegalStateException("type is required for delete");
                }
                return result;
            } else {
                SyncOperation result = null;
                // 1. check
                if (record.type != null) {
                    if (record.id != null) {
                        // UpdateRequest further requires non-null content and throws
                        // IllegalArgumentException otherwise.
                        result = factory.newUpdateWithAssets(record.type, record.id, record.uniqueKey, record.parentId,
                                record.content, record.etag, record.assets);
                    } else
                        throw new IllegalStateException("id is required for update");
                } else {
                    throw new IllegalStateException("type is required for update");
                }
                return result;
            }
        }
    }

    /**
     * Downloads pages of changes from the stored sync token, storing token and version after each
     * fully applied page so a later call resumes there. Returns true only when the server reports
     * no more pages.
     */
    public boolean download2(SyncClient client, DownloadListener dl) {
        // Quota is consumed before beginDownload, so a refused begin still counts towards the
        // daily limit.
        if (!consumeQuota(DOWNLOAD_TYPE, DOWNLOAD_QUOTA_LIMIT)) {
            return false;
        }
        if (!dl.beginDownload()) {
            return false;
        }
        try {
            // A null token (none stored or after reset) requests from the start.
            String nextToken = getSyncToken(client.getUserId(), client.getDatabaseId());
            // The return value is not used.
            getWatermark(client.getUserId(), client.getDatabaseId());

            while (!Thread.currentThread().isInterrupted()) {
                // in case of failure
                ListRequest.ListResult result = null;
                // Up to 3 attempts; a retriable failure sleeps 5000, 10000, then 10000 ms,
                // including after the final attempt.
                for (int retry = 0; retry < RETRY_DELAYS_MS.length; retry++) {
                    result = new ListRequest(client, nextToken).execute();
                    if (result.isSuccess()) {
                        break;
                    }
                    if (result.isRetriable()) {
                        Thread.sleep(RETRY_DELAYS_MS[retry]);
                    } else {
                        return false;
                    }
                }
                // process result
                if (result.isSuccess()) {
                    boolean success = true;
                    for (int i = 0; i < result.getItemCount(); i++) {
                        SyncRecord item = result.getItem(i);
                        // All items are applied even after one fails, but the state is then not
                        // saved, so the same page is fetched again next time.
                        if (!dl.applyRecord(item)) {
                            success = false;
                        }
                    }
                    // Returning here skips saving the cursor, so the page is redone on the next
                    // call.
                    if (!success) {
                        return false;
                    }
                    nextToken = result.getCursor();
                    long serverVersion = result.getVersion();
                    // successfully processed, store state
                    saveSyncState(client.getUserId(), client.getDatabaseId(), nextToken, serverVersion);
                } else {
                    // After a reset the local nextToken is still used for the next request; the
                    // cleared state only affects a later call.
                    if (needsResync(result.getErrorType())) {
                        dl.onResyncRequired();
                        // for resync, force a clean start.
                        this.resetSync(client.getUserId(), client.getDatabaseId());
                    } else {
                        return false;
                    }
                }
                // For a failed result this reads getHasMore() from the error response.
                if (!result.getHasMore()) {
                    return true;
                }
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "InterruptedException in download()", e);
            return false;
        } catch (SyncException e) {
            Log.w(TAG, "SyncException in download()", e);
            return false;
        } finally {
            dl.endDownload();
        }
        return false;
    }

    /** returns a boolean to identify whether quota is available, or exceeded */
    public final boolean consumeQuota(String type, int limit) {
        // Keys are e.g. "pdc_quota_countupload" and "pdc_quota_dayupload".
        String quotaKey = QUOTA_COUNT_KEY + type;
        String quotaDayKey = QUOTA_DAY_KEY + type;
        long today = prefs.getLong(quotaDayKey, 0L);
        long now = System.currentTimeMillis();
        // Days since the epoch in UTC. Example: 86,400,000 ms is day 1.
        long day = now / (24 * 3600 * 1000);
        int count = 0;
        // A new day starts the count again at 0.
        if (day == today) {
            count = prefs.getInt(quotaKey, 0);
        }
        count++;
        // Example: with limit 1000, calls 1..1000 succeed and the 1001st on the same day fails. A
        // refused call is not saved.
        if (count > limit) {
            Log.wtf(TAG, "quota " + type + "exceeds limit " + limit);
            return false;
        } else {
            prefs.edit().putLong(quotaDayKey, day).putInt(quotaKey, count).commit();
        }
        return true;
    }

    /**
     * Null when no token is stored.
     */
    public final String getSyncToken(String serverId, String collection) {
        return prefs.getString(SYNC_TOKEN_PREFIX + serverId + "_" + collection, null);
    }

    /**
     * -1 when no watermark is stored.
     */
    public final long getWatermark(String serverId, String collection) {
        return prefs.getLong(WATERMARK_PREFIX + serverId + "_" + collection, -1L);
    }

    public boolean isUnretriableError(ResultCode errorType) {
        return errorType == ResultCode.UNRETRIABLE_ERROR;
    }

    /** Stores state information (sync token and version) onto SharedPreferences. */
    public final void saveSyncState(String userId, String databaseId, String nextToken, long lastVersion) {
        // Token and watermark are written in one commit so they never get out of step.
        prefs.edit()
                .putString(SYNC_TOKEN_PREFIX + userId + "_" + databaseId, nextToken)
                .putLong(WATERMARK_PREFIX + userId + "_" + databaseId, lastVersion).commit();
    }

    public boolean needsResync(ResultCode errorType) {
        return errorType == ResultCode.NEED_RESYNC;
    }

    /**
     * Uploads the pending records of the queue in batches. Full batches are committed while records are
     * still pending; once the queue reports no more records, the remaining batch is committed until empty.
     *
     * @param client the client to sync
     * @param batchSize the number of records per batch, at most MAX_BATCH_SIZE
     * @return true if all pending records were committed, false on failure or interruption.
     */
    @SuppressLint("NewApi")
    public boolean upload(SyncClient client, int batchSize, UploadQueue queue) {
        // Checked before validating batchSize, so even a call that then throws uses up quota.
        if (!consumeQuota(UPLOAD_TYPE, UPLOAD_QUOTA_LIMIT)) {
            return false;
        }
        // batchSize 0 or negative is not rejected here; a 0 makes every added record commit at
        // once.
        if (batchSize > MAX_BATCH_SIZE) {
            throw new IllegalArgumentException("batch size cannot exceed " + MAX_BATCH_SIZE);
        }
        // record bad records
        HashSet<SyncRecord> handledBad = new HashSet<SyncRecord>();
        // return immediately on failure
        if (!queue.beginUpload()) {
            return false;
        }
        try {
            // 1. loop until finish
            PendingBatch pending = new PendingBatch(client, batchSize);
            // An interrupt ends the loop and returns false; records already in pending are not
            // committed.
            while (!Thread.currentThread().isInterrupted()) {
                // 2. fill a batch, in a loop, break into next stage
                Pair<Long, SyncRecord> toCommit;
                toCommit = queue.nextPending();
                if (toCommit == null) {
                    // 3. queue drained: commit the remaining records until the batch is empty
                    while (!pending.batch.isEmpty()) {
                        if (!commitBatch2(client, queue, pending, batchSize, handledBad)) {
                            return false;
                        }
                    }
                    return true;
                }
                // fill
                Long r_uploadKey = toCommit.first;
                SyncRecord r_record = toCommit.second;
                // Built before adding, so an invalid record throws IllegalStateException out of
                // upload() (endUpload still runs).
                SyncOperation request = buildRequest(client, r_record);
                pending.batch.add(request);
                pending.records.add(r_record);
                pending.ids.add(r_uploadKey);
                // 4. commit full batches, update queue, re-fill cached batch
                while (pending.batch.size() >= batchSize) {
                    if (!commitBatch2(client, queue, pending, batchSize, handledBad)) {
                        return false;
                    }
                }
            }
        } finally {
            queue.endUpload();
        }
        return false;
    }

    /**
     * upload all pending changes.
     * @see #upload(SyncClient, int, UploadQueue)
     */
    public boolean uploadAll(SyncClient client, UploadQueue queue) {
        return upload(client, MAX_BATCH_SIZE, queue);
    }
}
