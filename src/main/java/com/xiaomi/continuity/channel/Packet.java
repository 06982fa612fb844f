package com.xiaomi.continuity.channel;

import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.continuity.weltara.utils.Log;

import util.UriUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static factories return NPacket instances; default methods give fallbacks for other
 * implementations.
 */
public interface Packet {
    String TAG = "Packet";
    /**
     * Traffic class values; TRAFFIC_BE is the default used by PacketInfo and getTrafficClass.
     */
    int TRAFFIC_BK = 1;
    int TRAFFIC_BE = 2;
    int TRAFFIC_VI = 3;
    int TRAFFIC_VO = 4;

    /**
     * create BytesPacket from data
     *
     * @param data data to be send
     * @return BytesPacket
     */
    static Packet fromBytes(byte[] data) {
        // Sends the whole array: offset 0 and length data.length; a null array throws
        // NullPointerException.
        return NPacket.fromBytes(data, 0, data.length);
    }

    /**
     * create BytesPacket from data
     *
     * @param data   data to be send
     * @param length the length
     * @return BytesPacket
     */
    static Packet fromBytes(byte[] data, int length) {
        // Starts at offset 0; length should not exceed data.length.
        return NPacket.fromBytes(data, 0, length);
    }

    /**
     * create BytesPacket from data
     *
     * @param data   data to be send
     * @param offset offset
     * @param length len
     * @return BytesPacket
     */
    static Packet fromBytes(byte[] data, int offset, int length) {
        return NPacket.fromBytes(data, offset, length);
    }

    /**
     * create BytesPacket from file
     *
     * @param sourceFile file to be send
     * @return BytesPacket
     */
    static Packet fromFile(File sourceFile) {
        // An empty tag is used when none is given.
        return NPacket.fromFile(sourceFile, "");
    }

    /**
     * create BytesPacket from file
     *
     * @param sourceFile file to be send
     * @param tag        file tag
     * @return BytesPacket
     */
    static Packet fromFile(File sourceFile, String tag) {
        return NPacket.fromFile(sourceFile, tag);
    }

    /**
     * create BytesPacket from file descriptor
     *
     * @param fileDescriptor file to be send
     * @return BytesPacket
     */
    static Packet fromFile(FileDescriptor fileDescriptor) {
        // The FileInputStream wraps the descriptor without duplicating it, so the descriptor has
        // to stay open while the packet is read.
        return fromFileStream(new FileInputStream(fileDescriptor));
    }

    /**
     * @param fileDescriptor file to be send
     * @param tag            file tag
     * @return BytesPacket
     */
    static Packet fromFile(FileDescriptor fileDescriptor, String tag) {
        return fromFileStream(new FileInputStream(fileDescriptor), tag);
    }

    /**
     * create BytesPacket from file Uri
     *
     * @param fileUri file to be send
     * @return BytesPacket
     */
    static Packet fromUri(Uri fileUri) {
        return fromUri(fileUri, "");
    }

    /**
     * create BytesPacket from file Uri
     *
     * @param fileUri file to be send
     * @param tag     file tag
     * @return BytesPacket, or null if the file cannot be opened
     */
    static Packet fromUri(Uri fileUri, String tag) {
        // Logs the Uri and tag on every call.
        Log.i(TAG, "fromUri:fileUri = " + fileUri + ", tag = " + tag);
        try {
            // Name, MIME type and size are read up front because the stream path cannot derive
            // them later.
            String filename = UriUtils.getFileName(fileUri);
            String contentType = UriUtils.getMimeType(fileUri);
            long contentLength = UriUtils.getFileSize(fileUri);
            // A file: Uri is opened directly from its path; any other scheme goes through
            // UriUtils.openStream.
            if ("file".equals(fileUri.getScheme())) {
                return NPacket.fromInputStream(new FileInputStream(fileUri.getPath()),
                        contentLength, contentType, filename, tag);
            }
            return NPacket.fromInputStream(UriUtils.openStream(fileUri),
                    contentLength, contentType, filename, tag);
        } catch (FileNotFoundException e) {
            // Only FileNotFoundException is caught; the caller receives null instead of a packet.
            Log.e(TAG, "fromUri:" + e.getMessage());
            return null;
        }
    }

    /**
     * create BytesPacket from input stream
     *
     * @param inputStream stream to be send
     * @return BytesPacket
     */
    static Packet fromFileStream(InputStream inputStream) {
        // Unknown length is passed as -1 along with empty content type, filename and tag.
        return NPacket.fromInputStream(inputStream, -1L, "", "", "");
    }

    /**
     * create BytesPacket from input stream
     *
     * @param inputStream stream to be send
     * @param filename    file name
     * @param tag         file tag
     * @return BytesPacket
     */
    static Packet fromFileStream(InputStream inputStream, String filename, String tag) {
        // Length is still -1 and content type empty; only filename and tag come from the caller.
        return NPacket.fromInputStream(inputStream, -1L, "", filename, tag);
    }

    /**
     * create BytesPacket from input stream
     *
     * @param inputStream stream to be send
     * @param tag         file tag
     * @return BytesPacket
     */
    static Packet fromFileStream(InputStream inputStream, String tag) {
        return NPacket.fromInputStream(inputStream, -1L, "", "", tag);
    }

    /**
     * create Packet from native bytes
     *
     * @param nativePointer native pointer of the bytes
     * @param length        length of the bytes
     * @return NPacket
     */
    static Packet fromNaiveBytes(long nativePointer, int length) {
        // Despite the parameter name, length reaches the native factory as its flags argument.
        return NPacket.fromNaiveBytes(nativePointer, length);
    }

    /**
     * create BytesPacket from data
     *
     * @param data data to be send
     * @param msgId the message id
     * @return BytesPacket
     */
    static Packet fromMessage(byte[] data, int msgId){
        return NPacket.fromMessage(data, msgId);
    }

    /**
     * create BytesPacket from data
     *
     * @param data data to be send
     * @return BytesPacket
     */
    static Packet fromMessage(byte[] data){
        // Message id 0 is used when none is given.
        return NPacket.fromMessage(data, 0);
    }


    /**
     * create BytesPacket from nativePacketPointer
     *
     * @return BytesPacket
     */
    static Packet fromNaiveMessage(long packetPtr, int flag, int msgId){
        return NPacket.fromNativeMessage(packetPtr, flag, msgId);
    }

    /**
     * create BytesPacket from nativePacketPointer
     *
     * @return BytesPacket
     */
    static Packet fromNaiveMessage(long packetPtr, int flag){
        // Message id defaults to 0.
        return NPacket.fromNativeMessage(packetPtr, flag, 0);
    };

    /**
     * whether the sender should prefer share memory for buffer transmission.
     *
     * @param preferSharedMemory transmit mode
     */
    void setPreferSharedMemory(boolean preferSharedMemory);

    /**
     * whether the packet need to send encrypt
     *
     * @param security the packet need encrypt
     */
    void setSecurity(boolean security);

    /**
     * return data as Bytes
     *
     * @return bytes data
     */
    byte[] asBytes();

    /**
     * return data as InputStream
     *
     * @return stream data
     */
    InputStream asInputStream();

    /**
     * write data to an OutputStream
     *
     * @param output output data
     */
    void asOutput(OutputStream output);

    /**
     * write data to a file
     *
     * @param destFile destination file
     */
    void asFile(File destFile);

    default void asFile(Uri destFile) {
        // Uses only the Uri's path, like NPacket.fromFile(Uri, String).
        asFile(new File(destFile.getPath()));
    }

    default void asFile(FileDescriptor destFile) {
        // The stream is not closed here, so the descriptor stays open after the write.
        asOutput(new FileOutputStream(destFile));
    }

    /**
     * return data as native pointer
     *
     * @return native pointer
     */
    long asNativePointer();

    /**
     * check whether Packet arrived
     *
     * @return arrived or not
     */
    boolean isReceived();

    /**
     * release packet data
     */
    void discard();

    /**
     * check whether Packet discarded
     *
     * @return discarded or not
     */
    boolean isDiscarded();

    /**
     * get the current packet type
     *
     * @return packet type
     */
    int getPacketType();

    /**
     * set the current packet traffic class
     *
     * @param trafficClass
     */
    default void setTrafficClass(int trafficClass) {

    }

    /**
     * get the current packet traffic class
     *
     * @return trafficClass
     */
    default int getTrafficClass() {
        // Matches PacketInfo's initial value, so both report TRAFFIC_BE before a class is set.
        return TRAFFIC_BE;
    }

    /**
     * set the current packet flag
     *
     * @param packetFlag the flag want to set
     */
    default void setExFlag(int packetFlag) {
    }

    /**
     * get the current packet flag
     *
     * @return current flag
     */
    default int getExFlag() {
        // Default flag is 0 when an implementation keeps no flag.
        return 0;
    }


    /**
     * set the current packet traffic packet id
     *
     * @param  packetId the id of the packet
     */
    default void setPacketId(int packetId) {
    }

    /**
     * get the current packet traffic packet id
     *
     * @return packetId
     */
    default int getPacketId() {
        // Default id is 0, matching PacketInfo's initial value.
        return 0;
    }

    /**
     * get the current packet msg type
     *
     * @return msgType
     */
    int getMsgType();

    /**
     * get the receive packet msgId
     *
     * @return msgId
     */
    int GetMsgId();

    /**
     * @return extras
     */
    Bundle getExtras();

    /**
     * put extras
     *
     * @param extras package extras
     */
    void putExtras(Bundle extras);

    /**
     * @return name as string
     */
    String getFilename();

    /**
     * @return length as long
     */
    long getContentLength();

    /**
     * @return tag as string
     */
    String getTag();
}
