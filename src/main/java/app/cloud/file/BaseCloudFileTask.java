/*
 * Abstract ThumbnailCallbacks subtype adding no behavior; its constructor only forwards the
 * context.
 */
package app.cloud.file;

import android.content.Context;

import app.thumbnail.ThumbnailCallbacks;

public abstract class BaseCloudFileTask extends ThumbnailCallbacks {
    public BaseCloudFileTask(Context context) {
        super(context);
    }
}
