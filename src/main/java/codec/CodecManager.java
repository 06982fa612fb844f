/*
 * Routes audio work to a Speex or Opus back end chosen by codecType and reports progress to a
 * TransportListener as CodecMessage objects. File encode and decode run as tasks on a shared
 * single-thread executor, each calling encodeFile or decodeFile. Streaming uses two threads:
 * AddAudioStreamThread drains queued frames into writeAudio, while DecodeStreamThread brackets a
 * controlCodec(1) call with start and finish messages. switchStream starts or stops these threads,
 * and release shuts down the executor, stops both threads and drops the listener.
 */
package codec;

import android.text.TextUtils;

import app.telvavio.TransportListener;

import com.xiaomi.aivsbluetoothsdk.utils.XLog;
import com.xiaomi.aivsbluetoothsdk.voice.OpusManager;
import com.xiaomi.aivsbluetoothsdk.voice.SpeexManager;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class CodecManager {

    public String TAG = "CodecManager";

    /**
     * Static and assigned only here, so it is shared by every instance; once any instance calls
     * release, the async file methods of all instances take their error branch for the life of the
     * process.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    public AddAudioStreamThread encodeThread;
    public DecodeStreamThread decodeThread;
    public OpusManager opusManager;
    public SpeexManager speexManager;
    public TransportListener listener;
    // 0 = Speex, 1 = Opus
    public int codecType =0 ;

    public CodecManager() {
        this.opusManager = new OpusManager(this);
        this.speexManager = new SpeexManager(this);
    }

    /**
     * The task is a Thread object but is submitted as a Runnable, so its run executes on the
     * executor's single thread, one file job after another, and Thread.start is never called.
     */
    public void encodeFileAsync(String inputPath, String outputPath) {
        if (executor == null || executor.isShutdown()) {
            if (listener != null) {
                CodecMessage message = new CodecMessage(-1, 1, 60931, "speex lib init failed.");
                listener.onError(message);
            }
            return;
        }
        executor.submit(new EncodeFileThread(inputPath, outputPath));
    }

    public void decodeFileAsync(String inputPath, String outputPath) {
        if (executor == null || executor.isShutdown()) {
            if (listener != null) {
                CodecMessage message = new CodecMessage(-1, 1, 60931, "speex lib init failed.");
                listener.onError(message);
            }
            return;
        }
        executor.submit(new DecodeFileThread(inputPath, outputPath));
    }

    /**
     * Returns the back end's result code; if codecType is neither 0 nor 1 it logs and returns the
     * initial 60929 unchanged, as decodeFile does below.
     */
    public final int encodeFile(String inputPath, String outputPath) {
        int i =60929;
        switch (codecType) {
            case 0:
                i = speexManager.compareName(inputPath, outputPath);
                break;
            case 1:
                i = opusManager.compareName(inputPath, outputPath);
                break;
            default:
                XLog.e(TAG,"Invalid mCodecType:"+ codecType);
                break;
        }
        return i;
    }

    public final int decodeFile(String inputPath, String outputPath) {
        int i =60929;
        switch (codecType) {
            case 0:
                i = speexManager.compareAddress( inputPath, outputPath);
                break;
            case 1:
                i = opusManager.compareAddress(inputPath, outputPath);
                break;
            default:
                XLog.e(TAG,"Invalid mCodecType:"+ codecType);
                break;
        }
        return i;
    }

    /**
     * Called on AddAudioStreamThread for each dequeued frame; an exception thrown from here ends
     * that thread's loop.
     */
    public final void writeAudio(byte[] frame) {
        switch (codecType) {
            case 0:
                speexManager.onPacket(frame);
                break;
            case 1:
                opusManager.onPacket(frame);
                break;
            default:
                XLog.e(TAG,"Invalid mCodecType:"+ codecType);
                break;
        }
    }

    /**
     * Until switchStream(1) has created the encoder thread, the frame is dropped and 60931 is
     * reported through onOpened.
     */
    public void feedAudio(byte[] frame) {
        if (encodeThread != null) {
            encodeThread.enqueue(frame);
        } else if (listener != null) {
            CodecMessage message = new CodecMessage(-1, 1, 60931, "speex lib init failed.");
            listener.onOpened(message);
        }
    }

    /**
     * DecodeStreamThread.run sends command 1 and stopStream sends command 0; run sends its finish
     * message only after this call returns.
     */
    public final void controlCodec(int command) {
        switch (codecType) {
            case 0:
                speexManager.onStatus(command);
                break;
            case 1:
                opusManager.onStatus(command);
                break;
            default:
                XLog.e(TAG,"Invalid mCodecType:"+ codecType);
                break;
        }
    }

    public void notifyData(int errorCode, byte[] message) {
        if (listener != null) {
            listener.onDataReceived(errorCode, message);
        }
    }

    public void setListener(TransportListener listener) {
        this.listener = listener;
    }

    /**
     * A value of 1 starts an encoder thread only when none is running, then a decode thread if
     * none exists; any other value stops only the decode thread and leaves the encoder running.
     * The result is always true.
     */
    public boolean switchStream(int streamType) {
        if (streamType == 1) {
            if (encodeThread == null || !encodeThread.running) {
                encodeThread = new AddAudioStreamThread();
                encodeThread.start();
            }
            startDecodeThread();
        } else {
            stopDecodeThread();
        }
        return true;
    }

    /**
     * shutdownNow interrupts a file task in progress; the listener is cleared last, and threads
     * still finishing check it for null before reporting.
     */
    public void release() {
        if (executor != null) {
            executor.shutdownNow();
        }
        if (encodeThread != null) {
            encodeThread.stopThread();
            encodeThread = null;
        }
        stopDecodeThread();
        listener = null;
    }

    /**
     * run clears decodeThread when it ends, so a later call can start a fresh thread.
     */
    public final void startDecodeThread() {
        if (decodeThread == null) {
            decodeThread = new DecodeStreamThread();
            decodeThread.start();
        }
    }

    /**
     * Returns without waiting for the thread to end; because the field is cleared here, the
     * thread's own run later sees it is no longer registered and leaves the field alone.
     */
    public final void stopDecodeThread() {
        if (decodeThread != null) {
            decodeThread.stopStream();
            decodeThread = null;
        }
    }

    public class EncodeFileThread extends Thread {
        public String inPath;
        public String outPath;

        public EncodeFileThread(String inPath, String outPath) {
            this.inPath = inPath;
            this.outPath = outPath;
        }

        @Override
        public void run() {
            super.run();
            // Null or empty paths are reported with 60929 before any start message is sent.
            if (TextUtils.isEmpty(inPath) || TextUtils.isEmpty(outPath)) {
                if (listener != null) {
                    CodecMessage message = new CodecMessage(-1, 1, 60929, "input file or output file not exit");
                    listener.onClosed(message);
                }
                return;
            }
            // Messages follow one pattern: -1 with a code for failures, 1 at start, and 2 at the
            // end with the back-end result second and the output path as text. This task reports
            // all of them through onClosed; the decode task uses onError.
            if (listener != null) {
                CodecMessage message = new CodecMessage(1, 0, 0, "encode file start");
                listener.onClosed(message);
            }
            File file = new File(inPath);
            // A missing input file is reported with 60930 instead of calling the back end.
            if (file.exists()) {
                int result = encodeFile(inPath, outPath);
                if (listener != null) {
                    CodecMessage message = new CodecMessage(2, result, 0, outPath);
                    listener.onClosed(message);
                }
            } else if (listener != null) {
                CodecMessage message = new CodecMessage(-1, 1, 60930, "encode file not exit");
                listener.onClosed(message);
            }
        }
    }

    public class DecodeFileThread extends Thread {
        public String inPath;
        public String outPath;

        public DecodeFileThread(String inPath, String outPath) {
            this.inPath = inPath;
            this.outPath = outPath;
        }

        @Override
        public void run() {
            super.run();
            if (TextUtils.isEmpty(inPath) || TextUtils.isEmpty(outPath)) {
                if (listener != null) {
                    CodecMessage message = new CodecMessage(-1, 1, 60929, "input or output file not exit");
                    listener.onError(message);
                }
                return;
            }
            if (listener != null) {
                CodecMessage message = new CodecMessage(1, 0, 0, "decode file start");
                listener.onError(message);
            }
            File file = new File(inPath);
            if (file.exists()) {
                int result = decodeFile(inPath, outPath);
                if (listener != null) {
                    CodecMessage message = new CodecMessage(2, result, 0, outPath);
                    listener.onError(message);
                }
            } else if (listener != null) {
                CodecMessage message = new CodecMessage(-1, 1, 60930, "file not exit");
                listener.onError(message);
            }
        }
    }

    public class DecodeStreamThread extends Thread {
        public DecodeStreamThread() {
            super("DecodeStreamThread");
        }

        @Override
        public synchronized void start() {
            super.start();
        }

        /**
         * Synchronized on the thread object like start, so a stop request cannot interleave with
         * starting.
         */
        public synchronized void stopStream() {
            controlCodec(0);
        }

        @Override
        public void run() {
            super.run();
            if (listener != null) {
                CodecMessage message = new CodecMessage(1, 0, 0, "start stream decode");
                listener.onOpened(message);
            }
            controlCodec(1);
            if (listener != null) {
                CodecMessage message = new CodecMessage(2, 0, 0, "finish stream decode");
                listener.onOpened(message);
            }
            // Clears the field only if it still points here, so a thread started after this one
            // was stopped stays registered.
            if (decodeThread == this) {
                decodeThread = null;
            }
        }
    }

    public class AddAudioStreamThread extends Thread {
        /**
         * Both flags are volatile because they are written and read on different threads; running
         * ends the loop and waiting tells enqueue whether a notify is needed.
         */
        public volatile boolean running = false;
        public volatile boolean waiting = false;
        public final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();

        public AddAudioStreamThread() {
            super("AddAudioStreamThread");
        }

        /**
         * The queue is unbounded, so put does not block for space; if it is interrupted the frame
         * is lost.
         */
        public void enqueue(byte[] frame) {
            try {
                queue.put(frame);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // wake the consumer only when it is blocked on an empty queue
            if (waiting) {
                // The consumer holds this monitor for its whole loop and releases it only inside
                // wait, so this block can stall while writeAudio runs; put above needs no monitor.
                synchronized (queue) {
                    queue.notify();
                }
            }
        }

        /**
         * Clearing running and then notifying under the queue monitor wakes a consumer blocked in
         * wait so the while condition ends the loop.
         */
        public synchronized void stopThread() {
            running = false;
            synchronized (queue) {
                queue.notify();
            }
        }

        @Override
        public synchronized void start() {
            running = true;
            super.start();
        }

        @Override
        public void run() {
            // The loop runs entirely under the queue monitor; notify from enqueue or stopThread
            // can reach it only while it is inside wait.
            synchronized (queue) {
                while (running) {
                    if (queue.isEmpty()) {
                        try {
                            // Set before wait() so that enqueue knows a notify is needed; enqueue
                            // checks it without holding the monitor, so the queue is checked again
                            // after the flag is set and a frame queued meanwhile is not missed.
                            waiting = true;
                            if (queue.isEmpty()) {
                                queue.wait();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt is only logged; the loop goes on and rechecks running.
                            e.printStackTrace();
                        }
                    } else {
                        waiting = false;
                        byte[] frame = queue.poll();
                        // Guards against poll returning null even though the queue was just seen
                        // as non-empty.
                        if (frame == null) {
                            continue;
                        }
                        try {
                            writeAudio(frame);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failing frame stops the thread rather than skipping the frame, so
                            // later frames are not written.
                            running = false;
                            break;
                        }
                    }
                }
            }
            // Frames left after stopping are discarded, and the cleared field makes feedAudio
            // report an error until switchStream(1) starts a new thread.
            queue.clear();
            encodeThread = null;
        }
    }

    /**
     * Takes effect on the next dispatch; any value other than 0 or 1 makes each dispatch method
     * log and do nothing.
     */
    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }
}
