/*
 * A single shared factory for unstarted Threads; FindExecutor and ServiceClient get their threads
 * from it through getInstance().createThread.
 */
package finddevice;

public class ThreadCreator {
    public static ThreadCreator INSTANCE = new ThreadCreator();

    public ThreadCreator() {
    }

    public static ThreadCreator getInstance() {
        return INSTANCE;
    }

    public Thread createThread(Runnable runnable, String name) {
        return new Thread(runnable, name);
    }

    public Thread createNamedThread(String name) {
        return new Thread(name);
    }
}
