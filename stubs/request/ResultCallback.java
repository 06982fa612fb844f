// Stand-in for request.ResultCallback of the smart-home SDK (outside code): the result of a request,
// or its error.
package request;

public interface ResultCallback<R, E> {
    void onResult(R result);

    void onFailure(E error);
}
