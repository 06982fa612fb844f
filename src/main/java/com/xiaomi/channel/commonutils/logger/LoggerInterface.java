/*
 * Contract for a log sink that takes a message, optionally with a throwable.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String message);

    void log(String message, Throwable exception);
}
