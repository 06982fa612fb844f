/*
 * Maps a key of a parent object to a value.
 */
package app.json;

public interface KeyedValueMapper<T,E> {
	T mapValue(E parent, String key);
}
