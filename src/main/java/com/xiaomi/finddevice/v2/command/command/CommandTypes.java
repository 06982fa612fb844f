/*
 * String values of the command-type extra that createCommand matches; any other value is rejected
 * as a format error.
 */
package com.xiaomi.finddevice.v2.command.command;

public class CommandTypes {
    public final static String PUSH = "push";
    public final static String SMS = "sms";
    public final static String LOCAL = "local";
    public final static String POLLING = "polling";
}
