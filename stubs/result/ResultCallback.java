// Stand-in for result.ResultCallback of the smart-home SDK (outside code): a call's value or error.
package result;

public interface ResultCallback<T, E> {
    void onSuccess(T result);

    void onFailure(E error);
}
