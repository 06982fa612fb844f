/*
 * Declares a chainable builder that takes strings, a Parcelable, and a T-typed callback.
 */
package messagecenter;

import android.os.Parcelable;

public interface MessageBuilder<T> {
    MessageBuilder withString(String k);

    MessageBuilder withParcelable(Parcelable parcelable);

    MessageBuilder setCallback(T callback);
}
