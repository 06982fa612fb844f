/*
 * Pairs a page class with optional PageOptions, and the one-argument constructor leaves the
 * options null.
 */
package nativepage;

import app.ui.share.PageOptions;

public class NativePageInfo {
    public final Class<?> pageClass;
    public final PageOptions pageOptions;

    public NativePageInfo(Class<?> cls) {
        this(cls, null);
    }

    @Override
    public String toString() {
        // Only the class is printed; pageOptions is left out.
        return "NativePageInfo{pageClass=" + this.pageClass + '}';
    }

    public NativePageInfo(Class<?> cls, PageOptions pageOptions) {
        this.pageClass = cls;
        this.pageOptions = pageOptions;
    }
}
