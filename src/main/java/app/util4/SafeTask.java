/*
 * Runs execute() and hands any Throwable it throws to ErrorMessageUtils.handle instead of letting
 * it leave run().
 */
package app.util4;

public abstract class SafeTask implements Runnable {

    public abstract void execute() throws Throwable;

    @Override
    public void run() {

        try {
            execute();
        } catch (Throwable e) {
            ErrorMessageUtils.handle(e);
        }

    }

}
