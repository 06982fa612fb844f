package app.json;

public interface LookupFunction {
    /**
     * A mapper may throw; any checked exception is allowed.
     */
    Object apply(Object value, Object key) throws Exception;
}
