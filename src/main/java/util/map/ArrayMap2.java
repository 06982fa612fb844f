/*
 * Adds the java.util.Map interface to SimpleArrayMap's index-based storage, where keys and values
 * share one array at even and odd slots. The three views are created lazily, cached in fields and
 * work live on the map through calls such as keyAt, valueAt and removeAt, so changes through a
 * view change the map. Iteration uses index-walking iterators. The entry iterator is also the
 * entry it returns, so an entry stays usable only until the iterator moves or removes.
 */
package util.map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Array;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * {@link Map} on top of {@link SimpleArrayMap}, adding key, value and entry
 * collection views. None of the views supports adding elements.
 */
public class ArrayMap2<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {

    /**
     * Built on the first entrySet() call and reused afterwards; the other two view fields follow
     * the same pattern.
     */
    @Nullable
    public EntrySet entrySetView;
    @Nullable
    public KeySet keySetView;
    @Nullable
    public ValuesCollection valuesView;

    /**
     * Creates an empty map.
     */
    public ArrayMap2() {
        super();
    }

    /**
     * Creates a map with the given initial capacity.
     */
    public ArrayMap2(int capacity) {
        super(capacity);
    }

    /**
     * Creates a map from the given map.
     */
    public ArrayMap2(SimpleArrayMap map) {
        super(map);
    }

    /**
     * {@inheritDoc}
     *
     * <p>This implementation returns a set that does not support adding.
     */
    @NonNull
    @Override
    public Set<Entry<K, V>> entrySet() {
        // Created once and stored, so every later call returns the same live view.
        EntrySet entrySet = entrySetView;
        if (entrySet == null) {
            entrySet = new EntrySet();
            entrySetView = entrySet;
        }
        return entrySet;
    }

    /**
     * {@inheritDoc}
     *
     * <p>This implementation returns a set that does not support adding.
     */
    @NonNull
    @Override
    public Set<K> keySet() {
        KeySet keySet = keySetView;
        if (keySet == null) {
            keySet = new KeySet();
            keySetView = keySet;
        }
        return keySet;
    }

    /**
     * Returns whether every element of the collection is a key of this map.
     */
    public boolean containsAllKeys(@NonNull Collection<?> collection) {
        // An empty collection gives true; the loop stops at the first missing key.
        for (Object key:collection) {
            if (!containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putAll(@NonNull Map<? extends K, ? extends V> map) {
        // Grows the storage once for the worst case; keys already present make this larger than
        // needed but do not change the result.
        ensureCapacity(mSize + map.size());
        for (Entry<? extends K, ? extends V> entry:map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Removes the given keys; returns whether the map changed.
     */
    public boolean removeAllKeys(@NonNull Collection<?> collection) {
        // Removing an absent key leaves mSize unchanged, so comparing sizes shows whether anything
        // changed; for example, removing {a, x} from {a, b} takes mSize from 2 to 1 and returns
        // true.
        final int oldSize = mSize;
        for (Object key:collection) {
            remove(key);
        }
        return oldSize != mSize;
    }

    /**
     * Keeps only the given keys; returns whether the map changed.
     */
    public boolean retainAllKeys(@NonNull Collection<?> collection) {
        final int oldSize = mSize;
        // Walks from the end so a removal only touches slots already visited; with keys a, b, c
        // and collection {b}, i=2 removes c, i=1 keeps b and i=0 removes a.
        for (int i = oldSize - 1; i >= 0; i--) {
            if (!collection.contains(keyAt(i))) {
                removeAt(i);
            }
        }
        return oldSize != mSize;
    }

    /**
     * @param offset 0 copies the keys into the array, 1 copies the values.
     */
    @SuppressWarnings("unchecked")
    public <T> T[] toArrayWithOffset(T[] array, int offset) {
        // Follows the Collection.toArray contract: an array that is too small is replaced by a new
        // one of the same component type, and a larger array gets null right after the last
        // element. For example, 2 entries copied into a length-5 array fill slots 0 and 1, set
        // slot 2 to null and leave slots 3 and 4 untouched.
        final int size = mSize;
        if (array.length < size) {
            @SuppressWarnings("unchecked") T[] newArray
                    = (T[]) Array.newInstance(array.getClass().getComponentType(), size);
            array = newArray;
        }

        for (int i = 0; i < size; i++) {
            // Entry i sits at 2i+offset, so the value of entry 3 is read from slot 7.
            array[i] = (T) mArray[(i << 1) + offset];
        }

        if (array.length > size) {
            array[size] = null;
        }

        return array;
    }

    /**
     * {@inheritDoc}
     *
     * <p>This implementation returns a collection that does not support adding.
     */
    @NonNull
    @Override
    public Collection<V> values() {
        ValuesCollection collection = valuesView;
        if (collection == null) {
            collection = new ValuesCollection();
            valuesView = collection;
        }
        return collection;
    }

    /**
     * Every method works on the map itself; clear, remove and retainAll drop whole entries.
     */
    public final class KeySet implements Set<K> {

        @Override
        public boolean add(@Nullable K object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(Collection<? extends K> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            ArrayMap2.this.clear();
        }

        @Override
        public boolean contains(Object object) {
            return containsKey(object);
        }

        @Override
        public boolean containsAll(Collection<?> collection) {
            return containsAllKeys(collection);
        }

        @Override
        public boolean equals(Object object) {
            return setsEqual(this, object);
        }

        @Override
        public int hashCode() {
            // Sum of the key hashes, with null counted as 0, as the Set contract requires, so it
            // equals the hash of any other Set holding the same keys.
            int result = 0;
            for (int i = ArrayMap2.this.mSize - 1; i >= 0; i--) {
                final K key = keyAt(i);
                result += (key == null ? 0 : key.hashCode());
            }
            return result;
        }

        @Override
        public boolean isEmpty() {
            return ArrayMap2.this.isEmpty();
        }

        @Override
        @NonNull
        public Iterator<K> iterator() {
            return new KeyIterator();
        }

        @Override
        public boolean remove(Object object) {
            // Returns true only if the key was present and its entry was removed.
            int index = indexOfKey(object);
            if (index >= 0) {
                removeAt(index);
                return true;
            }
            return false;
        }

        @Override
        public boolean removeAll(Collection<?> collection) {
            return removeAllKeys(collection);
        }

        @Override
        public boolean retainAll(Collection<?> collection) {
            return retainAllKeys(collection);
        }

        @Override
        public int size() {
            return ArrayMap2.this.mSize;
        }

        @Override
        public Object[] toArray() {
            final int size = ArrayMap2.this.mSize;
            Object[] array = new Object[size];
            for (int i = 0; i < size; i++) array[i] = keyAt(i);
            return array;
        }

        @Override
        @NonNull
        public <T> T[] toArray(@NonNull T[] array) {
            return toArrayWithOffset(array, 0);
        }
    }

    /**
     * Values may repeat, so value-based lookups and removals act on the single index that
     * indexOfValue reports.
     */
    public final class ValuesCollection implements Collection<V> {

        @Override
        public boolean add(V object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(Collection<? extends V> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            ArrayMap2.this.clear();
        }

        @Override
        public boolean contains(Object object) {
            return ArrayMap2.this.indexOfValue(object) >= 0;
        }

        @Override
        public boolean containsAll(Collection<?> collection) {
            for (Object object:collection) {
                if (!contains(object)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean isEmpty() {
            return ArrayMap2.this.isEmpty();
        }

        @Override
        @NonNull
        public Iterator<V> iterator() {
            return new ValueIterator();
        }

        @Override
        public boolean remove(Object object) {
            // Removes just one entry even when several entries hold the same value.
            final int index = indexOfValue(object);
            if (index >= 0) {
                removeAt(index);
                return true;
            }
            return false;
        }

        @Override
        public boolean removeAll(Collection<?> collection) {
            // After each removal, i and size both step back so slot i is checked again. For
            // example, values x, x, y with collection {x}: i=0 removes, i returns to 0 and removes
            // again, then y stays.
            int size = ArrayMap2.this.mSize;
            boolean removed = false;
            for (int i = 0; i < size; i++) {
                if (collection.contains(valueAt(i))) {
                    removeAt(i);
                    i--;
                    size--;
                    removed = true;
                }
            }
            return removed;
        }

        @Override
        public boolean retainAll(Collection<?> collection) {
            // Uses the same index stepping as removeAll, but keeps only the values the collection
            // contains.
            int size = ArrayMap2.this.mSize;
            boolean removed = false;
            for (int i = 0; i < size; i++) {
                if (!collection.contains(valueAt(i))) {
                    removeAt(i);
                    i--;
                    size--;
                    removed = true;
                }
            }
            return removed;
        }

        @Override
        public int size() {
            return ArrayMap2.this.mSize;
        }

        @Override
        public Object[] toArray() {
            final int size = ArrayMap2.this.mSize;
            Object[] array = new Object[size];
            for (int i = 0; i < size; i++) {
                array[i] = valueAt(i);
            }
            return array;
        }

        @Override
        @NonNull
        public <T> T[] toArray(@NonNull T[] array) {
            // Offset 1 selects the odd slots, which hold the values.
            return toArrayWithOffset(array, 1);
        }
    }

    /**
     * Supplies only iterator and size; the other methods are inherited from AbstractSet and work
     * through these two, so contains and remove scan the entries and add throws
     * UnsupportedOperationException.
     */
    public final class EntrySet extends AbstractSet<Entry<K, V>> {

        @Override
        @NonNull
        public Iterator<Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        @Override
        public int size() {
            return ArrayMap2.this.mSize;
        }
    }

    public final class KeyIterator extends IndexBasedArrayIterator<K> {

        public KeyIterator() {
            super(ArrayMap2.this.mSize);
        }

        @Override
        public K elementAt(int index) {
            return keyAt(index);
        }

        /**
         * The base iterator's removal goes straight to the map.
         */
        @Override
        public void removeAt(int offset) {
            ArrayMap2.this.removeAt(offset);
        }
    }

    public final class ValueIterator extends IndexBasedArrayIterator<V> {

        public ValueIterator() {
            super(ArrayMap2.this.mSize);
        }

        @Override
        public V elementAt(int index) {
            return valueAt(index);
        }

        @Override
        public void removeAt(int offset) {
            ArrayMap2.this.removeAt(offset);
        }
    }

    /**
     * next() returns the iterator itself, so getKey, getValue and setValue always refer to the
     * current index. An entry kept aside shows the next pair once next() is called again. After
     * remove(), every entry method throws IllegalStateException until next() is called.
     */
    public final class EntryIterator implements Iterator<Entry<K, V>>, Entry<K, V> {
        public int index;
        public int lastIndex;
        public boolean entryValid;

        EntryIterator() {
            // Starts before the first slot; for an empty map, index -1 and lastIndex -1 make
            // hasNext false at once.
            lastIndex = ArrayMap2.this.mSize - 1;
            index = -1;
        }

        @Override
        public boolean hasNext() {
            // With 3 entries lastIndex is 2, so next() yields indices 0, 1 and 2 and then stops.
            return index < lastIndex;
        }

        @Override
        @NonNull
        public Entry<K, V> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            index++;
            entryValid = true;
            return this;
        }

        @Override
        public void remove() {
            if (!entryValid) {
                throw new IllegalStateException();
            }
            // Both counters drop by one so the following next() lands on the same slot again;
            // removing at index 1 of 3 leaves index 0 and lastIndex 1.
            removeAt(index);
            index--;
            lastIndex--;
            entryValid = false;
        }

        @Override
        public K getKey() {
            if (!entryValid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            return keyAt(index);
        }

        @Override
        public V getValue() {
            if (!entryValid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            return valueAt(index);
        }

        @Override
        public V setValue(V object) {
            if (!entryValid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            return setValueAt(index, object);
        }

        @Override
        public boolean equals(Object object) {
            if (!entryValid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            if (!(object instanceof Entry)) {
                return false;
            }
            Entry<?, ?> entry = (Entry<?, ?>) object;
            // Compares the other entry's key and value with the current pair, so it can equal
            // entries from other Map implementations.
            return ObjectUtils.equal(entry.getKey(), keyAt(index)) &&
                    ObjectUtils.equal(entry.getValue(), valueAt(index));
        }

        @Override
        public int hashCode() {
            if (!entryValid) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            final K key = keyAt(index);
            final V value = valueAt(index);
            // Key hash XOR value hash, with null counted as 0, as Map.Entry requires.
            return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }

        @Override
        public String toString() {
            // Throws IllegalStateException, as getKey does, when no entry is current.
            return getKey() + "=" + getValue();
        }
    }

    /**
     * Equal when the sizes match and one set contains all of the other. A containsAll that throws
     * NullPointerException or ClassCastException, for example from a set that rejects null or
     * foreign types, counts as unequal instead of propagating.
     */
    public static <T> boolean setsEqual(Set<T> set, Object object) {
        if (set == object) {
            return true;
        }
        if (object instanceof Set) {
            Set<?> other = (Set<?>) object;
            try {
                return set.size() == other.size() && set.containsAll(other);
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e) {
                return false;
            }
        }
        return false;
    }
}
