// Stand-in for dv.ChannelInit, the start-up hook of an outside library (obfuscated package "dv",
// no file of it in the tree) that Application.onCreate calls first. What the library sets up is
// not in the tree and the host has nothing for it; init only records that it ran.
package dv;

public final class ChannelInit {
    public static volatile boolean initialized;

    private ChannelInit() {
    }

    public static void init() {
        initialized = true;
    }
}
