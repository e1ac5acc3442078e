/*
 * Drops every cached entity that belongs to one account, with the account name taken from the
 * command's params. Under the cache lock it removes folders, messages, thread representations,
 * threads and filters in turn, each matched by account name. It runs on the DATABASE executor and
 * always returns null.
 */
package ru.pelraro.data.cmd.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.data.cache.DoubledObjectCache;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RemoveAccountDataFromCacheCommand")
public class RemoveAccountDataFromCacheCommand extends Command<String, Void> {

	private static Log log = Log.getLog(RemoveAccountDataFromCacheCommand.class);
	@NonNull
	private final DoubledObjectCache cache;

	public RemoveAccountDataFromCacheCommand( @NonNull DoubledObjectCache cache, @NonNull String name) {
		super( name);
		this.cache = cache;
	}

	@Nullable
	@Override
	protected Void onExecute(ExecutorSelector selector) {
		// The executor selector is passed through but not used by removeAccountData.
		return removeAccountData(selector);
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		return selector.getExecutor( "DATABASE");
	}

	@Nullable
	protected Void removeAccountData(ExecutorSelector selector) {
		final String accountName = getParams();
		// The lock spans all five removals, so no other lock holder sees the cache with only some
		// of the account's types removed.
		cache.lock();
		try {
		// The CacheRemoveCondition is evaluated for each cached entity of the given class.
		// Entities whose account name is null do not match, because equals is called on
		// accountName.
		cache.removeIf(MailBoxFolder.class, new DoubledObjectCache.CacheRemoveCondition<MailBoxFolder>() {
			@Override
			public boolean matches(MailBoxFolder entity) {
				return accountName.equals(entity.getAccountName());
			}
		});
		cache.removeIf(MailMessage.class, new DoubledObjectCache.CacheRemoveCondition<MailMessage>() {
			@Override
			public boolean matches(MailMessage entity) {
				return accountName.equals(entity.getAccountName());
			}
		});
		cache.removeIf(MailThreadRepresentation.class, new DoubledObjectCache.CacheRemoveCondition<MailThreadRepresentation>() {
			@Override
			public boolean matches(MailThreadRepresentation entity) {
				// Representations have no account field of their own here, so the account is read
				// from their thread.
				return accountName.equals(entity.getMailThread().getAccountName());
			}
		});
		cache.removeIf(MailThread.class, new DoubledObjectCache.CacheRemoveCondition<MailThread>() {
			@Override
			public boolean matches(MailThread entity) {
				return accountName.equals(entity.getAccountName());
			}
		});
		cache.removeIf(Filter.class, new DoubledObjectCache.CacheRemoveCondition<Filter>() {
			@Override
			public boolean matches(Filter filter) {
				return accountName.equals(filter.getAccountName());
			}
		});
		} finally {
			// Unlocking in finally releases the cache even if a condition throws.
			cache.unlock();
		}
		return null;
	}
}
