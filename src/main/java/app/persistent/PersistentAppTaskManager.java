/*
 * Runs named delayed tasks on a QueueTaskManager and moves each one through a TaskState machine:
 * addTask queues a first run, and runTask and onRunCompleted then ask the task's ConditionFactory
 * for a DeferredCallback. A null callback completes the task. Otherwise checkCondition either
 * retries at once or parks the task until the callback's onComplete reaches queueRetryTask, whose
 * queued Runnable calls retryTask and so repeats the cycle. Tasks sharing a SingleTaskController
 * keep at most one pending (queued, not yet started) and one ongoing task, merging or cancelling
 * older work as newer tasks arrive. Wherever both are held, the controller lock is taken before a
 * task's lock. Each state change is bracketed by updateDebugRecord calls that log a per-task state
 * history.
 */
package app.persistent;

import android.content.Context;
import android.text.TextUtils;

import app.device.common.MemoryUtils;
import app.device.common.TimeUtils;
import app.persistent.PersistentAppTaskManager.PersistentAppTaskInner.TaskState;
import app.proxy.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PersistentAppTaskManager
{
	public static final boolean DEBUG = true;

	/**
	 * Outcomes of checkCondition, which onRunCompleted dispatches on to stop, wait or queue a
	 * retry.
	 */
	static public enum CommandType
	{
		TASK_CANCELED, // PersistentAppTaskInner has been cancelled
		CONDITION_SATISFIED, // Condition has been satisfied
		WAIT_CONDITION; // Waiting condition

		public static CommandType[] allResults()
		{
			return new CommandType[] { TASK_CANCELED, CONDITION_SATISFIED, WAIT_CONDITION };
		}
	}

	/**
	 * Set through setContext; getManager and getDefaultManager pass it to the constructor, which
	 * throws IllegalArgumentException while it is still null, so setContext must come first.
	 */
	public static Context appContext;
	/**
	 * Cache of managers by name, read and filled only under the class lock in getManager; the
	 * default manager is held separately, so getManager("DEFAULT") builds a second instance.
	 */
	public static Map<String, PersistentAppTaskManager> managers = new TreeMap<String, PersistentAppTaskManager>();
	public static PersistentAppTaskManager defaultManager;

	public final String name;
	public final Context context;
	/**
	 * Delayed queue owned by this manager: scheduleRun and scheduleRetry add entries to it, and
	 * cancelInternal removes them.
	 */
	public final QueueTaskManager queue;

	/**
	 * Live state history per task, keyed by task identity; an entry is created when a NEW task is
	 * first seen and removed once the task reaches DISUSED, CANCELED or COMPLETED. Guarded by
	 * debugLock.
	 */
	public Map<Task2, TaskDebugRecord> debugRecords = new HashMap<Task2, TaskDebugRecord>();
	public Object debugLock = new Object();

	/**
	 * Public handle for a task; every method in this class that accepts one casts it to
	 * PersistentAppTaskInner.
	 */
	static public interface Task2
	{
		/**
		 * Time handed to QueueTaskManager.createNamedDelayedTask for both the first run and each
		 * retry; toString formats it as an elapsed-realtime value.
		 */
		long getTime();

		boolean getNeedWakeLock();

		String getName();

		/**
		 * Called after every run and retry: returning null completes the task, and a non-null
		 * DeferredCallback decides when the task is retried.
		 */
		static public interface ConditionFactory
		{
			public DeferredCallback createCondition(Context context);
		}
	}

	/**
	 * Empty marker; PersistentAppTaskInner casts any non-null controller to TaskController, so an
	 * implementation outside that hierarchy fails with ClassCastException when a task is built.
	 */
	static public interface Controller
	{
	}

	static public void setContext(Context context)
	{
		PersistentAppTaskManager.appContext = context;
	}

	/**
	 * The name comes from the factory's class, so tasks built from the same factory class share a
	 * name. A null factory fails at getClass() before the constructor's own null check can run.
	 */
	static public Task2 createTask(long time, boolean wakeup, Task2.ConditionFactory wcFactory, Controller controller)
	{
		return new PersistentAppTaskInner(wcFactory.getClass().getName(), time, wakeup, wcFactory, controller);
	}

	static public Task2 createNamedTask(String name, long time, boolean wakeup, Task2.ConditionFactory wcFactory, Controller controller)
	{
		return new PersistentAppTaskInner(name, time, wakeup, wcFactory, controller);
	}

	/**
	 * Builds a NEW task with the same name, wake-lock flag, factory and controller but a different
	 * time; queueRetry uses it so a pending task's work can be retried at the time of the task it
	 * replaces.
	 */
	static public PersistentAppTaskInner copyWithRunTime(PersistentAppTaskInner wct, long runTime)
	{
		return (PersistentAppTaskInner) createNamedTask(wct.getName(), runTime, wct.getNeedWakeLock(), wct.factory, wct.controller);
	}

	/**
	 * Keeps the earlier of the two times and everything else from newTask; for example, old at
	 * 5000 and new at 8000 gives a task at 5000 that runs the new factory.
	 */
	static public PersistentAppTaskInner mergeTasks(PersistentAppTaskInner newTask, PersistentAppTaskInner oldTask)
	{
		return (PersistentAppTaskInner) createNamedTask(newTask.getName(), Math.min(oldTask.getTime(), newTask.getTime()), newTask.getNeedWakeLock(), newTask.factory,
				newTask.controller);
	}

	/**
	 * Run-length list of observed states. One updateDebugRecord call runs before and one after
	 * each state change, so a freshly scheduled task reads NEW(1) --> QUEUED_FOR_RUN(1), and after
	 * startRun the history is NEW(1) --> QUEUED_FOR_RUN(2) --> RUNNING(1).
	 */
	static public class TaskDebugRecord
	{
		static public class StateEntry
		{
			public TaskState state;
			public int count;
		}

		public List<StateEntry> history = new ArrayList<StateEntry>();

		public TaskDebugRecord()
		{

		}
	}

	/**
	 * Shared by every task created with the same controller; lock guards the controller's fields
	 * and is taken before any task's lock.
	 */
	static public abstract class TaskController implements Controller
	{
		public final Object lock = new Object();
	}

	/**
	 * pendingTask is the task queued by addTask that has not started; ongoingTask is the task that
	 * has started and has not completed or been cancelled, including while it waits for its
	 * condition or is queued for retry.
	 */
	static public class SingleTaskController extends TaskController
	{
		public PersistentAppTaskInner pendingTask;

		public PersistentAppTaskInner ongoingTask;

		public SingleTaskController()
		{

		}
	}

	/**
	 * Each call returns a fresh controller; only tasks handed the same instance coalesce with one
	 * another.
	 */
	static public Controller createController()
	{
		return new SingleTaskController();
	}

	/**
	 * state, queueTask and runCondition are changed only under this task's lock. cancelInternal
	 * checks that queueTask is set exactly while the task is queued for a run or retry, and that
	 * runCondition is set only in WAIT_CONDITION.
	 */
	public static class PersistentAppTaskInner implements Task2
	{
		public final String name;

		public final long time;

		public final boolean needWakeLock;

		public final TaskController controller;

		public final Task2.ConditionFactory factory;

		public TaskState state;

		public final Object lock;

		public QueueTaskManager.Task2 queueTask;

		public DeferredCallback runCondition;

		public PersistentAppTaskInner(String name, long time, boolean needWakeLock, Task2.ConditionFactory factory, Controller controller)
		{
			if (TextUtils.isEmpty(name))
			{
				throw new IllegalArgumentException("Empty name. ");
			}
			if (factory == null)
			{
				throw new NullPointerException("task == null");
			}

			this.name = name;
			this.time = time;
			this.needWakeLock = needWakeLock;
			// A null controller passes through the cast and means the task is handled without
			// coalescing.
			this.controller = (TaskController) controller;
			this.factory = factory;
			this.state = TaskState.NEW;

			this.lock = new Object();
		}

		@Override
		public long getTime()
		{
			return time;
		}

		@Override
		public boolean getNeedWakeLock()
		{
			return needWakeLock;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public String toString()
		{
			return "PersistentAppTaskInner{" + "mName='" + name + '\'' + ", mTime=" + TimeUtils.formatElapsedRealtime(time) + ", mNeedWakeLock="
					+ needWakeLock + '}';
		}

		/**
		 * Transitions: NEW goes to QUEUED_FOR_RUN (scheduleRun), to DISUSED (disuseTask) or, for
		 * copies, straight to QUEUED_FOR_RETRY. QUEUED_FOR_RUN goes to RUNNING. RUNNING and
		 * RETRY_RUNNING go to WAIT_CONDITION, QUEUED_FOR_RETRY or COMPLETED. WAIT_CONDITION goes
		 * to QUEUED_FOR_RETRY, and QUEUED_FOR_RETRY goes to RETRY_RUNNING. cancelInternal moves
		 * any live state to CANCELED.
		 */
		public static enum TaskState
		{
			NEW, // Newly added task
			QUEUED_FOR_RUN, // Waiting delay timer to run.
			RUNNING, // Running by the first time.
			WAIT_CONDITION, // wai for conditions to be satisfied
			QUEUED_FOR_RETRY, // Waiting delay timer to run again.
			RETRY_RUNNING, // Running again.
			COMPLETED, // Complete
			CANCELED, // Cancel ed.
			DISUSED; // Disused
			// PersistentAppTaskInner not added.

			public static TaskState[] allStates()
			{
				return new TaskState[] { NEW, QUEUED_FOR_RUN, RUNNING, WAIT_CONDITION, QUEUED_FOR_RETRY, RETRY_RUNNING, COMPLETED, CANCELED, DISUSED };
			}
		}
	}

	/**
	 * Creates a manager on first request for a name and caches it; a context set later does not
	 * change managers that already exist.
	 */
	static public PersistentAppTaskManager getManager(String name)
	{
		synchronized (PersistentAppTaskManager.class)
		{
			PersistentAppTaskManager manager = managers.get(name);
			if (manager == null)
			{
				manager = new PersistentAppTaskManager(name, appContext);
				managers.put(name, manager);
			}
			return manager;
		}
	}

	static public PersistentAppTaskManager getDefaultManager()
	{
		synchronized (PersistentAppTaskManager.class)
		{
			if (defaultManager == null)
			{
				defaultManager = new PersistentAppTaskManager("DEFAULT", appContext);
			}
			return defaultManager;
		}
	}

	public PersistentAppTaskManager(String name, Context ctx)
	{
		if (TextUtils.isEmpty(name))
		{
			throw new IllegalArgumentException("Name can't be empty. ");
		}
		if (ctx == null)
		{
			throw new IllegalArgumentException("ctx == null. ");
		}
		this.name = name;
		this.context = ctx;
		// The queue is labelled with this manager's name, and scheduleRun and scheduleRetry use
		// the same prefix for their entries.
		this.queue = new QueueTaskManager(String.format("PersistentAppTaskManager[%s]", name));
	}

	/**
	 * Called under the task lock by retryTask once the queued retry fires. A task cancelled in the
	 * meantime returns false so the caller stops, and any other state than QUEUED_FOR_RETRY
	 * throws. queueTask is cleared because the entry has fired and must not be cancelled again.
	 */
	public final boolean startRetry(PersistentAppTaskInner task)
	{
		updateDebugRecord(task);
		try
		{
			Logger.info(this.name, task);
			if (task.state == TaskState.CANCELED)
			{
				Logger.info(this.name, "CANCELED. ");
				return false;
			}
			if (task.state == TaskState.QUEUED_FOR_RETRY)
			{
				if (task.queueTask == null)
				{
					throw new IllegalStateException(String.format("%s: task.queueTask == null. ", this.name));
				}
				task.queueTask = null;

				task.state = TaskState.RETRY_RUNNING;
				return true;
			}
			throw new IllegalStateException(String.format("%s: Not at the state queued for retry. ", this.name));
		}
		finally
		{
			updateDebugRecord(task);
		}
	}

	/**
	 * Run-side twin of startRetry: it moves QUEUED_FOR_RUN to RUNNING, returns false for a
	 * cancelled task and throws for any other state.
	 */
	public final boolean startRun(PersistentAppTaskInner task)
	{
		updateDebugRecord(task);
		try
		{
			Logger.info(this.name, task);
			if (task.state == TaskState.CANCELED)
			{
				Logger.info(this.name, "CANCELED. ");
				return false;
			}
			if (task.state == TaskState.QUEUED_FOR_RUN)
			{
				if (task.queueTask == null)
				{
					throw new IllegalStateException(String.format("%s: task.queueTask == null. ", this.name));
				}
				task.queueTask = null;

				task.state = TaskState.RUNNING;
				return true;
			}
			throw new IllegalStateException(String.format("%s: Not at the state queued for run. ", this.name));
		}
		finally
		{
			updateDebugRecord(task);
		}
	}

	/**
	 * Called under the task lock from onRunCompleted. If registerCallback returns true the
	 * condition already holds, so it is destroyed here and the caller queues the retry itself. If
	 * it returns false the condition is kept in runCondition until its callback fires or the task
	 * is cancelled.
	 */
	public final CommandType checkCondition(final PersistentAppTaskInner task, DeferredCallback condition)
	{
		updateDebugRecord(task);
		try
		{
			Logger.info(this.name, task);
			// A cancelled task never stores the condition, so it is destroyed here.
			if (task.state == TaskState.CANCELED)
			{
				Logger.info(this.name, "CANCELED. ");
				condition.onDestroy(this.context);
				return CommandType.TASK_CANCELED;
			}
			else if (task.state == TaskState.RUNNING)
			{
				Logger.info(this.name, "RUNNING. ");
			}
			else if (task.state == TaskState.RETRY_RUNNING)
			{
				Logger.info(this.name, "RETRY RUNNING. ");
			}
			else
			{
				throw new IllegalStateException(String.format("%s: Bad state. ", this.name));
			}

			// When the callback fires later, queueRetryTask reaches scheduleRetry, which destroys
			// the stored condition, or returns false if the task was cancelled meanwhile.
			if (condition.registerCallback(new DeferredCallback.Callback()
			{
				final PersistentAppTaskInner myTask = task;

				@Override
				public void onComplete()
				{
					queueRetryFromRunnable(PersistentAppTaskManager.this, myTask);
				}
			}))
			{
				condition.onDestroy(this.context);
				return CommandType.CONDITION_SATISFIED;
			}
			else
			{
				// DeferredCallback return and will call again later
				task.runCondition = condition;
				task.state = TaskState.WAIT_CONDITION;
				return CommandType.WAIT_CONDITION;
			}
		}
		finally
		{
			updateDebugRecord(task);
		}
	}

	/**
	 * These static helpers let the queued Runnables and the condition callback call back into the
	 * manager that created them.
	 */
	public static void retryTaskFromRunnable(PersistentAppTaskManager tm, PersistentAppTaskInner task)
	{
		tm.retryTask(task);
	}

	public static void runTaskFromRunnable(PersistentAppTaskManager tm, PersistentAppTaskInner task)
	{
		tm.runTask(task);
	}

	public static void queueRetryFromRunnable(PersistentAppTaskManager tm, PersistentAppTaskInner task)
	{
		tm.queueRetryTask(task);
	}

	/**
	 * Prints one line, for example "****** task state history(2): NEW(1) --> CANCELED(1) ******";
	 * asterisks mark a finished task and @ marks a live one.
	 */
	public final void logDebugHistory(Task2 task, TaskDebugRecord r, boolean completed)
	{
		StringBuilder sb = new StringBuilder();

		if (completed)
		{
			sb.append("****** ");
		}
		else
		{
			sb.append("@@@@@@ ");
		}

		sb.append(task);
		sb.append(" ");

		int ss = r.history.size();
		sb.append(String.format("state history(%s): ", ss));
		for (int j = 0; j < ss; j++)
		{
			if (j != 0)
			{
				sb.append(" --> ");
			}
			TaskDebugRecord.StateEntry se = r.history.get(j);
			sb.append(String.format("%s(%s)", se.state, se.count));
		}

		if (completed)
		{
			sb.append(" ******");
		}
		else
		{
			sb.append(" @@@@@@");
		}

		Logger.info(this.name, sb);
	}

	/**
	 * Called before and after every state change, under debugLock. It appends the current state,
	 * or bumps the count when the state has not changed, and dumps every record whenever a record
	 * is created or removed.
	 */
	public final void updateDebugRecord(PersistentAppTaskInner task)
	{
		synchronized (this.debugLock)
		{
			TaskDebugRecord r = this.debugRecords.get(task);
			boolean currentUpdated = false;

			TaskDebugRecord.StateEntry e = null;

			if (r == null)
			{
				// A record missing for a CANCELED or COMPLETED task is expected: the record is
				// removed on reaching that state, so a later call such as startRun on a cancelled
				// task arrives here and only logs. Any other state seen without a record means the
				// task was never scheduled from NEW.
				if (task.state != TaskState.NEW)
				{
					if (task.state == TaskState.CANCELED)
					{
						Logger.info(this.name, String.format("****** %s reporting canceling. ******", task));
						return;
					}
					if (task.state == TaskState.COMPLETED)
					{
						Logger.info(this.name, String.format("****** %s reporting complete. ******", task));
						return;
					}
					throw new IllegalStateException(String.format("%s: Task %s started from non-NEW state %s. ", this.name, task, task.state));
				}

				r = new TaskDebugRecord();
				this.debugRecords.put(task, r);

				e = new TaskDebugRecord.StateEntry();
				e.state = TaskState.NEW;
				e.count = 0;
				r.history.add(e);

				currentUpdated = true;
			}
			else
			{
				e = r.history.get(r.history.size() - 1);
			}
			// A task can never return to NEW once it has left it.
			if (task.state == TaskState.NEW && e.state != TaskState.NEW)
			{
				throw new IllegalStateException(String.format("%s: Task %s changed from non-NEW state %s to NEW state. ", this.name, task, e.state));
			}
			if (task.state == e.state)
			{
				e.count++;
			}
			else
			{
				e = new TaskDebugRecord.StateEntry();
				e.state = task.state;
				e.count = 1;
				r.history.add(e);
			}

			// Terminal states drop the record, so debugRecords holds only live tasks.
			if (task.state == TaskState.DISUSED || task.state == TaskState.CANCELED || task.state == TaskState.COMPLETED)
			{
				TaskDebugRecord removed = this.debugRecords.remove(task);
				if (removed == null)
				{
					throw new IllegalStateException(String.format("%s: null == mDebugTaskRecordMap.remove(task). ", this.name));
				}
				logDebugHistory(task, r, true);
				currentUpdated = true;
			}
			else
			{
				logDebugHistory(task, r, false);
			}

			if (currentUpdated)
			{
				dumpDebugRecords();
			}
		}
	}

	/**
	 * Entry point for a condition callback that has fired; it logs and defers to queueRetry.
	 */
	public final void queueRetryTask(PersistentAppTaskInner task)
	{
		Logger.info(this.name, String.format("Queue task for retry: %s. ", task));
		queueRetry(task);
	}

	/**
	 * Queues a retry of a task whose run or condition has finished. If a SingleTaskController
	 * holds a pending task, a newer addTask arrived during this run. Then both this task and the
	 * pending one are cancelled, and a NEW copy of the pending task, carrying this task's time, is
	 * retried instead and becomes the ongoing task. The pending task's first run is skipped in
	 * favour of the earlier retry slot.
	 */
	public final void queueRetry(PersistentAppTaskInner task)
	{
		// Cancel old pending tasks;
		if (task.controller != null && task.controller instanceof SingleTaskController)
		{
			SingleTaskController singleTaskController = (SingleTaskController) task.controller;
			synchronized (singleTaskController.lock)
			{
				PersistentAppTaskInner retryon = task;

				PersistentAppTaskInner pendingTask = singleTaskController.pendingTask;

				if (pendingTask != null)
				{
					Logger.info(this.name, String.format("Cancel passed in to-retry task: %s. ", task));
					synchronized (task.lock)
					{
						// Checked under the task lock so that a cancel racing with the condition
						// callback just ends the retry.
						if (task.state == TaskState.CANCELED)
						{
							Logger.info(this.name, "Already canceled. ");
							return;
						}
						if (!cancelInternal(task))
						{
							throw new IllegalStateException(String.format("%s: Passed in to-retry task completed. ", this.name));
						}
					}

					// The task being retried must be the controller's ongoing task, or the
					// controller's bookkeeping no longer matches the tasks.
					if (singleTaskController.ongoingTask != task)
					{
						throw new IllegalStateException(String.format("%s: singleTaskController.ongoingTask != task", this.name));
					}
					singleTaskController.ongoingTask = null;

					Logger.info(this.name, String.format("Cancel pending task: %s. ", singleTaskController.pendingTask));
					synchronized (singleTaskController.pendingTask.lock)
					{
						if (!cancelInternal(singleTaskController.pendingTask))
						{
							throw new IllegalStateException(String.format("%s: Pending task completed. ", this.name));
						}
					}
					singleTaskController.pendingTask = null;

					// The copy is NEW, which is the state scheduleRetry accepts for replacements.
					retryon = copyWithRunTime(pendingTask, task.getTime());
					Logger.info(this.name, String.format("Replace the passed in to-retry task with: %s. ", retryon));
				}

				synchronized (retryon.lock)
				{
					boolean ret = scheduleRetry(retryon);
					if (!ret)
					{
						Logger.info(this.name, "Task canceled. ");
						return;
					}
				}

				// Without a replacement, ongoingTask is still the retried task; with one, it was
				// cleared above and the copy takes its place. If ongoingTask is null while no
				// replacement was made, the bookkeeping is broken, so this throws.
				if (singleTaskController.ongoingTask != null)
				{
					if (singleTaskController.ongoingTask != retryon)
					{
						throw new IllegalStateException(String.format("%s: singleTaskController.ongoingTask != taskToRetry", this.name));
					}
				}
				else
				{
					if (task == retryon)
					{
						throw new IllegalStateException(String.format("%s: task == taskToRetry", this.name));
					}
					singleTaskController.ongoingTask = retryon;
				}
				return;
			}
		}

		// Tasks without a SingleTaskController are retried as they are, with no coalescing.
		synchronized (task.lock)
		{
			boolean ret = scheduleRetry(task);
			if (!ret)
			{
				Logger.info("Task canceled. ");
			}
		}
	}

	/**
	 * Runs after startRun or startRetry succeeds; retry is only logged. The factory is asked for a
	 * new condition after every run, and a null result completes the task. The retry reuses the
	 * task's original time, since scheduleRetry reads getTime() again.
	 */
	public final void onRunCompleted(PersistentAppTaskInner curr, boolean retry)
	{
		Logger.info(this.name, String.format("Retry? %s", retry));

		DeferredCallback deferredCallback = curr.factory.createCondition(this.context);
		MemoryUtils.gc();
		Logger.info(this.name, String.format("Run completed with condition: %s. ", deferredCallback));

		if (deferredCallback != null)
		{
			CommandType outcome;
			// checkCondition needs the task lock, but queueRetry below takes the controller lock
			// first, so the task lock is released before the retry is queued.
			synchronized (curr.lock)
			{
				outcome = checkCondition(curr, deferredCallback);
			}
			if (outcome == CommandType.TASK_CANCELED)
			{
				Logger.info(this.name, "Task canceled. ");
				// Has been cancelled. Does nothing.
				return;
			}
			else if (outcome == CommandType.WAIT_CONDITION)
			{
				Logger.info(this.name, "Wait condition. ");
				// DeferredCallback result and waiting for conditions
				return;
			}
			else if (outcome == CommandType.CONDITION_SATISFIED)
			{
				// Conditions are already satisfied, queue a task retry.
				queueRetry(curr);
				return;
			}
			else
			{
				throw new IllegalStateException(String.format("%s: Bad PWCResult. ", this.name));
			}
		}

		// Completing under the controller lock lets ongoingTask be cleared in the same step; a
		// task cancelled during its run returns false and leaves the controller untouched.
		if (curr.controller != null && curr.controller instanceof SingleTaskController)
		{
			SingleTaskController singleTaskController = (SingleTaskController) curr.controller;
			synchronized (singleTaskController.lock)
			{

				synchronized (curr.lock)
				{
					if (!completeTask(curr))
					{
						Logger.info(this.name, "Task canceled. ");
						return;
					}
				}

				if (singleTaskController.ongoingTask != curr)
				{
					throw new IllegalStateException(String.format("%s: singleTaskController.ongoingTask != task", this.name));
				}
				singleTaskController.ongoingTask = null;

				return;
			}
		}

		synchronized (curr.lock)
		{
			if (!completeTask(curr))
			{
				Logger.info(this.name, "Task canceled. ");
			}
			return;
		}
	}

	/**
	 * Reads debugRecords without taking debugLock; updateDebugRecord, its caller here, already
	 * holds it.
	 */
	public final void dumpDebugRecords()
	{
		Logger.info(this.name, String.format("############################## start(%s) #################################", this.debugRecords.size()));
		for (Map.Entry<Task2, TaskDebugRecord> entry : this.debugRecords.entrySet())
		{
			logDebugHistory(entry.getKey(), entry.getValue(), false);
		}
		Logger.info(this.name, "############################## end #################################");
	}

	/**
	 * Invoked by the Runnable queued in scheduleRetry.
	 */
	public final void retryTask(PersistentAppTaskInner task)
	{
		Logger.info(this.name, String.format("Retry task: %s", task));

		boolean ret;
		synchronized (task.lock)
		{
			ret = startRetry(task);
		}
		if (!ret)
		{
			Logger.info(this.name, "Task canceled. ");
			return;
		}

		onRunCompleted(task, true);
	}

	/**
	 * Invoked by the Runnable queued in scheduleRun. For a SingleTaskController the starting task
	 * must be the pending one. Any ongoing task, for example one waiting for its condition or
	 * queued for retry, is cancelled so this run supersedes it. onRunCompleted is called after the
	 * controller lock is released.
	 */
	public final void runTask(PersistentAppTaskInner task)
	{
		Logger.info(this.name, String.format("Run task: %s", task));

		if (task.controller != null && task.controller instanceof SingleTaskController)
		{
			boolean ret;
			SingleTaskController singleTaskController = (SingleTaskController) task.controller;
			synchronized (singleTaskController.lock)
			{
				synchronized (task.lock)
				{
					ret = startRun(task);
				}
				if (!ret)
				{
					Logger.info(this.name, "Task canceled. ");
					return;
				}

				if (singleTaskController.pendingTask != task)
				{
					throw new IllegalStateException(String.format("%s: singleTaskController.pendingTask != task", this.name));
				}
				singleTaskController.pendingTask = null;

				if (singleTaskController.ongoingTask != null)
				{
					synchronized (singleTaskController.ongoingTask.lock)
					{
						if (!cancelInternal(singleTaskController.ongoingTask))
						{
							throw new IllegalStateException(String.format("%s: singleTaskController.ongoingTask has complete. ", this.name));
						}
					}
					singleTaskController.ongoingTask = null;
				}
				singleTaskController.ongoingTask = task;
			}

			onRunCompleted(task, false);
			return;
		}

		synchronized (task.lock)
		{
			boolean ret = startRun(task);
			if (!ret)
			{
				Logger.info(this.name, "Task canceled. ");
				return;
			}
		}

		onRunCompleted(task, false);
	}

	/**
	 * With a SingleTaskController and a task still pending, the pending task is cancelled and the
	 * passed task is marked DISUSED. A merged task at the earlier of the two times is queued
	 * instead. For example, pending at 5000 and added at 8000 gives one run at 5000 using the new
	 * factory. The passed task is returned either way, even when it has been disused.
	 */
	public Task2 addTask(Task2 task)
	{
		Logger.info(this.name, String.format("Add task: %s. ", task));

		PersistentAppTaskInner myTask = (PersistentAppTaskInner) task;
		if (myTask.controller != null && myTask.controller instanceof SingleTaskController)
		{
			PersistentAppTaskInner taskToRun = myTask;
			SingleTaskController singleTaskController = (SingleTaskController) myTask.controller;
			synchronized (singleTaskController.lock)
			{
				PersistentAppTaskInner pendingTask = singleTaskController.pendingTask;
				if (pendingTask != null)
				{
					Logger.info(this.name, String.format("Cancel pendingTask: %s. ", pendingTask));
					synchronized (singleTaskController.pendingTask.lock)
					{
						if (!cancelInternal(singleTaskController.pendingTask))
						{
							throw new IllegalStateException(String.format("%s: Pending task completed. ", this.name));
						}
					}
					singleTaskController.pendingTask = null;

					synchronized (myTask.lock)
					{
						disuseTask(myTask);
					}
					taskToRun = mergeTasks(myTask, pendingTask);

					Logger.info(this.name, String.format("Replace the passed in task with: %s. ", taskToRun));
				}

				synchronized (taskToRun.lock)
				{
					scheduleRun(taskToRun);
				}
				singleTaskController.pendingTask = taskToRun;
			}
			return myTask;
		}
		else
		{
			synchronized (myTask.lock)
			{
				scheduleRun(myTask);
			}
			return myTask;
		}
	}

	/**
	 * With a SingleTaskController this cancels whatever pending and ongoing tasks the controller
	 * holds, whichever handle is passed, and returns true if either existed. Otherwise the task
	 * itself is cancelled, which throws if it is NEW, DISUSED or already cancelled, and returns
	 * false if it has completed.
	 */
	public boolean cancelTask(Task2 task)
	{
		Logger.info(this.name, String.format("Cancel task: %s. ", task));

		PersistentAppTaskInner myTask = (PersistentAppTaskInner) task;

		if (myTask.controller != null && myTask.controller instanceof SingleTaskController)
		{
			SingleTaskController singleTaskController = (SingleTaskController) myTask.controller;
			synchronized (singleTaskController.lock)
			{
				boolean ret = false;

				if (singleTaskController.pendingTask != null)
				{
					synchronized (singleTaskController.pendingTask.lock)
					{
						if (!cancelInternal(singleTaskController.pendingTask))
						{
							throw new IllegalStateException(String.format("%s: Pending task has completed. ", this.name));
						}
					}
					singleTaskController.pendingTask = null;
					ret = true;
				}

				if (singleTaskController.ongoingTask != null)
				{
					synchronized (singleTaskController.ongoingTask.lock)
					{
						if (!cancelInternal(singleTaskController.ongoingTask))
						{
							throw new IllegalStateException(String.format("%s: ongint task has completed. ", this.name));
						}
					}
					singleTaskController.ongoingTask = null;
					ret = true;
				}
				return ret;
			}
		}
		else
		{
			boolean ret;
			synchronized (myTask.lock)
			{
				ret = cancelInternal(myTask);
			}
			return ret;
		}
	}

	/**
	 * Caller holds the task lock. Queued tasks lose their queue entry, and a waiting task has its
	 * condition destroyed. A RUNNING or RETRY_RUNNING task is only marked CANCELED, and its run
	 * then sees that in checkCondition or completeTask and stops. Returns false only for a task
	 * that has already completed.
	 */
	public final boolean cancelInternal(PersistentAppTaskInner task)
	{
		updateDebugRecord(task);
		try
		{
			Logger.info(this.name, task);

			if (task.state == TaskState.DISUSED)
			{
				throw new IllegalStateException(String.format("%s: Disused. ", this.name));
			}
			else if (task.state == TaskState.NEW)
			{
				throw new IllegalStateException(String.format("%s: Not added. ", this.name));
			}
			else if (task.state == TaskState.CANCELED)
			{
				throw new IllegalStateException(String.format("%s: Already canceled. ", this.name));
			}
			else if (task.state == TaskState.COMPLETED)
			{
				Logger.info(this.name, "COMPLETE");
				return false;
			}
			else if (task.state == TaskState.QUEUED_FOR_RUN)
			{
				Logger.info(this.name, "QUEUED_FOR_RUN");
				if (task.queueTask == null)
				{
					throw new IllegalStateException(String.format("%s: queueTask == null at state QUEUED_FOR_RUN. ", this.name));
				}
				this.queue.cancelTask(this.context, task.queueTask);
				task.queueTask = null;
			}
			else if (task.state == TaskState.RUNNING)
			{
				Logger.info(this.name, "RUNNING");
			}
			else if (task.state == TaskState.WAIT_CONDITION)
			{
				Logger.info(this.name, "WATI_CONDITION");
				if (task.runCondition == null)
				{
					throw new IllegalStateException(String.format("%s: task.runCondition == null at state WAIT_CONDITION. ", this.name));
				}
				task.runCondition.onDestroy(this.context);
				task.runCondition = null;
			}
			else if (task.state == TaskState.QUEUED_FOR_RETRY)
			{
				Logger.info(this.name, "QUEUE_FOR_RETRY");
				if (task.queueTask == null)
				{
					throw new IllegalStateException(String.format("%s: queueTask == null at state QUEUED_FOR_RETRY. ", this.name));
				}
				this.queue.cancelTask(this.context, task.queueTask);
				task.queueTask = null;
			}
			else if (task.state == TaskState.RETRY_RUNNING)
			{
				Logger.info(this.name, "RETRY_RUNNING");
			}
			else
			{
				throw new IllegalStateException(String.format("%s: Bad state. ", this.name));
			}

			// Each branch above must have released the queue entry and the condition, so a
			// cancelled task holds neither.
			if (task.queueTask != null)
			{
				throw new IllegalStateException(String.format("%s: task.queueTask should be null at this point. ", this.name));
			}

			if (task.runCondition != null)
			{
				throw new IllegalStateException(String.format("%s: task.runCondition should be null at this point. ", this.name));
			}

			task.state = TaskState.CANCELED;
			return true;
		}
		finally
		{
			updateDebugRecord(task);
		}
	}

	/**
	 * Caller holds the task lock; returns false when the task was cancelled while running, and
	 * throws for any state other than RUNNING or RETRY_RUNNING.
	 */
	public final boolean completeTask(PersistentAppTaskInner task)
	{
		updateDebugRecord(task);
		try
		{
			Logger.info(this.name, task);
			if (task.state == TaskState.CANCELED)
			{
				Logger.info(this.name, "CANCELED. ");
				return false;
			}
			else if (task.state == TaskState.RUNNING)
			{
				Logger.info(this.name, "RUNNING");
			}
			else if (task.state == TaskState.RETRY_RUNNING)
			{
				Logger.info(this.name, "RETRY_RUNNING");
			}
			else
			{
				throw new IllegalStateException(String.format("%s: Bad state. ", this.name));
			}

			task.state = TaskState.COMPLETED;

			return true;
		}
		finally
		{
			updateDebugRecord(task);
		}
	}

	/**
	 * Used by addTask when the incoming task is replaced by a merged copy; only a NEW task can be
	 * disused, so a task that was ever scheduled cannot be.
	 */
	public final void disuseTask(PersistentAppTaskInner task)
	{
		updateDebugRecord(task);
		try
		{
			Logger.info(this.name, task);

			if (task.state != TaskState.NEW)
			{
				throw new IllegalStateException(String.format("%s: Not a new task. ", this.name));
			}
			task.state = TaskState.DISUSED;
		}
		finally
		{
			updateDebugRecord(task);
		}
	}

	/**
	 * Caller holds the task lock. It accepts WAIT_CONDITION (destroying the stored condition),
	 * RUNNING or RETRY_RUNNING (the condition was already satisfied) and NEW (a replacement copy
	 * from queueRetry). It returns false for a cancelled task, and it queues the same time and
	 * wake-lock flag as the first run.
	 */
	public final boolean scheduleRetry(final PersistentAppTaskInner task)
	{
		updateDebugRecord(task);
		try
		{
			Logger.info(this.name, task);

			if (task.state == TaskState.CANCELED)
			{
				Logger.info(this.name, "CANCELED. ");
				return false;
			}
			else if (task.state == TaskState.WAIT_CONDITION)
			{
				Logger.info(this.name, "WAIT_CONDITION");
				if (task.runCondition == null)
				{
					throw new IllegalStateException(String.format("%s: task.runCondition == null but at the state WAIT_CONDITION", this.name));
				}
				task.runCondition.onDestroy(this.context);
				task.runCondition = null;
			}
			else if (task.state == TaskState.RUNNING)
			{
				Logger.info(this.name, "RUNNING");
			}
			else if (task.state == TaskState.RETRY_RUNNING)
			{
				Logger.info(this.name, "RETRY_RUNNING");
			}
			else if (task.state == TaskState.NEW)
			{
				Logger.info("NEW");
			}
			else
			{
				throw new IllegalStateException(String.format("%s: Bad state. ", this.name));
			}

			task.queueTask = this.queue.addTask(
					this.context,
					QueueTaskManager.createNamedDelayedTask(this.context, String.format("PersistentAppTaskManager[%s]:PersistentAppTaskInner[%s]", this.name,
							task.getName()), task.getTime(), task.getNeedWakeLock(), new Runnable()
					{
						final PersistentAppTaskInner myTask = task;

						@Override
						public void run()
						{
							retryTaskFromRunnable(PersistentAppTaskManager.this, this.myTask);
						}
					}));

			task.state = TaskState.QUEUED_FOR_RETRY;

			return true;
		}
		finally
		{
			updateDebugRecord(task);
		}
	}

	/**
	 * Caller holds the task lock. Only a NEW task can be queued, so a task object is scheduled for
	 * its first run at most once; its Runnable leads to runTask.
	 */
	public final void scheduleRun(final PersistentAppTaskInner task)
	{
		updateDebugRecord(task);
		try
		{
			Logger.info(this.name, task);

			if (task.state != TaskState.NEW)
			{
				throw new IllegalStateException(String.format("%s: Not a new task. ", this.name));
			}

			task.queueTask = this.queue.addTask(
					this.context,
					QueueTaskManager.createNamedDelayedTask(this.context, String.format("PersistentAppTaskManager[%s]:PersistentAppTaskInner[%s]", this.name,
							task.getName()), task.getTime(), task.getNeedWakeLock(), new Runnable()
					{
						final PersistentAppTaskInner myTask = task;

						@Override
						public void run()
						{
							runTaskFromRunnable(PersistentAppTaskManager.this, this.myTask);
						}
					}));

			task.state = TaskState.QUEUED_FOR_RUN;
		}
		finally
		{
			updateDebugRecord(task);
		}
	}
}
