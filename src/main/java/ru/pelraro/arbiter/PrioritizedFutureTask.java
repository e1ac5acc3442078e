/*
 * Future task with a mutable priority that can report priority changes to one registered listener.
 */
package ru.pelraro.arbiter;

import java.util.concurrent.Callable;

import ru.pelraro.mailbox.cmd.ObservableFutureTask;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.utils.datastructures.PriorityUpdateListener;

public class PrioritizedFutureTask<R> extends ObservableFutureTask<R> implements PriorityRunnable {

	private PriorityUpdateListener<Priority, PriorityRunnable> mListener;
	/**
	 * Tasks start at MEDIUM until they are given a priority.
	 */
	private Priority mPriority = Priority.MEDIUM;

	public PrioritizedFutureTask(Callable<R> callable) {
		super(callable);
	}

	@Override
	public Priority getPriority() {
		return mPriority;
	}

	@Override
	public void setPriority(Priority priority) {
		// Unlike update, this does not notify the listener.
		mPriority = priority;
	}

	@Override
	public void update(Priority priority) {
		Priority previous = mPriority;
		mPriority = priority;
		if (mListener != null) {
			// The listener receives the old priority together with the task, whose getPriority
			// already returns the new one.
			mListener.onPriorityUpdated(previous, PrioritizedFutureTask.this);
		}
	}

	@Override
	public void setPriorityUpdateListener(PriorityUpdateListener<Priority, PriorityRunnable> listener) {
		mListener = listener;
	}

	@Override
	public void removePriorityUpdateListener(PriorityUpdateListener<Priority, PriorityRunnable> listener) {
		// Only the listener currently registered is cleared. Setting a new listener replaces the
		// old one.
		if (mListener != null && mListener.equals(listener)) {
			mListener = null;
		}
	}
}
