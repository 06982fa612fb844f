/*
 * A generic holder whose public value field any caller can read or replace.
 */
package app.util5;

public class ValueHolder<T> {
    public ValueHolder(T value) {
        this.value = value;
    }
    public T value;
}
