package com.xiaomi.finddevice.v2.command.command;

public class CommandType {
    public static CommandType LOCATE = new CommandType(LocateCommand.class, "location");
    public static CommandType NOISE = new CommandType(NoiseCommand.class, "noise");
    public static CommandType LOCK = new CommandType(LockCommand.class, "lock");
    public static CommandType WIPE = new CommandType(WipeCommand.class, "wipe");
    public static CommandType CLOSE = new CommandType(CloseCommand.class, "close");
    public static CommandType DEACTIVE = new CommandType(DeactiveCommand.class, "deactivate");
    public static CommandType LOST = new CommandType(LostCommand.class, "lost");
    public static CommandType PING_FCM = new CommandType(PingCommand.class, "online_ping_fcm");

    /**
     * Typed loosely: apart from CloseCommand the classes named here are CommandBase2 commands,
     * which CommandFactory.buildCommandByType cannot construct (it needs a Command with a
     * (Context, CommandBuildInfo) constructor) and reports as "Can not instantiate".
     */
    public final Class<?> cmdClass;
    public final String seqName;

    private CommandType(Class<?> cmdClass, String seqName) {
        this.cmdClass = cmdClass;
        this.seqName = seqName;
    }
}
