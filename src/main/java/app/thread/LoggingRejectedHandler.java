/*
 * Rejection handler that does not run the rejected task. It writes two serious-exception reports:
 * the pool's toString() and the current thread's stack as class.method lines.
 */
package app.thread;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import logging.LogCategory;
import logging.Logger2;

/**
 * 记录被线程池拒绝执行的任务
 */
public class LoggingRejectedHandler implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        Logger2.report(LogCategory.SERIOUS_EXCEPTION, "rejectedExecution", executor.toString());

        // 打印调用者堆栈
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

        // ThreadPoolExecutor calls the handler on the thread that called execute, so this stack
        // shows who submitted the rejected task.
        StringBuilder sbStack = new StringBuilder();
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            sbStack.append(stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + "\n");
        }

        Logger2.report(LogCategory.SERIOUS_EXCEPTION, "发生rejectedExecution任务的堆栈信息", sbStack.toString());
    }

}
