/*
 * Buffers the undo records of one operation in memory and writes them to the UndoOperation table
 * under a shared operation id. add tags the holder with a new id on first use, and close flushes
 * the buffer in one batch. iterator streams the stored rows for that id and rebuilds each
 * TableUndoInfo, with string arrays round-tripped through JSON.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.UndoOperation;

public class PersistentUndoHolder implements UndoHolder {

	/**
	 * Static, so every holder in the process draws a distinct operation id.
	 */
	private static final AtomicInteger operationCounter = new AtomicInteger();

	private final Dao<UndoOperation, ?> dao;
	private final List<TableUndoInfo<?>> pendingUndos = new ArrayList<>();
	/**
	 * -1 until the first add. An iterator requested before that queries for operation_id -1.
	 */
	private int operationId = -1;

	public PersistentUndoHolder(Context context) {
		dao = MailContentProvider.getDao(context, UndoOperation.class);
	}

	@Override
	public void add(TableUndoInfo<?> undo) {
		if (operationId == -1) {
			operationId = operationCounter.incrementAndGet();
		}
		// flush pending entries to the database once too many have accumulated
		if (pendingUndos.size() > 100) {
			// close only flushes here, and operationId is kept, so later records join the same
			// operation.
			close();
		}
		pendingUndos.add(undo);
	}

	@Override
	public CloseableIterator<TableUndoInfo<?>> iterator(boolean asc) {
		try {
			QueryBuilder<UndoOperation, ?> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("operation_id", operationId);
			// The caller must close the returned iterator to release the ORMLite cursor. asc picks
			// insertion order or its reverse by _id.
			return new UndoOperationIterator(queryBuilder.orderBy("_id", asc).iterator());
		} catch (SQLException ignored) {
			// A failed query yields an empty iterator instead of an exception.
			return new EmptyIterator<>();
		}
	}

	@Override
	public void close() {
		try {
			// The records are inserted inside one batch task, and the buffer is cleared only after
			// every create succeeds. Any exception is swallowed and leaves pendingUndos intact.
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					for (TableUndoInfo<?> info : pendingUndos) {
						dao.create(new UndoOperation(operationId,
								toJsonArray(info.getColumns()).toString(),
								toJsonArray(info.getKeyColumns()).toString(),
								info.getTableName(),
								info.getEntityClass().getName(),
								info.isReplace()));
					}
					pendingUndos.clear();
					return null;
				}
			});
		} catch (Exception ignored) {
		}
	}

	private static JSONArray toJsonArray(String[] sa) {
		JSONArray ja = new JSONArray();
		for (String s : sa) {
			// null elements become JSONObject.NULL so that parseStringArray can restore them as
			// null.
			Object value = (s == null) ? JSONObject.NULL : s;
			ja.put(value);
		}
		return ja;
	}

	private static class UndoOperationIterator implements CloseableIterator<TableUndoInfo<?>> {

		com.j256.ormlite.dao.CloseableIterator<UndoOperation> source;

		public UndoOperationIterator(com.j256.ormlite.dao.CloseableIterator<UndoOperation> iterator) {
			source = iterator;
		}

		@Override
		public boolean hasNext() {
			return source.hasNext();
		}

		@Override
		public TableUndoInfo next() {
			return toUndoInfo(source.next());
		}

		private TableUndoInfo<?> toUndoInfo(UndoOperation operation) {
			Class<?> clazz = null;
			try {
				// An unknown class name leaves clazz null in the rebuilt TableUndoInfo.
				clazz = Class.forName(operation.getClazz());
			} catch (ClassNotFoundException ignored) {
			}
			return new TableUndoInfo<>(clazz,
					operation.getTable(),
					parseStringArray(operation.getColumns()),
					parseStringArray(operation.getValues()),
					operation.isWithRemoveNewEntity());
		}

		private String[] parseStringArray(String json) {
			ArrayList<String> strings = new ArrayList<>();
			try {
				JSONArray ja = new JSONArray(json);
				for (int i = 0; i < ja.length(); i++) {
					// Malformed JSON stops the loop, and the elements parsed so far are returned.
					strings.add(ja.get(i) == JSONObject.NULL ? null : ja.getString(i));
				}
			} catch (JSONException ignored) {
			}
			return strings.toArray(new String[strings.size()]);
		}

		@Override
		public void close() {
			source.closeQuietly();
		}
	}

	private static class EmptyIterator<T> implements CloseableIterator<T> {

		@Override
		public void close() {
		}

		@Override
		public boolean hasNext() {
			return false;
		}

		@Override
		public T next() {
			throw new NoSuchElementException();
		}
	}
}
