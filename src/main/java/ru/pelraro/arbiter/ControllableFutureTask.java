/*
 * Future task that carries its command and an optional cache controller. It reports the command's
 * start and finish to that controller and holds the start and finish times the executor stamps.
 */
package ru.pelraro.arbiter;

import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import ru.pelraro.mailbox.cmd.CacheController;
import ru.pelraro.mailbox.cmd.Command;

public class ControllableFutureTask<R> extends PrioritizedFutureTask<R> {

	private final Command<?, R> mCommand;
	/**
	 * The AtomicReference lets notifyFinished reach the controller at most once, however many
	 * paths call it.
	 */
	private final AtomicReference<CacheController> mCacheControllerRef;
	private final CacheController.ExecutorApi mApi;
	private long mStartTime;
	private long mFinishTime;

	public ControllableFutureTask(Callable<R> callable, Command<?, R> command, @Nullable CacheController cacheController, CacheController.ExecutorApi api) {
		super(callable);
		// The times stay 0 until the executor's hooks set them.
		mStartTime = 0;
		mFinishTime = 0;
		mCommand = command;
		mApi = api;
		mCacheControllerRef = new AtomicReference<>(cacheController);
	}

	/**
	 * Also notifies on get once the task is done, so the controller hears of the finish even if
	 * the caller sees the result before done runs.
	 */
	@Override
	public R get() throws InterruptedException, ExecutionException {
		try {
			return super.get();
		} finally {
			if (isDone()) {
				notifyFinished();
			}
		}
	}

	@Override
	protected void done() {
		super.done();
		// done and a finished get can both arrive here.
		notifyFinished();
	}

	void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	void setFinishTime(long finishTime) {
		mFinishTime = finishTime;
	}

	public Command<?, R> getCommand() {
		return mCommand;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public long getFinishTime() {
		return mFinishTime;
	}

	public void notifyStarted() {
		// The reference is read but not cleared, so once finish has been reported, a later start
		// notice does nothing.
		CacheController cacheController = mCacheControllerRef.get();
		if (cacheController != null) {
			cacheController.onStarted(mCommand, this);
		}
	}

	private void notifyFinished() {
		// getAndSet(null) hands the controller to the first caller only. If done runs first, the
		// later call from get sees null and skips onFinished.
		CacheController cacheController = mCacheControllerRef.getAndSet(null);
		if (cacheController != null) {
			cacheController.onFinished(mCommand, this, mApi);
		}
	}
}
