// Stand-in for app.net.config.NetConfig of the cloud transfer library (outside this tree): its
// switches for network calls. Interrupts are honoured, as by default.
package app.net.config;

public class NetConfig {
    public static boolean ignoreInterrupts;
}
