/*
 * Wraps ShrinkCommand as a schedulable job with the fixed name "ShrinkJob". All instances compare
 * equal and share one hash taken from that name.
 */
package ru.pelraro.logic.shrink.service;

import android.content.Context;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.util.scheduling.Job;

public class ShrinkJob extends Job {
	public ShrinkJob() {
		super("ShrinkJob");
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof ShrinkJob;
	}

	@Override
	public int hashCode() {
		return getName().hashCode();
	}

	@Override
	protected Command<?, CommandStatus<?>> createCommand(Context context) {
		return new ShrinkCommand(context);
	}
}
