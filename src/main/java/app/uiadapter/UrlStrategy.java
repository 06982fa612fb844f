/*
 * Contract for handlers that may consume a URL, with a release hook.
 */
package app.uiadapter;

import android.content.Context;

public interface UrlStrategy {

    boolean handleUrl(Context context, String url);

    void release();
}
