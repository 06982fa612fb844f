package app.ui.share;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import nativepage.NativePageInfo;

/**
 * Maps a NativePageInfo and its params to the Intent that opens it.
 */
public interface PageOptions {
    /**
     * Builds the intent for the given page and params.
     * @return corresponding intent
     */
    Intent buildIntent(Activity context, NativePageInfo pageInfo,
            Map<String, Object> params);
}
