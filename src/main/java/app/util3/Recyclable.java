package app.util3;

/**
 * An object that can be handed back to a pool once its holder is done with it (RecyclableList,
 * RecyclableMap); recycle() also recycles what it holds.
 */
public interface Recyclable {
    void recycle();
}
