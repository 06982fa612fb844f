// Stand-in for listener.Listeners of the smart-home SDK (outside code): the plain result callback,
// a code (0 for success) and data.
package listener;

public final class Listeners {
    private Listeners() {
    }

    public interface Callback<T> {
        void onResult(int code, T data);
    }
}
