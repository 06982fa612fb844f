/*
 * Pairs each command class with the sequence name it is tracked under. The static instances serve
 * as values in type-to-options maps: lookupCommandType finds one, createCommandFromType constructs
 * its class reflectively, and LocalCommandHandler copies its seqName into the request header.
 */
package com.xiaomi.finddevice.v2.command.command;

public class CommandOptions {
    public static CommandOptions LOCATE = new CommandOptions(LocateCommand.class, "location");
    public static CommandOptions LOCK = new CommandOptions(LockCommand.class, "lock");
    public static CommandOptions UNBIND = new CommandOptions(UnbindCommand.class, "unbind");
    public static CommandOptions DEACTIVATE = new CommandOptions(DeactiveCommand.class, "deactivate");
    public static CommandOptions PING = new CommandOptions(PingCommand.class, "online_ping_fcm");
    public static CommandOptions NOISE = new CommandOptions(NoiseCommand.class, "noise");
    public static CommandOptions STOP_NOISE = new CommandOptions(StopNoiseCommand.class, "stop_noise");
    public static CommandOptions GET_NEAR_INFO =  new CommandOptions(GetNearInfoCommand.class, "get_near_info");
    public static CommandOptions GET_BASIC_INFO = new CommandOptions(GetBasicInfoCommand.class, "get_basic_info");
    public static CommandOptions LOST_MODE_ENABLE = new CommandOptions(LostModeEnableCommand.class, "lost");
    public static CommandOptions UNLOCK = new CommandOptions(UnLockCommand.class, "unlock");
    public static CommandOptions ERASE = new CommandOptions(EraseCommand.class, "wipe");

    /**
     * Copied into CommandRequest.CommandHeader.seqName when a header is built from these options;
     * several entries use a name that differs from the constant's name, such as LOCATE with
     * "location".
     */
    public final String seqName;
    /**
     * Must declare a public constructor taking (Context, CommandRequest), or createCommandFromType
     * throws a RuntimeException when it is chosen.
     */
    public final Class<? extends CommandBase2> commandClass;

    public CommandOptions(Class<? extends CommandBase2> commandClass, String seqName) {
        this.commandClass = commandClass;
        this.seqName = seqName;
    }
}
