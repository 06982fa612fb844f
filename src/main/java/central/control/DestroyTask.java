/*
 * Asks the service to destroy itself, then unbinds and resets the core; if binding fails, it only
 * unbinds and resets.
 */
package central.control;

public class DestroyTask extends CentralCore.ServiceTask {
    public final CentralCore core;

    public DestroyTask(CentralCore core) {
        core.super();
        this.core = core;
    }

    @Override
    public void onBindFailed() {
        CentralCore.unbindFromCore(core);
    }

    @Override
    public void runRemote() throws Exception {
        CentralCore.getService(core).destroy();
        CentralCore.unbindFromCore(core);
    }
}
