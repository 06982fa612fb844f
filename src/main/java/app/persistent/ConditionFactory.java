/*
 * Wraps plain or retryable actions as PersistentAppTaskManager tasks: every factory method ends in
 * PersistentAppTaskManager.createNamedTask with a condition factory whose createCondition runs the
 * action. Plain jobs run the action and return null. Retryable jobs start six condition objects
 * and run the action. They return null on success, or map the checked exception the action throws
 * to the condition or delay that is returned. A finally block then destroys each started condition
 * that is not being returned. The methods without a time parameter pass -1, and those without a
 * controller parameter pass null.
 */
package app.persistent;

import android.content.Context;

import account.auth.CloudAuthClient;
import account.auth.FindService;
import app.proxy.Logger;
import finddevice.ServiceClient;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ConditionFactory {
    public static final String ACTION_LOGIN_ACCOUNTS_POST_CHANGED = "android.accounts.LOGIN_ACCOUNTS_POST_CHANGED";
    public static final String ACTION_PROVISION_COMPLETE = "android.provision.action.PROVISION_COMPLETE";
    public static final String ACTION_TIME_SET = "android.intent.action.TIME_SET";
    public static final String PERMISSION_ACCOUNT_POST_CHANGE = "com.xiaomi.account.permission.SEND_ACCOUNT_POST_CHANGE_BROADCAST";
    public static final String PERMISSION_PROVISION_COMPLETE = "android.provision.permission.SEND_PROVISION_COMPLETE_BROADCAST";
    /**
     * Delay used after an empty HTTP response; 300000 ms is five minutes.
     */
    public static final long RETRY_DELAY_MILLIS = 300000;

    /**
     * Thrown by a RetryableAction so that provisionCondition is returned as the retry condition.
     */
    public static class RetryException extends Exception {
        public RetryException() {
        }

        public RetryException(String message) {
            super(message);
        }

        public RetryException(String message, Throwable cause) {
            super(message, cause);
        }

        public RetryException(Throwable cause) {
            super(cause);
        }
    }

    public interface ContextAction {
        void run(Context context);
    }

    public interface RetryableAction {
        void run(Context context) throws IOException, RetryException, CloudAuthClient.AuthException, ServiceClient.ServiceException, FindService.HttpException, FindService.ApiException;
    }

    public ConditionFactory() {
    }

    /**
     * The task name defaults to the action's class name, as in each unnamed variant here.
     */
    public static PersistentAppTaskManager.Task2 createRunnableJob(long time, boolean needWakeLock, ContextAction contextAction, PersistentAppTaskManager.Controller controller) {
        return createNamedJob(contextAction.getClass().getName(), time, needWakeLock, contextAction, controller);
    }

    public static PersistentAppTaskManager.Task2 createRetryableJob(long time, boolean needWakeLock, RetryableAction retryableAction, PersistentAppTaskManager.Controller controller) {
        return createNamedRetryableJob(retryableAction.getClass().getName(), time, needWakeLock, retryableAction, controller);
    }

    public static PersistentAppTaskManager.Task2 createNamedJob(String name, long time, boolean needWakeLock, final ContextAction contextAction, PersistentAppTaskManager.Controller controller) {
        return PersistentAppTaskManager.createNamedTask(name, time, needWakeLock, new PersistentAppTaskManager.Task2.ConditionFactory() {
            // Runs the action on each call and returns null; exceptions from the action are not
            // caught here.
            public DeferredCallback createCondition(Context context) {
                contextAction.run(context);
                return null;
            }
        }, controller);
    }

    public static PersistentAppTaskManager.Task2 createNamedRetryableJob(final String name, long time, final boolean needWakeLock, final RetryableAction retryableAction, PersistentAppTaskManager.Controller controller) {
        return PersistentAppTaskManager.createNamedTask(name, time, needWakeLock, new PersistentAppTaskManager.Task2.ConditionFactory() {
            public DeferredCallback createCondition(Context context) {
                // All six conditions are created and started before the action runs, and the
                // exception thrown later, if any, selects among them.
                ConnectivityCondition connectivityCondition = new ConnectivityCondition(context);
                BroadcastCondition accountChangeCondition = new BroadcastCondition(context, ConditionFactory.ACTION_LOGIN_ACCOUNTS_POST_CHANGED, ConditionFactory.PERMISSION_ACCOUNT_POST_CHANGE);
                BroadcastCondition provisionCondition = new BroadcastCondition(context, ConditionFactory.ACTION_PROVISION_COMPLETE, ConditionFactory.PERMISSION_PROVISION_COMPLETE);
                BroadcastCondition timeSetCondition = new BroadcastCondition(context, "android.intent.action.TIME_SET", null);
                ServiceCondition serviceCondition = new ServiceCondition();
                UserUnlockedReceiver userUnlockedReceiver = new UserUnlockedReceiver(context);
                connectivityCondition.start();
                accountChangeCondition.start();
                provisionCondition.start();
                timeSetCondition.start();
                serviceCondition.start();
                userUnlockedReceiver.start();
                // Conditions handed over to the returned condition stay registered.
                DeferredCallback[] handedOver = new DeferredCallback[0];
                try {
                    // On success handedOver stays empty, so the finally block destroys all six
                    // conditions.
                    retryableAction.run(context);
                    return null;
                } catch (IOException e) {
                    Logger.log(name, String.format("Wait to retry due to %s. ", new Object[]{e}));
                    // I/O failures wait on connectivity or a time change, and both conditions are
                    // handed over so that the finally block keeps them.
                    DeferredCallback[] conditions = new DeferredCallback[]{connectivityCondition, timeSetCondition};
                    CompositeCondition compositeCondition = new CompositeCondition(conditions);
                    // Assigned before returning so that the finally block, which runs after the
                    // return value is computed, sees which conditions to keep.
                    handedOver = conditions;
                    return compositeCondition;
                } catch (RetryException e) {
                    Logger.log(name, String.format("Wait to retry due to %s. ", new Object[]{e}));
                    handedOver = new DeferredCallback[]{provisionCondition};
                    return provisionCondition;
                } catch (CloudAuthClient.AuthException e) {
                    Logger.log(name, String.format("Wait to retry due to %s. ", new Object[]{e}));
                    // Auth failures wait on an account change or a user unlock, so
                    // accountChangeCondition and userUnlockedReceiver stay registered and the
                    // other four are destroyed.
                    DeferredCallback[] conditions = new DeferredCallback[]{accountChangeCondition, userUnlockedReceiver};
                    CompositeCondition compositeCondition = new CompositeCondition(conditions);
                    handedOver = conditions;
                    return compositeCondition;
                } catch (ServiceClient.ServiceException e) {
                    Logger.log(name, String.format("Wait to retry due to %s. ", new Object[]{e}));
                    handedOver = new DeferredCallback[]{serviceCondition};
                    return serviceCondition;
                } catch (FindService.HttpException e) {
                    // Only an HttpException caused by EmptyResponseException schedules a delay;
                    // any other HttpException returns null, the same result as success.
                    if (e.getCause() instanceof FindService.EmptyResponseException) {
                        Logger.log(name, String.format("Wait to retry due to %s. ", new Object[]{e}));
                        Logger.log(String.format("Retry after: %s. ", new Object[]{Long.valueOf(ConditionFactory.RETRY_DELAY_MILLIS)}));
                        // The DelayCondition is created fresh, so handedOver stays empty and all
                        // six started conditions are destroyed.
                        DelayCondition delayCondition = new DelayCondition();
                        delayCondition.schedule(context, ConditionFactory.RETRY_DELAY_MILLIS, needWakeLock);
                        return delayCondition;
                    }
                    return null;
                } catch (FindService.ApiException e) {
                    // A retryAfter of zero or less returns null; a positive value is taken as
                    // seconds, so 30 gives a 30000 ms delay, and the long literal keeps the
                    // product a long.
                    if (e.retryAfter > 0) {
                        Logger.log(name, String.format("Wait to retry due to %s. ", new Object[]{e}));
                        long retryDelayMillis = e.retryAfter * 1000L;
                        Logger.log(String.format("Retry after: %s. ", new Object[]{Long.valueOf(retryDelayMillis)}));
                        DelayCondition delayCondition = new DelayCondition();
                        delayCondition.schedule(context, retryDelayMillis, needWakeLock);
                        return delayCondition;
                    }
                    return null;
                } finally {
                    // Arrays.asList.contains compares by equals; unchecked exceptions from the
                    // action pass every catch and also leave handedOver empty, so all six
                    // conditions are destroyed.
                    List<DeferredCallback> retained = Arrays.asList(handedOver);
                    for (DeferredCallback condition : new DeferredCallback[]{connectivityCondition, accountChangeCondition, provisionCondition, timeSetCondition, serviceCondition, userUnlockedReceiver}) {
                        if (!retained.contains(condition)) {
                            condition.onDestroy(context);
                        }
                    }
                }
            }
        }, controller);
    }

    public static PersistentAppTaskManager.Task2 createJob(boolean needWakeLock, ContextAction contextAction) {
        // Passes -1 as the time and no controller, unlike createRunnableJob.
        return createNamedJob(contextAction.getClass().getName(), -1, needWakeLock, contextAction, null);
    }

    public static PersistentAppTaskManager.Task2 createJobWithController(boolean needWakeLock, ContextAction contextAction, PersistentAppTaskManager.Controller controller) {
        return createNamedJob(contextAction.getClass().getName(), -1, needWakeLock, contextAction, controller);
    }

    /**
     * Passes -1 as the time and no controller, unlike createRetryableJob.
     */
    public static PersistentAppTaskManager.Task2 createRetryableJobOnce(boolean needWakeLock, RetryableAction retryableAction) {
        return createNamedRetryableJob(retryableAction.getClass().getName(), -1, needWakeLock, retryableAction, null);
    }

    public static PersistentAppTaskManager.Task2 createRetryableJobWithController(boolean needWakeLock, RetryableAction retryableAction, PersistentAppTaskManager.Controller controller) {
        return createNamedRetryableJob(retryableAction.getClass().getName(), -1, needWakeLock, retryableAction, controller);
    }
}
