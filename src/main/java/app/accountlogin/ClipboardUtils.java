/*
 * Copies plain text to the system clipboard and can mark it as sensitive.
 */
package app.accountlogin;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

public class ClipboardUtils {
    /**
     * @param label       标签
     * @param text        内容
     * @param isSensitive 是否敏感 在安卓13及以上生效
     */
    public static void copyToClipboard(Context context, CharSequence label, CharSequence text, boolean isSensitive) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(label, text);
        // The sensitive flag is stored only on Android 13 (API 33) and later; on older versions
        // isSensitive has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, isSensitive);
            // The description belongs to clipData, so setting its extras before setPrimaryClip
            // sends the flag along with the clip.
            ClipDescription clipDescription = clipData.getDescription();
            clipDescription.setExtras(persistableBundle);
        }

        clipboardManager.setPrimaryClip(clipData);
    }
}
