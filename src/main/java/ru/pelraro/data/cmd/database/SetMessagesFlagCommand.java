/*
 * Sets or clears bits in the local-changes bitmask of a batch of messages from one account. Params
 * can be built only through addFlag, removeFlag and removeFlags, and bundles the mask, the message
 * ids, the account and a combining strategy. execute loads the matching messages and merges each
 * message's mask with the strategy. It writes each one back and returns the total row count
 * reported by the updates. It runs on the DATABASE pool.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.ChangesBitmask;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SetMessagesFlagCommand")
public class SetMessagesFlagCommand extends DatabaseCommandBase<SetMessagesFlagCommand.Params, MailMessage, Integer>
{

	public SetMessagesFlagCommand(Context context, Params params)
	{
		super(context, MailMessage.class, params);
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector)
	{
		return selector.getPoolExecutor("DATABASE");
	}

	@Override
	public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) throws SQLException
	{
		// The cast to Object[] makes the varargs in() receive each id as a separate value instead
		// of the whole array as one argument. Ids that do not exist or belong to another account
		// are simply not returned.
		List<MailMessage> messages = dao.queryBuilder().where()
				.in("_id", (Object[]) getParams().getIds())
				.and().eq("account", getParams().getAccount()).query();

		// The bits are read once and applied to every loaded message.
		final int mask = getParams().getBitmask().getBits();

		int processedCount = 0;
		for (MailMessage message : messages)
		{
			// With an old mask of 0b0101, adding 0b0010 gives 0b0111, and removing 0b0100 gives
			// 0b0001.
			message.setLocalChangesBitmask(getParams().getStrategy().combine(message.getLocalChangesBitmask(), mask));
			// dao.update returns the number of rows it changed, so processedCount adds up the rows
			// actually written, not the ids requested.
			processedCount += dao.update(message);
		}

		return new AsyncDbHandler.CommonResponse<>(processedCount);
	}


	public static class Params
	{
		private final ChangesBitmask bitmask;
		private final String account;
		private final String[] ids;
		private final BitmaskStrategy strategy;

		private Params(ChangesBitmask bitmask, BitmaskStrategy strategy, String[] ids, String account)
		{
			// Copying the ids here, and again in getIds, keeps later changes to a caller's array
			// from altering the stored ids.
			this.ids = Arrays.copyOf(ids, ids.length);
			this.bitmask = bitmask;
			this.strategy = strategy;
			this.account = account;
		}

		/**
		 * Builds a mask with the given flag set and pairs it with the OR strategy.
		 */
		public static Params addFlag(int bitMarkFlag, String[] ids, String account)
		{
			ChangesBitmask bitmask = new ChangesBitmask.Builder().setBit(bitMarkFlag, true).build();
			return new Params(bitmask, new AddBitmaskStrategy(), ids, account);
		}

		/**
		 * Builds the same single-flag mask as addFlag; only the strategy differs, so the flag is
		 * cleared instead of set.
		 */
		public static Params removeFlag(int bitMarkFlag, String[] ids, String account)
		{
			ChangesBitmask bitmask = new ChangesBitmask.Builder().setBit(bitMarkFlag, true).build();
			return new Params(bitmask, new RemoveBitmaskStrategy(), ids, account);
		}

		/**
		 * Clears several flags in one pass, since every listed flag is set in the single mask.
		 */
		public static Params removeFlags(int[] bitMarkFlags, String[] ids, String account)
		{
			ChangesBitmask bitmask = new ChangesBitmask.Builder().setBits(bitMarkFlags, true).build();
			return new Params(bitmask, new RemoveBitmaskStrategy(), ids, account);
		}

		public ChangesBitmask getBitmask()
		{
			return bitmask;
		}

		public String getAccount()
		{
			return account;
		}

		public String[] getIds()
		{
			return Arrays.copyOf(ids, ids.length);
		}

		public BitmaskStrategy getStrategy()
		{
			return strategy;
		}

		/**
		 * Ids are compared by content. Strategies compare equal by class, so two removeFlag calls
		 * with the same flag, ids and account produce equal Params.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}

			Params params = (Params) o;

			if (!Arrays.equals(ids, params.ids))
			{
				return false;
			}
			if (!bitmask.equals(params.bitmask))
			{
				return false;
			}
			if (!strategy.equals(params.strategy))
			{
				return false;
			}
			return account.equals(params.account);

		}

		@Override
		public int hashCode()
		{
			int result = Arrays.hashCode(ids);
			result = 31 * result + bitmask.hashCode();
			result = 31 * result + account.hashCode();
			result = 31 * result + strategy.hashCode();
			return result;
		}
	}

	/**
	 * Equality and hash depend only on the concrete subclass. Because each factory call creates a
	 * fresh strategy instance, this is what makes Params equality work.
	 */
	private static abstract class BitmaskStrategy
	{
		abstract int combine(int oldMask, int desiredMask);

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}

			return true;
		}

		@Override
		public int hashCode()
		{
			return getClass().hashCode();
		}
	}

	private static class AddBitmaskStrategy extends BitmaskStrategy
	{
		@Override
		int combine(int oldMask, int desiredMask)
		{
			return oldMask | desiredMask;
		}
	}

	private static class RemoveBitmaskStrategy extends BitmaskStrategy
	{
		@Override
		int combine(int oldMask, int desiredMask)
		{
			// Keeps every old bit except those set in desiredMask.
			return oldMask & (~desiredMask);
		}
	}
}
