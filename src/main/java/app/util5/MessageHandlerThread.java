/*
 * A HandlerThread that builds its own Handler as soon as it is started and keeps one delayed
 * message queued on its looper. start launches the thread first and then builds the handler;
 * getLooper waits until the new thread has prepared its looper, so the handler never gets a null
 * looper. run refuses to start when the thread already has a looper and wraps any exception in a
 * RuntimeException named after the thread.
 */
package app.util5;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 消息处理线程
 */
public class MessageHandlerThread extends HandlerThread {
    public MessageHandlerThread(String name) {
        super(name);
    }

    public MessageHandlerThread(String name, int priority) {
        super(name, priority);
    }

    public static final int MSG_TIMEOUT = 1;
    /**
     * Two hours: 2 × 60 × 60 × 1000 = 7,200,000 ms, well inside int range.
     */
    public static final int TIMEOUT_MS = 2 * 60 * 60 * 1000;
    public Handler handler;
    public static Handler getHandler(MessageHandlerThread h) {
        return h.handler;
    }

    // Re-posts the same message every two hours, so the looper always has one pending.
    public void initHandler() {
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                getHandler(MessageHandlerThread.this).sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
            }
        };
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
    }

    @Override
    public void run() {
        try {
            if (Looper.myLooper() != null) {
                Log.d("MessageHandlerThread", "looper is not when run start");
                return;
            }
            super.run();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(getName(), e);
        }
    }

    @Override
    public synchronized void start() {
        super.start();
        initHandler();
    }
}
