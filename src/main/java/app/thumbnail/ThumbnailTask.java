package app.thumbnail;

import android.content.Context;

/**
 * A thumbnail upload job: the context it runs in and the callbacks that answer for the app.
 */
public class ThumbnailTask {

    public final Context context;

    public final ThumbnailCallbacks callbacks;

    public ThumbnailTask(Context context, ThumbnailCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }
}
