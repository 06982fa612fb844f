/*
 * Forwards the forward-only window-filling setting of an SQLiteCursor to the platform method
 * through a nested class marked for API 28, so that the call stays in its own class.
 */
package app.compat2;

import android.database.sqlite.SQLiteCursor;

import androidx.annotation.NonNull;
import androidx.annotation.DoNotInline;
import androidx.annotation.RequiresApi;

public final class CursorCompat {

    @RequiresApi(28)
    public static class Api28Impl {

        @DoNotInline
        public static void setFillWindowForwardOnly(SQLiteCursor cursor, boolean enabled) {
            cursor.setFillWindowForwardOnly(enabled);
        }
    }

    public static void setFillWindowForwardOnly(@NonNull SQLiteCursor cursor, boolean enable) {
        Api28Impl.setFillWindowForwardOnly(cursor, enable);
    }
}
