// Stand-in for request.SyncResultCallback, the smart-home SDK's callback for a blocking request
// (outside code): it keeps the result or error and wakes the thread waiting on getLock().
package request;

public class SyncResultCallback<R> implements RequestCallback<R, ResultError> {
    public final Object lock = new Object();
    public boolean success;
    public R result;
    public ResultError error;

    public void begin() {
        success = false;
        result = null;
        error = null;
    }

    public Object getLock() {
        return lock;
    }

    public boolean isSuccess() {
        return success;
    }

    public R getResult() {
        return result;
    }

    public ResultError getError() {
        return error;
    }

    @Override
    public void onResponse(R result) {
        synchronized (lock) {
            this.result = result;
            this.success = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onFailure(ResultError error) {
        synchronized (lock) {
            this.error = error;
            this.success = false;
            lock.notifyAll();
        }
    }

    @Override
    public void onError(ResultError error) {
        onFailure(error);
    }
}
