package app.channel;

/**
 * Plain int switch values, not an annotation; 0 is off, 1 on.
 */
public class SwitchFlag {
    public static final int FLAG_OFF = 0;	//OFF 关闭
    public static final int FLAG_ON  = 1;	//ON  打开
}
