/*
 * ThumbnailTask subclass whose constructor only forwards the context and callbacks; it adds no
 * behavior.
 */
package app.cloud.file;

import android.content.Context;

import app.thumbnail.ThumbnailCallbacks;
import app.thumbnail.ThumbnailTask;

public class CloudFileTask extends ThumbnailTask {
    public CloudFileTask(Context context, ThumbnailCallbacks callbacks) {
        super(context, callbacks);
    }
}
