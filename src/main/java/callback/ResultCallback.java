/*
 * Start, success and cancel notifications. EmptyCallback stubs onStart and onCancel, so subclasses
 * implement only onSuccess.
 */
package callback;

public interface ResultCallback {
    void onStart();

    void onSuccess();

    void onCancel();

    abstract class EmptyCallback implements ResultCallback {
        @Override
        public void onStart() {
        }

        @Override
        public void onCancel() {
        }
    }
}
