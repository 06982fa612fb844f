package com.xiaomi.miot.centralclientsdk;

/**
 * Handler for request from central device.
 */
public interface MessageTransport {

    /**
     * On receive message from central device.
     */
    void onMessage(String message);

    /**
     * Client can set sink for reply message
     */
    void setReplyListener(MessageSink listener);

    interface MessageSink {
        /**
         * Send a message to central device
         */
        void send(String message);
    }
}
