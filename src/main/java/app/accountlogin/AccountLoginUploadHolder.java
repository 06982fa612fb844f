/*
 * Forwards upload start and stop signals to one replaceable listener, which begins as a shared
 * do-nothing instance; startUpload and stopUpload call whichever listener is current, and
 * resetDelegate restores the no-op.
 */
package app.accountlogin;

/**
 * 持有上传状态回调，默认为空实现
 */
public final class AccountLoginUploadHolder {

    public interface UploadStateListener {
        void onStart();

        void onStop();
    }

    public static final UploadStateListener NOOP_DELEGATE = new NoOpDelegate();
    /**
     * Volatile so a listener set on one thread is seen by later start or stop calls on any other
     * thread.
     */
    public static volatile UploadStateListener delegate = NOOP_DELEGATE;

    public static void setDelegate(UploadStateListener delegate) {
        AccountLoginUploadHolder.delegate = delegate;
    }

    public static void resetDelegate() {
        delegate = NOOP_DELEGATE;
    }

    public static void startUpload() {
        AccountLoginUploadHolder.delegate.onStart();
    }

    public static void stopUpload() {
        AccountLoginUploadHolder.delegate.onStop();
    }

    public static class NoOpDelegate implements AccountLoginUploadHolder.UploadStateListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }
    }
}
