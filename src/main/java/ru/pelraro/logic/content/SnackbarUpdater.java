/*
 * Shows snackbars one at a time. It holds at most one permanent set of params (no duration) and
 * one transient set (with duration), plus a queue of waiting params. When something is already
 * shown, show picks a Strategy from the new params' duration and from whether a transient is held.
 * onHidden then clears the slot that was on screen and shows the next queued params, or else the
 * kept permanent one. The paused flag marks a permanent snackbar hidden only to make room for a
 * transient.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import java.util.LinkedList;

import ru.pelraro.ui.fragments.mailbox.SnackbarParams;

public class SnackbarUpdater extends BaseSnackBarUpdater {
	private LinkedList<SnackbarParams> queue = new LinkedList<>();
	private SnackbarParams permanentParams;
	private SnackbarParams transientParams;
	private boolean paused;

	public SnackbarUpdater(ViewGroup root, LayoutInflater inflater, Context context) {
		super(root, inflater, context);
	}

	public SnackbarUpdater(ViewGroup root, LayoutInflater inflater, Context context, @IdRes int id) {
		super(root, inflater, context, id);
	}

	@Override
	public void show(SnackbarParams params) {
		if (isShown()) {
			chooseStrategy(params).handle(this, params);
		} else {
			showNow(params);
		}
	}

	/**
	 * Params are matched by identity here. A permanent one waiting behind a transient is just
	 * forgotten, while one with no transient held is hidden.
	 */
	public void bindAction(@NonNull SnackbarParams params) {
		if (params == transientParams) {
			hideIfShown();
		} else if (params == permanentParams){
			if (createSnackBar()) {
				hideIfShown();
			} else {
				permanentParams = null;
			}
		} else {
			queue.remove(params);
		}
	}

	private boolean createSnackBar() {
		return transientParams == null && permanentParams != null;
	}

	private boolean getSnackBarLayout() {
		return transientParams != null;
	}

	/**
	 * Shows again after stop: the next queued transient, otherwise the kept permanent one.
	 */
	public void start() {
		if (isShown()) {
			return;
		}
		SnackbarParams nextParams = queue.poll();
		if (nextParams != null) {
			showNow(nextParams);
		} else if (permanentParams != null) {
			paused = false;
			showNow(permanentParams);
		}
	}

	/**
	 * Takes the snackbar off the screen while it is stopped; a transient one is dropped, the
	 * permanent one and the queue are kept for start.
	 */
	public void stop() {
		dismiss();
		transientParams = null;
	}

	/**
	 * A replaced transient is taken down and the new params are shown at once. A replaced
	 * permanent is swapped through show while a transient is held. Otherwise the old params leave
	 * the queue and the new ones go through show.
	 */
	public void replace(SnackbarParams oldParams, SnackbarParams newParams) {
		if (transientParams == oldParams) {
			removeIfShown();
			transientParams = null;
			showNow(newParams);
		} else if (permanentParams == oldParams) {
			permanentParams = null;
			if (getSnackBarLayout()) {
				show(newParams);
			} else {
				showNow(newParams);
			}
		} else {
			queue.remove(oldParams);
			show(newParams);
		}
	}

	/**
	 * Sets paused before hiding, so a following onHidden keeps the permanent params instead of
	 * clearing them.
	 */
	private void showSnackBar() {
		paused = true;
		hideIfShown();
	}

	/**
	 * Example: durable params while a permanent one is shown give PAUSE_PERMANENT_START_TRANSIENT.
	 * Params without duration while a permanent one is shown are dropped.
	 */
	private Strategy chooseStrategy(SnackbarParams params) {
		boolean durable = params.hasDuration();
		boolean hasPoster = getSnackBarLayout();
		if (durable && hasPoster) {
			return Strategy.ADD_TO_QUEUE;
		} else if (durable) {
			return Strategy.PAUSE_PERMANENT_START_TRANSIENT;
		} else if (hasPoster) {
			return Strategy.WAIT_END_OF_TRANSIENTS;
		} else {
			return Strategy.REJECT_STRATEGY;
		}
	}

	private void showNow(SnackbarParams params) {
		storeParams(params);
		super.show(params);
	}

	@Override
	public void onHidden() {
		super.onHidden();
		// Only one slot is cleared: the transient if one is held, otherwise the permanent unless
		// it was paused.
		if (transientParams != null) {
			transientParams = null;
		} else if (!paused) {
			permanentParams = null;
		}
		SnackbarParams nextParams = queue.poll();
		if (nextParams != null) {
			showNow(nextParams);
		} else if (permanentParams != null) {
			paused = false;
			showNow(permanentParams);
		}
	}

	private void storeParams(SnackbarParams params) {
		if (params.hasDuration()) {
			this.transientParams = params;
		} else {
			this.permanentParams = params;
		}
	}

	private void enqueue(SnackbarParams params) {
		// Skips params equal to one already queued or to the current transient.
		if (!queue.contains(params) && (transientParams == null || !transientParams.equals(params))) {
			queue.add(params);
		}
	}

	private enum Strategy {
		ADD_TO_QUEUE {
			@Override
			public void handle(SnackbarUpdater updater, SnackbarParams params) {
				updater.enqueue(params);
			}
		},
		PAUSE_PERMANENT_START_TRANSIENT {
			@Override
			public void handle(SnackbarUpdater updater, SnackbarParams params) {
				updater.enqueue(params);
				updater.showSnackBar();
			}
		},
		WAIT_END_OF_TRANSIENTS {
			@Override
			public void handle(SnackbarUpdater updater, SnackbarParams params) {
				// Only the first permanent params that arrives while transients are held is kept.
				if (updater.permanentParams == null) {
					updater.permanentParams = params;
				}
			}
		},
		REJECT_STRATEGY {
			@Override
			public void handle(SnackbarUpdater updater, SnackbarParams params) {
			}
		};

		public abstract void handle(SnackbarUpdater updater, SnackbarParams params);
	}
}
