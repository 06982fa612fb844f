// Stand-in for app.net.config.NetConfig of the network/transfer library (outside code: the package
// has no file in the tree): the library's switches. Only ignoreInterrupts is read
// (app.net.error.ExceptionUtils); it is off unless a caller sets it, so interrupts are reported.
package app.net.config;

public final class NetConfig {
    public static volatile boolean ignoreInterrupts = false;

    private NetConfig() {
    }
}
