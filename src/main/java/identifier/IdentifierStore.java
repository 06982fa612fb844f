/*
 * Contract to read and write an id and, through separate methods, a fallback id.
 */
package identifier;

import android.content.Context;

public interface IdentifierStore {
    String readId(Context context);

    String readIdFallback(Context context);

    void writeId(Context context, String id);

    void writeIdFallback(Context context, String id);
}
