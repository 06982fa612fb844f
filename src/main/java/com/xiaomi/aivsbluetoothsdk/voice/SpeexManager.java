/*
 * Loads the "jlspeex" native library and initialises it once in the constructor, then forwards
 * each ProtocolCallback method to a native call. Packets go to saveAudioSteam, status to
 * decodeAudioStream, and compareAddress and compareName to file decode and encode. Decoded output
 * goes to the static codecListener.
 */
package com.xiaomi.aivsbluetoothsdk.voice;

import app.telvavio.ProtocolCallback;

import codec.CodecManager;

public class SpeexManager implements ProtocolCallback {
    /**
     * Static and shared across instances; the most recently constructed SpeexManager decides where
     * decoded output goes.
     */
    public static CodecManager codecListener;

    private native int decodeAudioFile(String fromFilePath, String toFilePath);

    private native void saveAudioSteam(byte[] data);

    private native void decodeAudioStream(int op);

    private native boolean initNativeID();

    private native int encodeAudioFile(String wavPath, String opusPath);

    public SpeexManager(CodecManager listener) {
        try {
            System.loadLibrary("jlspeex");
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
        // Null or empty packets are dropped here and, unlike the Opus variant, nothing is logged.
        if (data != null && data.length > 0) {
            saveAudioSteam(data);
        }
    }

    @Override
    public void onDecodeStreamReceive(int length, byte[] data) {
        codecListener.notifyData(length, data);
    }

}
