/*
 * Goes through every folder in the folders cache's current-account items. For each one it queries
 * the message cache and the thread-representation cache for this account and folder with an offset
 * of 20. Every entry returned is evicted from the DAO's ORMLite object cache. Outbox folders order
 * messages with OutboxMessageComparator. The indexed caches are only queried here, and the
 * response always carries 0.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;

import java.sql.SQLException;

import ru.pelraro.data.cache.BaseIndexedCache;
import ru.pelraro.data.cache.CacheIndexField;
import ru.pelraro.data.cache.IndexQuery;
import ru.pelraro.data.cache.MailCache;
import ru.pelraro.data.cache.MailMessageCacheMap;
import ru.pelraro.data.cache.MailThreadRepresentationCache;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.RawId;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Log;

public class TrimCacheCommand extends DatabaseCommandBase<Void, MailMessage, Integer> {

	private static final Log log = Log.getLog(TrimCacheCommand.class);

	private final MailCache cache;
	private final String account;

	public TrimCacheCommand(final Context context, final MailCache cache, final String account) {
		// The command has no params; the account is kept in its own field instead.
		super(context, MailMessage.class, null);
		this.cache = cache;
		this.account = account;
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		return selector.getPoolExecutor("DATABASE");
	}

	@Override
	public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(final Dao<MailMessage, Integer> dao) throws SQLException {
		final MailMessageCacheMap messagesCache = cache.getMessagesCache();
		final MailThreadRepresentationCache representationCache = cache.getThreadRepresentationCache();
		// This single object cache is used for both message and representation evictions, and
		// entries are told apart by entity class.
		final ObjectCache objectCache = dao.getObjectCache();
		for (MailBoxFolder folder : (java.util.List<MailBoxFolder>) cache.getFoldersCache().getCurrentAccountItems()) {
			final IndexQuery.Builder messageQueryBuilder = new IndexQuery.Builder()
					.equal(CacheIndexField.ACCOUNT, account)
					.equal(CacheIndexField.FOLDER, folder.getId())
					.setOffset(20);
			if (MailBoxFolder.isOutbox(folder)) {
				messageQueryBuilder.setComparator(new OutboxMessageComparator());
			}
			removeFromCache(MailMessage.class, objectCache, messagesCache, messageQueryBuilder.build());
			removeFromCache(MailThreadRepresentation.class, objectCache, representationCache, new IndexQuery.Builder()
					.equal(CacheIndexField.ACCOUNT, account)
					.equal(CacheIndexField.FOLDER, folder.getId())
					.setOffset(20).build()
			);
		}
		return new AsyncDbHandler.CommonResponse<>(0);
	}

	/**
	 * Removes each selected entity from the object cache by its class and generated id; entities
	 * not present are left alone.
	 */
	private <T extends RawId<ID> & Comparable<T>, ID> void removeFromCache(Class<T> tClass, ObjectCache objectCache, BaseIndexedCache<T, ID> cache, IndexQuery query) {
		for (T message : cache.select(query)) {
			//noinspection SuspiciousMethodCalls
			objectCache.remove(tClass, message.getGeneratedId());
		}
	}
}
