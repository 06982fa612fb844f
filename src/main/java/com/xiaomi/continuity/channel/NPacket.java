/*
 * Represents a packet whose payload is held by native code. A Java-side PacketInfo holds its
 * metadata and a Bundle holds its extras. Static factories build packets from byte ranges, files,
 * streams, messages or native pointers. Content access, discard and message ids are native, while
 * filename, length, tag and type are read from PacketInfo. The traffic class and extra flag are
 * written both to PacketInfo and to the native packet, and their getters read the PacketInfo copy.
 */
package com.xiaomi.continuity.channel;

import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.continuity.jni.NObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

class NPacket extends NObject implements Packet {
    @Override
    public native void setPreferSharedMemory(boolean preferSharedMemory);

    @Override
    public native void setSecurity(boolean security);

    @Override
    public native byte[] asBytes();

    @Override
    public native InputStream asInputStream();

    @Override
    public native void asOutput(OutputStream outputStream);

    @Override
    public native void asFile(File destFile);


    @Override
    public native long asNativePointer();

    @Override
    public native boolean isReceived();

    @Override
    public native void discard();

    @Override
    public native boolean isDiscarded();

    public native void setPacketTrafficClass(int packetTrafficClass);

    public native void setPacketFlag(int packetFlag);

    @Override
    public Bundle getExtras() {
        return mBundle;
    }

    @Override
    public String getFilename() {
        return mPacketInfo.filename;
    }

    @Override
    public long getContentLength() {
        return mPacketInfo.contentLength;
    }

    @Override
    public String getTag() {
        return mPacketInfo.tag;
    }

    @Override
    public void putExtras(Bundle extras) {
        // Creates the bundle on first use, then merges the given extras into it, with incoming
        // keys replacing existing ones.
        if (mBundle == null)
            mBundle = new Bundle();
        mBundle.putAll(extras);
    }

    @Override
    public int getPacketType() {
        return mPacketInfo.packetType;
    }


    @Override
    public void setTrafficClass(int trafficClass) {
        // The Java copy is updated before the native call, so getTrafficClass returns this value
        // without asking native code.
        mPacketInfo.mTrafficClass = trafficClass;
        setPacketTrafficClass(trafficClass);
    }

    @Override
    public int getTrafficClass() {
        return mPacketInfo.mTrafficClass;
    }

    @Override
    public void setExFlag(int flag) {
        mPacketInfo.mExFlag = flag;
        setPacketFlag(flag);
    }

    @Override
    public int getExFlag() {
        return mPacketInfo.mExFlag;
    }

    @Override
    public int getPacketId() {
        return mPacketInfo.mPacketId;
    }

    @Override
    public void setPacketId(int trafficId) {
        // Only the PacketInfo copy changes here; unlike the traffic class and the flag, nothing is
        // passed to the native packet.
        mPacketInfo.mPacketId = trafficId;
    }

    @Override
    public native int getMsgType();

    @Override
    public native int GetMsgId();

    public static NPacket fromBytes(byte[] data) {
        // Covers the whole array, e.g. a 10-byte array becomes fromBytes(data, 0, 10); a null
        // array throws NullPointerException at data.length.
        return fromBytes(data, 0, data.length);
    }

    public static native NPacket fromBytes(byte[] data, int offset, int length);

    public static native NPacket fromMessage(byte[] data, int msgId);

    public static native NPacket fromNativeMessage(long packetPtr, int flag, int msgId);

    public static NPacket fromFile(Uri fileUri, String tag) {
        // Only the Uri's path is used, so its scheme and authority play no part.
        return fromFile(new File(fileUri.getPath()), tag);
    }

    public static native NPacket fromFile(File sourceFile, String tag);

    public static native NPacket fromInputStream(InputStream inputStream, long contentLength, String contentType, String filename, String tag);

    public static native NPacket fromNaiveBytes(long packetPointer, int flags);

    private NPacket(PacketInfo packageInfo, Bundle extras) {
        mPacketInfo = packageInfo;
        mBundle = extras;
    }

    private final PacketInfo mPacketInfo;
    private Bundle mBundle;
}
