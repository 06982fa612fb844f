/*
 * createProxy installs this handler on every proxy. When the delegate is released, it also runs
 * the optional ReleaseCallback through SafeCalls.runSafely.
 */
package app.dist;

public class ProxyHandlerWithCallback extends ProxyBuilder.ProxyHandler {
    public final ProxyBuilder outer;
    public final ProxyBuilder.ReleaseCallback releaseCallback;
    public ProxyHandlerWithCallback(ProxyBuilder outer, Object delegate,
                                    boolean strongRef, ProxyBuilder.ReleaseCallback callback) {
        // ProxyHandler is an inner class, so outer.super supplies its enclosing builder.
        outer.super(delegate, strongRef);
        this.outer = outer;
        releaseCallback = callback;
    }

    @Override
    public void onReleased() {
        super.onReleased();
        if (releaseCallback != null) {
            SafeCalls.runSafely(releaseCallback::onRelease);
        }
    }
}
