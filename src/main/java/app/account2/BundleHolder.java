/*
 * Wraps a Bundle that subclasses read and write through typed accessors; the copying constructor
 * and toBundle both make a new Bundle, so later edits to the caller's bundle or to a returned
 * bundle don't change the held entries.
 */
package app.account2;

import android.os.Bundle;

public class BundleHolder {
    public final Bundle bundle;

    public BundleHolder() {
        bundle = new Bundle();
    }

    public BundleHolder(Bundle bundle) {
        if (bundle == null) {
            throw new IllegalArgumentException("srcBundle == null");
        }

        this.bundle = new Bundle(bundle);
        this.bundle.setClassLoader(getClass().getClassLoader());
    }

    public Bundle toBundle() {
        return new Bundle(bundle);
    }
}
