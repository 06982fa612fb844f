/*
 * Bridges a native codec library to ProtocolCallback. The constructor loads "aivsopus" and
 * initialises it once, then each callback forwards to one native call. Packets go to
 * saveAudioSteam, onStatus drives decodeAudioStream, and compareAddress and compareName run file
 * decode and encode. Decoded stream output is handed to the static codecListener.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;
import com.xiaomi.aivsbluetoothsdk.utils.XLog;

import app.telvavio.ProtocolCallback;

import codec.CodecManager;

public class OpusManager implements ProtocolCallback {
    /**
     * Static, so it is shared by every instance; each new OpusManager replaces it, and
     * onDecodeStreamReceive uses whichever listener was set last.
     */
    public static CodecManager codecListener;

    private native int decodeAudioFile(String fromFilePath, String toFilePath);

    private native void saveAudioSteam(byte[] data);

    private native void decodeAudioStream(int op);

    /**
     * only once called in constructor
     */
    private native boolean initNativeID();

    private native int encodeAudioFile(String wavPath, String opusPath);

    public OpusManager(CodecManager listener) {
        try {
            System.loadLibrary("aivsopus");
            initNativeID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        codecListener = listener;
    }

    @Override
    public void onStatus(int status) {
        decodeAudioStream(status);
    }

    @Override
    public int compareAddress(String fromFilePath, String toFilePath) {
        return decodeAudioFile(fromFilePath, toFilePath);
    }

    @Override
    public int compareName(String wavPath, String opusPath) {
        return encodeAudioFile(wavPath, opusPath);
    }

    @Override
    public void onPacket(byte[] data) {
        // Null or empty packets never reach native code or the hex log.
        if (data != null && data.length > 0) {
            XLog.d("Opus", "SPP_RCV:" + data.length + " data:[" + CHexConver.byte2HexStr(data, data.length) + "]");
            saveAudioSteam(data);
        }
    }

    @Override
    public void onDecodeStreamReceive(int length, byte[] data) {
        codecListener.notifyData(length, data);
    }
}
