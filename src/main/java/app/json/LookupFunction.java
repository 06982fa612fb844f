package app.json;

public interface LookupFunction {
    /**
     * Combines an old and a new value into one (see DefaultMerger); an implementation may throw,
     * any checked exception is allowed.
     */
    Object merge(Object oldValue, Object newValue) throws Exception;
}
