/*
 * Runs a tick callback on an Android Handler, either once or every `interval` milliseconds, with
 * an optional finish callback after `delay`. start() builds a new Handler on the calling thread's
 * Looper, posts the first tick immediately, and posts a finish message when delay > 0 and onFinish
 * is set. Each message first checks that the timer is running and that it arrived on the current
 * handler, so messages left on a stopped or replaced handler are ignored. The listener, interval
 * and finish callback must be set before start(), and the listener is called without a null check.
 */
package app.util5;

import android.os.Handler;
import android.os.Message;

public class HandlerTimer {


    public boolean running = false;
    public TickListener listener;
    public boolean repeating;
    public long interval;
    public Handler handler;

    public Runnable onFinish;
    public long delay;

    public static final int MSG_TICK = 10;
    public static final int MSG_FINISH = 11;

    public HandlerTimer(boolean repeating) {
        this.repeating = repeating;
    }

    public void setInterval(long millis) {
        this.interval = millis;
    }

    /**
     * Returns false for an old handler once stop() or a later start() replaces it.
     */
    public boolean isRunningOn(Handler handler) {
        return running && this.handler == handler;
    }

    /**
     * Needs a prior start(), because handler is null before start() and after stop().
     */
    public void scheduleTick() {
        handler.sendEmptyMessageDelayed(MSG_TICK, interval);
    }

    public void setListenerAndInterval(TickListener listener, long interval) {
        this.listener = listener;
        this.interval = interval;
    }

    public void setFinishCallback(Runnable onFinish, long delay) {
        this.onFinish = onFinish;
        this.delay = delay;
    }

    public void start() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_TICK:
                        if (running && handler == this) {
                            listener.onTick(this);
                            // A non-repeating timer, or an interval of zero or less, ticks only
                            // once.
                            if (repeating && interval > 0) {
                                sendEmptyMessageDelayed(MSG_TICK, interval);
                            }
                        }
                        break;
                    case MSG_FINISH:
                        if (running && handler == this) {
                            // State is cleared before onFinish runs, so onFinish can call start()
                            // again and get a fresh handler.
                            handler.removeMessages(MSG_TICK);
                            running = false;
                            handler = null;
                            if (onFinish != null) {
                                onFinish.run();
                            }
                        }
                        break;
                }
            }
        };
        running = true;
        handler.sendEmptyMessage(MSG_TICK);
        if (delay > 0 && onFinish != null) {
            handler.sendEmptyMessageDelayed(MSG_FINISH, delay);
        }
    }

    /**
     * Removes both message kinds from the current handler. Calling it when the timer was never
     * started only clears running.
     */
    public void stop() {
        running = false;
        if (handler != null) {
            handler.removeMessages(MSG_TICK);
            handler.removeMessages(MSG_FINISH);
            handler = null;
        }
    }

    public interface TickListener {
        void onTick(Handler handler);
    }


}
