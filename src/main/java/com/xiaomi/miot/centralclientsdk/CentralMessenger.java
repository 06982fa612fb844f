package com.xiaomi.miot.centralclientsdk;

/**
 * Request and subscribe calls on the gateway link (see CentralClient). Without the native link
 * no request is answered and no subscribed message arrives; the callers' own timeouts and
 * connected checks cover that.
 */
public final class CentralMessenger {
    private CentralMessenger() {
    }

    /**
     * Sends payload on subject; reply gets the answer with tag, unless timeoutMs passes first.
     */
    public static void request(String subject, String payload, CentralClient.ReplyCallback reply, Object tag, int timeoutMs) {
    }

    /**
     * Subscribes listener to messages on subject.
     */
    public static void subscribe(String subject, CentralClient.MessageListener listener, Object tag) {
    }
}
