package app.ui.compat;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;

public final class AsyncInflater {

    public static final String TAG = "AsyncLayoutInflater";

    public static final int MSG_INFLATE = 1;

    private static final int MSG_CLEAR = 2;

    public LayoutInflater inflater;
    public ViewGroup parent;
    public final Handler uiHandler;
    public final Handler workerHandler;

    /**
     * Runs on the UI thread and walks a linked batch of requests built by the worker, calling back
     * once per request.
     */
    public final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            InflateRequest request = (InflateRequest) msg.obj;
            while (request != null) {
                // A null view with a non-zero resid means background inflation threw, so it is
                // retried here on the UI thread.
                if (request.view == null && request.resid != 0) {
                    request.view = request.inflater.inflate(
                            request.resid, request.parent, false);
                }
                request.callback.onInflateFinished(
                        request.view, request.resid, request.parent);
                // Recycling clears the payload fields but not next, so reading next afterwards
                // still reaches the rest of the batch.
                recycleRequest(request);
                request = request.next;
            }
            return true;
        }
    };

    /**
     * Starts the background thread used for inflation.
     */
    public AsyncInflater() {
        // Created on the constructing thread's looper, so the instance must be built on the UI
        // thread for callbacks to land there.
        this.uiHandler = new Handler(callback);

        HandlerThread workerThread = new HandlerThread("AsyncLayoutInflater");
        workerThread.start();
        // head, tail and frameCount are touched only on the worker thread, so the batch list needs
        // no locking.
        this.workerHandler = new Handler(workerThread.getLooper()) {
            public InflateRequest head;
            public InflateRequest tail;
            public int frameCount;

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_INFLATE) {
                    if (msg.obj instanceof InflateRequest) {
                        InflateRequest request = (InflateRequest) msg.obj;
                        try {
                            request.view = request.inflater.inflate(request.resid, request.parent, false);
                        } catch (RuntimeException ex) {
                            Log.w(TAG, "Failed to inflate resource in the background! Retrying on the UI thread", ex);
                        }
                        if (head == null) {
                            head = request;
                        } else {
                            tail.next = request;
                        }
                        tail = request;
                        // Hand the batch to the UI thread once the worker is idle or the batch is full
                        if (frameCount >= MAX_FRAMES_PER_BATCH || workerHandler.getLooper().getQueue().isIdle()) {
                            Message m = Message.obtain(uiHandler, 0, head);
                            // Front of the queue so finished views reach callers before other
                            // pending UI work.
                            uiHandler.sendMessageAtFrontOfQueue(m);
                            // The batch now belongs to the UI handler; a fresh list starts with
                            // the next request.
                            head = tail = null;
                            frameCount = 0;
                        } else {
                            frameCount += 1;
                        }
                    }
                } else if (msg.what == MSG_CLEAR) {
                    head = tail = null;
                    frameCount = 0;
                }
            }
        };
    }

    public static final int MAX_FRAMES_PER_BATCH = 10;

    public final void recycleRequest(InflateRequest request) {
        request.callback = null;
        request.inflater = null;
        request.parent = null;
        request.resid = 0;
        request.view = null;
    }

    public static class InflateRequest {
        public InflateRequest next;
        public View view;
        public int resid;
        public ViewGroup parent;
        public LayoutInflater inflater;
        public AsyncInflater.OnInflateFinishedListener callback;
    }

    /**
     * Callback interface for async inflation.
     */
    public interface OnInflateFinishedListener {
        /**
         * Called on the UI thread when the inflation of the layout resource
         * has completed.
         *
         * @param view     The newly inflated view, or null if no layout was given.
         * @param resid    The resource ID of the layout that was inflated.
         * @param parent   The parent that was passed to {@code inflate}.
         */
        void onInflateFinished(@Nullable View view, @LayoutRes int resid, @Nullable ViewGroup parent);
    }

    /**
     * Inflate a layout resource on a background thread and return the
     * inflated View in a callback on the UI thread. If background inflation
     * fails, the layout is inflated again on the UI thread.
     * <p>
     * This method must be invoked from the UI thread.
     *
     * @param resid    The resource ID to inflate (ie, R.layout.my_view)
     * @param parent   Parent the inflated view belongs to; if null, nothing is inflated
     * @param callback Callback to invoke when inflation finishes
     */
    @UiThread
    public void inflate(@LayoutRes int resid, @Nullable ViewGroup parent,
                        @NonNull OnInflateFinishedListener callback) {
        // A null parent means no request is queued and the callback is never invoked.
        if (null == parent) return;

        Message message = Message.obtain();
        InflateRequest request = new InflateRequest();
        // The inflater is rebuilt whenever the parent changes, so each request uses the context of
        // its own parent.
        if (inflater == null) {
            inflater = request.inflater = new BasicInflater(parent.getContext());
        } else if (this.parent != parent) {
            this.parent = parent;
            inflater = request.inflater = new BasicInflater(parent.getContext());
        } else {
            request.inflater = inflater;
        }
        request.resid = resid;
        request.parent = parent;
        request.callback = callback;

        message.what = MSG_INFLATE;
        message.obj = request;
        workerHandler.sendMessage(message);
    }

    public static class BasicInflater extends LayoutInflater {
        public static final String[] PREFIXES = {
                "android.widget.",
                "android.webkit.",
                "android.app."
        };

        public BasicInflater(Context context) {
            super(context);
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new BasicInflater(newContext);
        }

        @Override
        public View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            // Each prefix is tried in turn for bare tag names; a miss is logged and the next
            // prefix is tried.
            for (String prefix : PREFIXES) {
                try {
                    View view = createView(name, prefix, attrs);
                    if (view != null) {
                        return view;
                    }
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "onCreateView : " + e);
                }
            }

            // Falls back to the default lookup when no prefix yields a view.
            return super.onCreateView(name, attrs);
        }
    }

    /**
     * Drops pending batches on both threads; a request already being inflated on the worker may
     * still be delivered.
     */
    public void cancel() {
        inflater = null;
        parent = null;
        uiHandler.removeCallbacksAndMessages(null);
        workerHandler.removeCallbacksAndMessages(null);
        workerHandler.sendEmptyMessage(MSG_CLEAR);
    }
}
