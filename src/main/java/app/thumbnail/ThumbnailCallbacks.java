package app.thumbnail;

import android.content.Context;

import controller.ThumbnailController;
import error.ApiException;
import error.AuthException;
import error.RetryableException;
import org.json.JSONObject;

/**
 * What ThumbnailFileMaster asks of the app while it uploads the thumbnails of a source: the server
 * calls of UploadApi, the answers to check, and which thumbnails there are.
 */
public abstract class ThumbnailCallbacks<T> implements UploadApi<T> {

    public final Context context;

    public ThumbnailCallbacks(Context context) {
        this.context = context;
    }

    /**
     * Checks the answer to an upload request; a non-null result means the answer was an error and
     * has been handled, so the upload stops.
     */
    public abstract JSONObject checkUploadResponse(T source, JSONObject response)
            throws RetryableException, ApiException, AuthException;

    /** Takes the answer to the commit of an uploaded thumbnail. */
    public abstract void onCommitResponse(T source, JSONObject response)
            throws RetryableException, ApiException, AuthException;

    /** The thumbnails of source, or null when it has none to upload. */
    public abstract ThumbnailController getThumbnailController(T source);

    public abstract boolean shouldUploadSmallThumbnail(T source);

    public abstract boolean shouldUploadLargeThumbnail(T source);
}
