package com.xiaomi.miot.centralclientsdk;

/**
 * Request and subscribe calls on the gateway link (see CentralClient). Without the native link
 * no request is answered and no subscribed message arrives; the callers' own timeouts and
 * connected checks cover that.
 */
public final class a_2 {
    private a_2() {
    }

    /**
     * Sends payload on subject; reply gets the answer with tag, unless timeoutMs passes first.
     */
    public static void d(String subject, String payload, CentralClient.e_2 reply, Object tag, int timeoutMs) {
    }

    /**
     * Subscribes listener to messages on subject.
     */
    public static void f(String subject, CentralClient.d_2 listener, Object tag) {
    }
}
