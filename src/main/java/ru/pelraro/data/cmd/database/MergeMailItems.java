/*
 * Base for merging a chunk of mail messages tied to a container id of type ID. execute runs the
 * generic chunk merge, then reduces its response to a Result holding the success flag, the id of
 * the last message in the sorted chunk, the chunk's last flag and the merge events a subclass
 * reports. Params adds the container id to the base chunk description.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.cmd.LoadMailsParams;

public abstract class MergeMailItems<ID> extends MergeChunkToDb<MergeMailItems.Params<ID>, MailMessage, Integer> {


	public MergeMailItems(Context context, Params<ID> params) {
		super(context, MailMessage.class, params);
	}

	Dao<MailMessageContent, Integer> getContentDao() {
		// DAO for the MailMessageContent table, handed on to subclasses' delegates.
		return getDao(MailMessageContent.class);
	}

	@Override
	public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) {
		AsyncDbHandler.CommonResponse<MailMessage, Integer> superResult = super.execute(dao);
		// The base response's payload is the merger's boolean outcome.
		boolean result = (Boolean) superResult.getPayload();
		// Items are the sorted chunk copy, so this is the id of its last element in comparator
		// order; an empty or missing list gives null.
		String lastId = superResult.getItems() != null && superResult.getItems().size() > 0 ? superResult.getItems().get(superResult.getItems().size() - 1).getId() : null;
		return new AsyncDbHandler.CommonResponse<>(new Result(result, lastId, getParams().isLast(), getEvents()));
	}

	protected List<MergeEvent<MailMessage>> getEvents() {
		// No events by default; MergeMessages overrides this with its delegate's events.
		return Collections.emptyList();
	}

	public static class Params<ID> extends MergeChunkToDb.Params<MailMessage> {
		private final ID containerId;

		public Params(List<MailMessage> items, LoadMailsParams<ID> params, int size) {
			// first and last follow the load-parameter rules of the base Params; the container id
			// comes from the load parameters.
			super(items, params, size);
			containerId = params.getContainerId();
		}

		/**
		 * Lets the caller set first, last and the bounds directly while account and container come
		 * from the load parameters.
		 */
		public Params(List<MailMessage> items, LoadMailsParams<ID> params, boolean first, boolean last, @Nullable String lowerBound, @Nullable String upperBound) {
			super(items, params.getAccount(), first, last, lowerBound, upperBound);
			containerId = params.getContainerId();
		}

		public ID getContainerId() {
			return containerId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			// Requires the exact same class, then base field equality, then an equal container id.
			if (o == null || getClass() != o.getClass()) return false;
			if (!super.equals(o)) return false;
			Params<?> params = (Params<?>) o;
			return Objects.equals(containerId, params.containerId);
		}

		@Override
		public int hashCode() {
			// Extends the base hash with the container id, using 0 for null.
			return super.hashCode() * 31 + (containerId != null ? containerId.hashCode() : 0);
		}
	}

	/**
	 * Outcome of one message chunk merge as callers see it.
	 */
	public static class Result implements MergeResult {
		private final boolean success;
		private final String lastId;
		private final boolean last;
		private final List<MergeEvent<MailMessage>> events;

		public Result(boolean success, String lastId, boolean last, List<MergeEvent<MailMessage>> events) {
			this.success = success;
			this.lastId = lastId;
			this.last = last;
			this.events = events;
		}

		@Override
		public boolean isSuccessful() {
			return success;
		}


		@Override
		public List<MergeEvent<MailMessage>> getEvents() {
			return events;
		}

		public String getLastId() {
			return lastId;
		}

		public boolean isLast() {
			return last;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			Result result = (Result) o;
			if (success != result.success) return false;
			if (last != result.last) return false;
			// events take no part in equality or the hash, so results with the same flags and last
			// id are equal whatever events they carry.
			return Objects.equals(lastId, result.lastId);
		}

		@Override
		public int hashCode() {
			int result = success ? 1 : 0;
			result = 31 * result + (lastId != null ? lastId.hashCode() : 0);
			result = 31 * result + (last ? 1 : 0);
			return result;
		}
	}
}
