package app.navigator.items;

import android.view.ViewGroup;

/**
 * Adds an extra widget to an item row's container and binds the row's item to it.
 */
public interface ItemBinder<T> {
    void attach(ViewGroup container);

    void bindView(ViewGroup container, T item, boolean switchCard);
}
