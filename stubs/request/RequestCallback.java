// Stand-in for request.RequestCallback, the smart-home SDK's request callback (outside code): the
// parsed result, a failure of the parsed answer, or an error of the call.
package request;

public interface RequestCallback<R, E> {
    void onResponse(R result);

    void onFailure(E error);

    /** An error of the call; unless overridden it is reported like a failure. */
    default void onError(E error) {
        onFailure(error);
    }
}
