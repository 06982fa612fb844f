/*
 * Immutable snapshot of sync state for one account and authority pair, built through one of three
 * constructors that differ only in which fields they fill.
 */
package app.sync2;

/**
 * This class stores the sync information of an account and authority.
 */
public class SyncInfo {
    public final String account;
    public final String authority;
    public final long lastSyncTime;
    public final boolean dirty;
    public final long dirtyTime;

    /**
     * With no history given, both timestamps become -1 and dirty becomes false.
     */
    public SyncInfo(String account, String authority) {
        this.account = account;
        this.authority = authority;
        lastSyncTime = -1;
        dirty = false;
        dirtyTime = -1;
    }

    /**
     * dirty is forced to false even though a dirtyTime is supplied, so a caller passing dirtyTime
     * 500 gets a record with dirtyTime 500 but dirty false.
     */
    public SyncInfo(String account, String authority, long lastSyncTime,
            long dirtyTime) {
        this.account = account;
        this.authority = authority;
        this.lastSyncTime = lastSyncTime;
        this.dirty = false;
        this.dirtyTime = dirtyTime;
    }

    public SyncInfo(String account, String authority, long lastSyncTime,
            boolean dirty, long dirtyTime) {
        this.account = account;
        this.authority = authority;
        this.lastSyncTime = lastSyncTime;
        this.dirty = dirty;
        this.dirtyTime = dirtyTime;
    }
}
