// Small working replacement for algo.AlgoLog of the outside proximity algorithm library (the tree
// lacks it): the algorithm's input log. write() queues one row (callers may also add a batch to
// pending while holding lock); a writer thread appends rows to the file at logPath as
// comma-separated lines. AlgoEngine.destroy stops the thread and closes the file.
package algo;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class AlgoLog {
    public final String logPath;
    public Writer writer;
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final Thread writerThread;
    public final LinkedBlockingQueue<String[]> pending = new LinkedBlockingQueue<>();
    public final ReentrantLock lock = new ReentrantLock();

    public AlgoLog(File file) {
        this.logPath = file.getAbsolutePath();
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            writer = new BufferedWriter(new FileWriter(file, true));
        } catch (IOException e) {
            Log.w("AlgoLog", "Couldn't open log file: " + e);
            writer = null;
        }
        writerThread = new Thread(this::drain, "AlgoLog");
        if (writer != null) {
            running.set(true);
            writerThread.start();
        }
    }

    /** Queues one row; dropped when the log is not running. */
    public void write(String[] row) {
        if (running.get()) {
            lock.lock();
            try {
                pending.offer(row);
            } finally {
                lock.unlock();
            }
        }
    }

    private void drain() {
        while (running.get()) {
            try {
                String[] row = pending.take();
                synchronized (this) {
                    writer.write(String.join(",", row));
                    writer.write('\n');
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                Log.w("AlgoLog", "Couldn't write log row: " + e);
            }
        }
    }
}
