/*
 * Declares storage for a session request and a time offset; reading the offset needs the current
 * time as input.
 */
package account.service;

import wa.DownloadRequest;

public interface SessionStore {
    void setSession(DownloadRequest session);

    DownloadRequest getSession();

    void setTimeOffset(long timeOffset);

    long getTimeOffset(long currentTime);
}
