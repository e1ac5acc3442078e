/*
 * Runs a wrapped command on the "SERIAL" pool and blocks on its result, so the wrapped commands
 * run one after another. The inner command gets a RestrictedSelector. It forwards to the default
 * selector but throws if getExecutor is asked for SERIAL, because a task waiting on work queued
 * behind itself in the same serial pool would never finish. An interruption or an inner failure
 * while waiting becomes an ERROR status.
 */
package ru.pelraro.data.cmd.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutionException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ExecutorSelectors;
import ru.pelraro.mailbox.cmd.ReusePolicy;

public class SerialCommand<R> extends Command<Void, Object>
{

	private final Command<?, R> command;

	SerialCommand(Command<?, R> command)
	{
		// The wrapper takes no params of its own; all input lives in the wrapped command.
		super(null);
		this.command = command;
	}

	public static <R> SerialCommand<R> of(Command<Void, R> command)
	{
		return new SerialCommand<>(command);
	}

	@Override
	@NonNull
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector)
	{
		return selector.getPoolExecutor("SERIAL");
	}

	@Nullable
	@Override
	protected Object onExecute(ExecutorSelector selector)
	{
		ExecutorSelector restrictedSelector = createSelector();
		try
		{
			// get() blocks the serial pool thread until the inner command finishes, which is why
			// the inner command must not be queued onto SERIAL again.
			return command.execute(restrictedSelector).get();
		}
		catch (InterruptedException | ExecutionException e)
		{
			// Interruption and inner exceptions are turned into an ERROR result instead of
			// propagating to the caller.
			return new CommandStatus.ERROR<>();
		}
	}

	@NonNull
	protected ExecutorSelector createSelector()
	{
		return new RestrictedSelector();
	}

	@NonNull
	@Override
	protected ReusePolicy getReusePolicy()
	{
		return new ReusePolicy.Unique();
	}

	protected static class RestrictedSelector implements ExecutorSelector
	{

		@Override
		public CommandExecutor getGroupExecutor()
		{
			return ExecutorSelectors.getDefaultSelector().getGroupExecutor();
		}

		@Override
		public CommandExecutor getExecutor(String poolName)
		{
			// Only the SERIAL name is rejected; every other pool name is served by the default
			// selector.
			if ("SERIAL".equals(poolName))
			{
				throw new IllegalStateException("Don't use Pools.SERIAL inside of this command because of deadlock");
			}
			return ExecutorSelectors.getDefaultSelector().getExecutor(poolName);
		}
	}

}
