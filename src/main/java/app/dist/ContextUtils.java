/*
 * Resolves an application-wide context from any context, falling back to the given context itself
 * when getApplicationContext returns null.
 */
package app.dist;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Objects;

@Deprecated
public final class ContextUtils {
    @NonNull
    public static Context getApplicationSafe(@NonNull Context context) {
        Objects.requireNonNull(context, "context is null");
        // An Application already is the app-wide context, so it is returned unchanged.
        if (context instanceof Application) {
            return context;
        }
        Context appContext = context.getApplicationContext();
        // avoid null result by any case
        return appContext != null ? appContext : context;
    }
}
