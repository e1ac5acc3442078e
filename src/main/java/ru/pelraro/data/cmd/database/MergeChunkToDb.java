/*
 * Merges one chunk of downloaded entities into a database table through a ContentMerger. onExecute
 * goes to executeDb, which runs on the "DATABASE" executor and turns a response carrying an
 * exception into a RuntimeException. execute copies the chunk, sorts it with the delegate's
 * comparator and gives it to the merger along with the chunk's first and last flags. Subclasses
 * supply only the delegate, which decides how stored rows are queried, removed, inserted and
 * updated.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;

public abstract class MergeChunkToDb<P extends MergeChunkToDb.Params<T>, T extends Identifier<?>, ID> extends DatabaseCommandBase<P, T, ID> {

	public MergeChunkToDb(Context context, Class<T> clazz, P params) {
		super(context, clazz, params);
	}

	@NonNull
	@Override
	protected CommandExecutor selectCodeExecutor(ExecutorSelector selector) {
		return selector.getExecutor("DATABASE");
	}

	@Override
	protected AsyncDbHandler.CommonResponse<T, ID> executeDb(ExecutorSelector selector) {
		AsyncDbHandler.CommonResponse<T, ID> commonResponse = super.executeDb(selector);
		// A null response passes through unchanged; only a response holding an exception is
		// rethrown, wrapped with the merge failure message.
		if (commonResponse != null && commonResponse.hasException()) {
			throw new RuntimeException("Merge to DB failed", commonResponse.getException());
		}
		return commonResponse;
	}

	@Override
	public AsyncDbHandler.CommonResponse<T, ID> execute(Dao<T, ID> tidDao) {
		// The chunk is copied so the in-place sort in mergeChunk leaves the list held by Params
		// untouched; the response is then built from this sorted copy.
		ArrayList<T> items = new ArrayList<T>(((Params<T>) getParams()).getItems());
		boolean result = mergeChunk(tidDao, items);
		// The merger's boolean outcome travels in this response, and MergeMailItems.execute casts
		// its payload back to Boolean.
		return new AsyncDbHandler.CommonResponse<T, ID>(items, items.size(), result);
	}

	private boolean mergeChunk(Dao<T, ID> tidDao, List<T> items) {
		ContentMerger<?, T> merger = new ContentMerger<>(((Params<T>) getParams()).isFirst(), ((Params<T>) getParams()).isLast(),
				createDelegate(tidDao));
		// The merger gets items in the delegate's comparator order; for folders that is ascending
		// id.
		Collections.sort(items, merger.getDelegate().getComparator());
		return merger.merge(items);
	}

	/**
	 * Each subclass binds the merge to a concrete table and account through the delegate it
	 * returns.
	 */
	protected abstract ContentMerger.ContentMergerDelegate<?, T> createDelegate(Dao<T, ID> dao);

	/**
	 * Describes one chunk: its items, the account they belong to, whether it is the first and/or
	 * last chunk of a load, and optional lower and upper bounds; first and last are passed on to
	 * ContentMerger.
	 */
	public static class Params<T> {
		private final List<T> items;
		private final String account;
		private final boolean first;
		private final boolean last;
		private final @Nullable String lowerBound;
		private final @Nullable String upperBound;

		public Params(List<T> items, String account, boolean first, boolean last, @Nullable String lowerBound, @Nullable String upperBound) {
			this.items = items;
			this.account = account;
			this.first = first;
			this.last = last;
			this.lowerBound = lowerBound;
			this.upperBound = upperBound;
		}

		/**
		 * A single self-contained chunk: it is both first and last and has no bounds.
		 */
		public Params(List<T> items, String account) {
			this(items, account, true, true, null, null);
		}

		public Params(List<T> items, LoadMailsParams<?> params, int size) {
			// first holds when size is 0; last holds only for a load at offset 0 that returned
			// fewer items than its limit, e.g. offset 0, limit 50 and 20 items gives last true,
			// while offset 50 gives false whatever the count.
			this(items, params.getAccount(), size == 0, params.getOffset() == 0 && items.size() < params.getLimit(), null , null);
		}

		public String getAccount() {
			return account;
		}

		public List<T> getItems() {
			return items;
		}

		public boolean isLast() {
			return last;
		}

		public boolean isFirst() {
			return first;
		}

		public @Nullable String getLowerBound() {
			return lowerBound;
		}

		public @Nullable String getUpperBound() {
			return upperBound;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof Params)) return false;
			Params<?> params = (Params<?>) o;
			return first == params.first && last == params.last && Objects.equals(items, params.items) && Objects.equals(account, params.account) && Objects.equals(lowerBound, params.lowerBound) && Objects.equals(upperBound, params.upperBound);
		}

		@Override
		public int hashCode() {
			return Objects.hash(items, first, last, account, lowerBound, upperBound);
		}
    }

	@Override
	protected Object onExecute(ExecutorSelector selector) {
		return executeDb(selector);
	}
}
