/*
 * Routes voice audio from a Bluetooth device into either a save-then-decode path or a
 * streaming-decode path, chosen once in the constructor from the config flag
 * rcsp.debug_voice_file. parseVoiceCmd drives a session: op code 208 sets the input way, codec
 * type and current device and starts capture, while 209 and 210 end it. Between them,
 * onVoiceDataReceive sends each chunk to the save thread's queue or to the codec. Codec control
 * runs through a Handler on the main looper, which the codec listener and the save thread post to,
 * so decode starts and error reports happen in message order on that thread. Decoded stream bytes,
 * or the decoded file's path as bytes, reach the engine's connect manager through
 * notifyDeviceVoiceData, and errors become BaseError objects that the internal callback only logs.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.aivsbluetoothsdk.db.BluetoothDeviceExt;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseError;
import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BasePacket;
import com.xiaomi.aivsbluetoothsdk.utils.CommonUtil;
import com.xiaomi.aivsbluetoothsdk.utils.FileUtil;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import app.bluetooth.dispatch.BluetoothEngine2;

import app.telvavio.DeviceCallback;
import app.telvavio.TransportListener;

import bluetooth.device.BluetoothDeviceInfo;

import codec.CodecManager;
import codec.CodecMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * <pre>
 *     @desc : 语音指令控制处理
 * </pre>
 */
public class VoiceManager {
    private static final String DIR_AUDIO = "audio";
    private static final String PCM_DATA = "origin_audio.pcm";
    private static final String ENCODE_DATA = "encode_audio.data";
    private static final String KEY_IN_FILE = "in_file";
    private static final String KEY_OUT_FILE = "out_file";
    private static final int MSG_DECODE_FILE = 0x1A08;   //文件解码
    private static final int MSG_START_ASR = 0x1A09;    //文件语音识别
    private static final int MSG_HANDLER_ERROR = 0x1A0A; //VoiceManager Handler Error
    private static final int MSG_DECODE_STREAM = 0x1A0B;  //流式解码
    /**
     * Not static, so the inner SaveFileThread and the anonymous listeners all log under this
     * instance's tag.
     */
    private String TAG = VoiceManager.class.getSimpleName();
    /**
     * Static, so a second VoiceManager replaces the codec used by the first; finalize releases
     * only the codec its own instance created.
     */
    private static volatile CodecManager mCodecManager;
    /**
     * The codec this instance created; finalize compares it with the shared static to decide
     * whether to clear that static.
     */
    private CodecManager mOwnCodec;
    private BluetoothEngine2 mEngineImpl;
    private InputWay mInputWay;
    /**
     * Set to 1 while the codec is decoding a stream or a file. The handler sets it to 0 on stream
     * stop, and the codec listener sets it to other status values. Audio is fed to the codec only
     * while it is 1.
     */
    private volatile int streamState = 0;
    /**
     * Device of the last accepted start-speech packet; every callback below reports against it, so
     * it may be null before the first session.
     */
    private BluetoothDeviceExt mCurrentRecviceVoiceDevice;
    /**
     * Encoded audio gathered by the save thread is written here, then decoded into outFilePath.
     */
    private String outEncodePath;
    private String outFilePath;
    /**
     * Bound to the main looper, so every codec call made here, including the 80 ms sleep on stream
     * stop, runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                XLog.d(TAG, " handleMessage is " + msg.what);
                switch (msg.what) {
                    case MSG_DECODE_STREAM:
                        // A finalized instance may have cleared the shared codec, so stream
                        // messages are dropped when it is null.
                        if (mCodecManager == null) {
                            XLog.e(TAG, "CodecManager not init.");
                            return false;
                        }
                        int op = msg.arg1;
                        XLog.d(TAG, "handle decode stream msg.op:" + op);
                        // arg1 is 1 for startDecodeStream and 0 for stopDecodeStream.
                        if (op == 1) {
                            streamState = 1;
                            mCodecManager.switchStream(1);
                        } else {
                            streamState = 0;
                            mCodecManager.switchStream(0);
                            // Blocks the main thread for 80 ms after switching the stream off,
                            // before the next queued message, typically a restart, is handled.
                            SystemClock.sleep(80);
                        }
                        break;
                    case MSG_DECODE_FILE:
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            String outFile = bundle.getString(KEY_OUT_FILE);
                            String inFile = bundle.getString(KEY_IN_FILE);
                            // A file decode is not started while a stream or another file decode
                            // holds streamState at 1. Setting it to 1 below blocks overlapping
                            // file decodes until the codec reports a new status.
                            if (mCodecManager != null && streamState != 1) {
                                if (!TextUtils.isEmpty(inFile) && !TextUtils.isEmpty(outFile)) {
                                    XLog.i(TAG, " decodeFile start --> ");
                                    streamState = 1;
                                    mCodecManager.decodeFileAsync(inFile, outFile);
                                }
                            }
                        }
                        break;
                    case MSG_START_ASR:
                        // The path comes from the codec's completion message; it is forwarded only
                        // if the file exists, otherwise nothing is reported.
                        String path = (String) msg.obj;
                        if (FileUtil.checkFileExist(path)) {
                            if (mICodecEventListener != null)
                                mICodecEventListener.onVersionRead(mCurrentRecviceVoiceDevice, path);
                        }
                        break;
                    case MSG_HANDLER_ERROR:
                        // arg1 carries the error code and obj an optional detail string; both are
                        // wrapped with the fixed first argument 5.
                        int errorCode = msg.arg1;
                        String detail = (String) msg.obj;
                        if (mICodecEventListener != null) {
                            mICodecEventListener.onError(
                                    mCurrentRecviceVoiceDevice,
                                    new BaseError(5, errorCode, detail)
                            );
                        }
                        break;
                }
            }
            return false;
        }
    });
    /**
     * 文件保存线程
     */
    private SaveFileThread mSaveFile;


    /**
     * Receives codec events, possibly off the main thread. It reports status to
     * mICodecEventListener and posts ASR or error messages back to the handler.
     */
    private TransportListener codecSDKEventListener = new TransportListener() {

        @Override
        public void onClosed(CodecMessage msg) {
            XLog.w(TAG, "onEncodeFileStateChange: " + msg);
            if (mICodecEventListener != null)
                mICodecEventListener.onStateChanged(mCurrentRecviceVoiceDevice, msg.getStatus());
        }

        @Override
        public void onOpened(CodecMessage msg) {
            if (msg != null) {
                int status = msg.getStatus();
                if (mICodecEventListener != null)
                    mICodecEventListener.onStateChanged(mCurrentRecviceVoiceDevice, status);
                // Any status other than 1 is copied into streamState, which stops
                // addDecodeStreamData from feeding audio. Result 1 then means the stream failed
                // and is reported as an error.
                if (status != 1) {
                    streamState = status;
                    if (msg.getResult() == 1) {
                        if (handler != null) {
                            XLog.e(TAG, "decode stream failed");
                            handler.sendMessage(handler.obtainMessage(
                                    MSG_HANDLER_ERROR,
                                    msg.getErrorCode(), 0, msg.getData()));
                        }
                    }
                }
            }
        }

        @Override
        public void onDataReceived(int length, byte[] data) {
            // Empty output is dropped; non-empty decoded bytes go straight to the device callback,
            // which forwards them to the engine.
            if (length > 0)
                if (mICodecEventListener != null)
                    mICodecEventListener.onDataReceived(mCurrentRecviceVoiceDevice, data);
        }

        @Override
        public void onError(CodecMessage msg) {
            if (msg != null) {
                int status = msg.getStatus();
                if (mICodecEventListener != null)
                    mICodecEventListener.onStateChanged(mCurrentRecviceVoiceDevice, status);
                // Status 2 ends a file decode. Result 0 carries the output path and leads to
                // MSG_START_ASR; any other result is reported through MSG_HANDLER_ERROR.
                if (2 == status) {
                    streamState = 2;
                    if (msg.getResult() == 0) {
                        String path = msg.getData();
                        XLog.e(TAG, "path : " + path);
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(MSG_START_ASR, path));
                        }
                    } else {
                        XLog.e(TAG, "onDecodeFileStateChange : 解码失败.");
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(
                                    MSG_HANDLER_ERROR,
                                    msg.getErrorCode(), 0, msg.getData()));
                        }
                    }
                }
            }
        }
    };

    /**
     * Internal sink for decode results: data and file paths are pushed to the engine's connect
     * manager, while errors and state changes are only logged.
     */
    private DeviceCallback mICodecEventListener = new DeviceCallback() {
        @Override
        public void onError(BluetoothDeviceExt device, BaseError error) {
            if (device != null) {
                XLog.i(TAG, "Device:" + device.getName() + " onDecodeError:" + error);
            } else {
                XLog.w(TAG, "Device: null onDecodeError:" + error);
            }
        }

        @Override
        public void onVersionRead(BluetoothDeviceExt device, String path) {
            if (device != null) {
                XLog.i(TAG, "Device:" + device.getName() + " path:" + path);
                // The path string itself is sent, as bytes, where stream mode sends decoded audio.
                mEngineImpl.getConnectManager().notifyDeviceVoiceData(device, path.getBytes());
            } else {
                XLog.w(TAG, "Device: null  path:" + path);
            }
        }

        @Override
        public void onDataReceived(BluetoothDeviceExt device, byte[] stream) {
            if (device != null) {
                XLog.i(TAG, "Device:" + device.getName() + " onDecodeStreamOutput:" + stream.length);
                // stream.length is read before the null check on device, so a null stream fails in
                // either branch.
                mEngineImpl.getConnectManager().notifyDeviceVoiceData(device, stream);
            } else {
                XLog.w(TAG, "Device: null  onDecodeStreamOutput:" + stream.length);
            }
        }

        @Override
        public void onStateChanged(BluetoothDeviceExt device, int decodeStatus) {
            if (device != null) {
                XLog.i(TAG, "Device:" + device.getName() + " decodeStatus:" + decodeStatus);
            } else {
                XLog.w(TAG, "Device: null  decodeStatus:" + decodeStatus);
            }
        }
    };

    /**
     * Uses the current outEncodePath and outFilePath, so setOutFilePath affects later sessions
     * too.
     */
    private void startFileThread() {
        startFileThread(outEncodePath, outFilePath);
    }

    private void startFileThread(String sourcePath, String targetPath) {
        // Keeps a live thread that has not been asked to stop; otherwise replaces it. Callers that
        // must start fresh call cancelSaveFile first, which nulls mSaveFile.
        if (mSaveFile == null || !SaveFileThread.isRunning(mSaveFile) || SaveFileThread.isStopRequested(mSaveFile)) {
            mSaveFile = new SaveFileThread(sourcePath, targetPath);
            mSaveFile.start();
        }
    }

    public VoiceManager(BluetoothEngine2 engineImpl) {
        mInputWay = new InputWay();
        mEngineImpl = engineImpl;
        // True selects output way 0 (save to file, then decode); false selects 1 (stream decode).
        boolean isDecodeFile = engineImpl.getConfig().getBoolean("rcsp.debug_voice_file");
        if (isDecodeFile) {
            mInputWay.setOutputWay(0);
        } else {
            mInputWay.setOutputWay(1);
        }
        // Class lock, because mCodecManager is static and finalize of another instance may clear
        // it at the same time.
        synchronized (VoiceManager.class) {
            mOwnCodec = new CodecManager();
            mCodecManager = mOwnCodec;
        }
        mOwnCodec.setListener(codecSDKEventListener);
        // The package name is used as the application part of the audio directory path; both file
        // paths derive from it.
        String appPath = CommonUtil.getMainContext().getApplicationContext().getPackageName();
        String dirPath = FileUtil.splicingFilePath(appPath, DIR_AUDIO, null, null);
        outEncodePath = dirPath + "/" + ENCODE_DATA;
        outFilePath = dirPath + "/" + PCM_DATA;
    }

    private void addDecodeStreamData(byte[] data) {
        XLog.d(TAG, " addDecodeStreamData decoding status :" + streamState);
        // Chunks arriving before the handler has processed the start message, or after a stop, are
        // dropped rather than buffered.
        if (streamState == 1) {
            mCodecManager.feedAudio(data);
        }
    }

    private void cancelSaveFile() {
        // Only a running thread is asked to stop. Its queue is then cleared without writing, and
        // the field is nulled so startFileThread creates a new thread.
        if (mSaveFile != null && SaveFileThread.isRunning(mSaveFile)) {
            SaveFileThread.requestStop(mSaveFile);
            mSaveFile = null;
        }
    }

    /**
     * Defers the decode to the main-thread handler, since the save thread calls this from its own
     * thread.
     */
    private void decodeFile(String fromPath, String toPath) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_DECODE_FILE;
            Bundle bundle = new Bundle();
            bundle.putString(KEY_IN_FILE, fromPath);
            bundle.putString(KEY_OUT_FILE, toPath);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    private boolean isSaveFile() {
        return mSaveFile != null && SaveFileThread.isRunning(mSaveFile);
    }

    /**
     * Only input way 1 is handled. File mode lets the save thread flush and decode; stream mode
     * switches the codec stream off.
     */
    private void onEndInput(InputWay inputWay) {

        if (inputWay.getInputWay() == 1) {
            if (inputWay.getOutputWay() == 0) {//解码值文件
                stopSaveFile();
            } else if (inputWay.getOutputWay() == 1) {//流式解码值码流
                stopDecodeStream();
            }
        }

    }

    /**
     * File mode discards any unfinished save before starting a new one. Stream mode posts stop
     * then start, so the handler applies them in that order.
     */
    private void onStartInput(InputWay inputWay) {
        if (inputWay.getInputWay() == 1) {

            if (inputWay.getOutputWay() == 0) {//解码值文件
                cancelSaveFile();
                startFileThread();
            } else if (inputWay.getOutputWay() == 1) {//流式解码值码流
                stopDecodeStream();
                startDecodeStream();
            }
        }
    }

    /**
     * Chunks are dropped if no save thread exists or it has already left its running state.
     */
    private void saveFile(byte[] data) {
        if (mSaveFile != null) {
            if ((SaveFileThread.isRunning(mSaveFile))) {
                SaveFileThread.writeData(mSaveFile, data);
            }
        }
    }

    private void startDecodeStream() {
        if (handler != null) {
            boolean result = handler.sendMessage(handler.obtainMessage(MSG_DECODE_STREAM, 1, 0));
            XLog.i(TAG, "  sendMessage startDecodeStream ret:" + result);
        }
    }

    private void stopDecodeStream() {
        if (handler != null) {
            boolean result = handler.sendMessage(handler.obtainMessage(MSG_DECODE_STREAM, 0, 0));
            XLog.d(TAG, " sendMessage stopDecodeStream ret:" + result);
        }
    }

    /**
     * Unlike cancelSaveFile, this only clears the running flag, so the thread keeps its queue,
     * writes it to the encoded file and requests a decode.
     */
    private void stopSaveFile() {
        XLog.w(TAG, "-stopSaveFile-");
        if (mSaveFile != null) {
            SaveFileThread.stopRunning(mSaveFile);
            mSaveFile = null;
        }
    }

    /**
     * Stops saving, posts a stream stop, releases this instance's codec and empties the handler
     * queue.
     */
    @Override
    public void finalize() throws Throwable {
        stopSaveFile();
        stopDecodeStream();

        if (mOwnCodec != null) {
            synchronized (VoiceManager.class) {
                // Another instance may have installed its own codec since; only this instance's
                // codec is removed from the shared field.
                if (mCodecManager == mOwnCodec) {
                    mCodecManager = null;
                }
            }
            mOwnCodec.release();
            mOwnCodec = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.finalize();
    }

    public InputWay getInputWay() {
        return mInputWay;
    }

    public String getOutEncodePath() {
        return outEncodePath;
    }

    public String getOutFilePath() {
        return outFilePath;
    }


    /**
     * Each chunk goes to exactly one sink, chosen by the output way. Nothing is done unless a
     * start-speech packet has set input way 1.
     */
    public void onVoiceDataReceive(byte[] data) {
        XLog.d(TAG, "-onVoiceDataReceive- input way : " + mInputWay.getInputWay());
        if (mInputWay.getInputWay() == 1) {
            if (mInputWay.getOutputWay() == 0) {
                if (isSaveFile()) {
                    saveFile(data);
                }
            } else if (mInputWay.getOutputWay() == 1) {
                addDecodeStreamData(data);
            }
        }
    }

    /**
     * Handles voice control packets. Packets of type 1 and packets with a non-zero status are
     * ignored; other op codes fall through with no effect.
     */
    public void parseVoiceCmd(BluetoothDeviceInfo deviceInfo, BasePacket command) {
        if (command != null) {
            if (command.getType() == 1) {
                return;
            }
            int status = command.getStatus();
            if (status != 0) {
                return;
            }
            switch (command.getOpCode()) {
                case 208:
                    XLog.w(TAG, "start speech." + "CodecType:" + deviceInfo.getRetryCount());
                    mInputWay.setInputWay(1);
                    // The value from getRetryCount is passed as the codec type, and mCodecManager
                    // must be non-null here.
                    mCodecManager.setCodecType(deviceInfo.getRetryCount());
                    // Set before onStartInput so all callbacks of this session report this device.
                    mCurrentRecviceVoiceDevice = deviceInfo.getDeviceExt();
                    onStartInput(mInputWay);
                    break;
                case 209:
                    XLog.w(TAG, "end speech.");
                    onEndInput(mInputWay);
                    break;
                case 210:
                    // Cancel is handled as an end, so in file mode the captured audio is still
                    // saved and decoded.
                    XLog.w(TAG, "cancel speech. not support." + "replace with end input");
                    onEndInput(mInputWay);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置流文件保存路径，如果传新路径，自动删除之前的文件
     *
     * @param path
     */
    public void setOutFilePath(String path) {
        // Null, empty or unchanged paths are ignored. Otherwise the current save is ended so it
        // flushes to its old target, and a new save thread starts at once for the new target.
        if (!TextUtils.isEmpty(path) && !path.equals(outFilePath)) {
            this.outFilePath = path;
            stopSaveFile();
            startFileThread(outEncodePath, outFilePath);
        }
    }


    /**
     * Collects encoded chunks in memory while running is true, then writes them to sourcePath and
     * requests a decode into targetPath. Static helpers read and change the flags of a given
     * thread.
     */
    public class SaveFileThread extends Thread {

        public String sourcePath;
        public String targetPath;
        public volatile boolean stopRequested;
        public volatile boolean running;
        public LinkedBlockingQueue<byte[]> queue;
        /**
         * Sum of enqueued chunk lengths, updated on the caller's thread; zero at exit means
         * nothing to write.
         */
        public long bytesWritten = 0;

        public SaveFileThread(String sourcePath, String targetPath) {
            super("SaveFile");
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
        }

        public static boolean isRunning(SaveFileThread thread) {
            return thread.running;
        }

        public static boolean isStopRequested(SaveFileThread thread) {
            return thread.stopRequested;
        }

        public static void requestStop(SaveFileThread thread) {
            thread.setStopRequested();
        }

        public static void writeData(SaveFileThread thread, byte[] data) {
            thread.enqueue(data);
        }

        public static void stopRunning(SaveFileThread thread) {
            thread.clearRunning();
        }

        public final synchronized void setStopRequested() {
            stopRequested = true;
        }

        /**
         * Drops queued chunks and the byte count, so a run ending here writes nothing and requests
         * no decode.
         */
        public final void resetQueue() {
            if (queue != null) {
                queue.clear();
            }
            bytesWritten = 0;
        }

        /**
         * put on an unbounded queue does not block for space. An interrupted put skips the chunk
         * and leaves the count unchanged.
         */
        public final void enqueue(byte[] data) {
            if (data != null) {
                try {
                    queue.put(data);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    XLog.e(TAG, "SaveFile mQueue error", e);
                    return;
                }
                bytesWritten += data.length;
            }
        }

        /**
         * Fresh queue and flags are set before the thread starts, so writeData works as soon as
         * start returns.
         */
        @Override
        public synchronized void start() {
            queue = new LinkedBlockingQueue<>();
            running = true;
            stopRequested = false;
            bytesWritten = 0;
            super.start();
        }

        @Override
        public void run() {
            super.run();

            XLog.w(TAG, "saveFile Thread start");
            // Removes the previous session's encoded file before collecting new audio.
            if (FileUtil.checkFileExist(sourcePath)) {
                FileUtil.deleteFile(new File(sourcePath));
            }

            // wait until recording is stopped or cancelled
            while (true) {
                // Loops without sleeping until one flag changes. A stop request discards the
                // queue; clearing running keeps it and removes any old decoded output at
                // targetPath first.
                if (stopRequested) {
                    resetQueue();
                    break;
                } else {
                    if (running) {
                        continue;
                    } else if (FileUtil.checkFileExist(targetPath)) {
                        FileUtil.deleteFile(new File(targetPath));
                        break;
                    } else break;
                }
            }

            XLog.i(TAG, "save file end, file size = " + bytesWritten);
            // Example: three 40-byte chunks give bytesWritten 120, so the queue is written in
            // arrival order and decoded.
            if (bytesWritten > 0) {
                FileOutputStream outputStream = null;
                boolean writeFailed = false;
                try {

                    outputStream = new FileOutputStream(sourcePath);
                    while (!queue.isEmpty()) {
                        byte[] data = queue.poll();
                        if (data != null) {
                            outputStream.write(data);
                        }
                    }
                } catch (FileNotFoundException e) {
                    // No error is posted here; outputStream stays null, so the finally block
                    // reports code 60929 instead.
                    e.printStackTrace();
                    XLog.e(TAG, "SaveFile Failed File:" + sourcePath + " NotFound ", e);
                } catch (IOException e) {
                    e.printStackTrace();
                    XLog.e(TAG, "SaveFile IOException", e);
                    // Recorded so that a failed write does not go on to decode a partial file.
                    writeFailed = true;
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(
                                MSG_HANDLER_ERROR,
                                e.hashCode(), 0, e.getMessage()));
                    }
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                            // Decode is requested only after the writes, flush and close succeed.
                            if (!writeFailed) {
                                decodeFile(sourcePath, targetPath);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (handler != null) {
                                handler.sendMessage(handler.obtainMessage(
                                        MSG_HANDLER_ERROR,
                                        e.hashCode(), 0, e.getMessage()));
                            }
                            XLog.e(TAG, "SaveFile IOException", e);
                        }
                    } else {
                        // Reached only when the stream could not be opened.
                        if (handler != null) {
                            handler.sendMessage(handler.obtainMessage(
                                    MSG_HANDLER_ERROR,
                                    60929, 0, "outputStream is null."));
                        }
                    }
                }
            } else {
                // No data and no stop request means the session ended without audio, reported as
                // 61167. A cancelled save reports nothing.
                if (!stopRequested && !running) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(
                                MSG_HANDLER_ERROR,
                                61167, 0, "save file is null."));
                    }
                }
            }
            // Clears the queue after a write or a cancel, so a reused reference holds no stale
            // chunks.
            resetQueue();
            XLog.w(TAG, "saveFile Thread exit");
        }

        /**
         * Synchronized like setStopRequested, so the flag changes made by the owner are seen by
         * the waiting loop in run.
         */
        public final synchronized void clearRunning() {
            running = false;
        }
    }
}
