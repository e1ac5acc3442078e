/*
 * Persists the outcome of a content merge through an ORMLite Dao. The removed, updated and
 * inserted merge callbacks each write to the database and bump a counter, and endMerge logs the
 * totals. Range reads go through the subclass's buildQuery, so a subclass only decides which rows
 * lie between start and end. Read failures are swallowed and give an empty list or a zero count,
 * while write failures abort the merge with IllegalStateException.
 */
package ru.pelraro.logic.content;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.entities.Identifier;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "DbMergerDelegate")
public abstract class DbMergerDelegate<Key extends Comparable<Key>, T extends Identifier<Key>, ID>
		extends ContentMerger.ContentMergerDelegate<Key, T> implements EntityMapper<T> {
	private static final Log log = Log.getLog(DbMergerDelegate.class);
	private final Dao<T, ID> dao;
	/**
	 * These counters are bumped by the write callbacks and read only by endMerge's log line.
	 * removed grows by one per onItemsRemoved call, so deleting a list of three items adds one.
	 */
	protected int added;
	protected int removed;
	protected int changed;

	public DbMergerDelegate(Dao<T, ID> dao) {
		this.dao = dao;
	}

	public DbMergerDelegate(Dao<T, ID> dao, Comparator<T> comparator) {
		super(comparator);
		this.dao = dao;
	}

	@Override
	public List<T> getEntityRange(T start, T end, List<T> buffer) {
		try {
			return dao.query(buildQuery(dao.queryBuilder(), start, end, buffer));
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	@Override
	public long getTotalCount() {
		try {
			return dao.countOf(dao.queryBuilder().setCountOf(true).prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public void beginMerge(List<T> mergedBuffer) {
		super.beginMerge(mergedBuffer);
	}

	@Override
	public void endMerge() {
		super.endMerge();
		log.d("merge results: added " + added + ", changed " + changed + ", removed " + removed);
	}

	protected abstract PreparedQuery<T> buildQuery(QueryBuilder<T, ID> queryBuilder, T start, T end, List<T> buffer) throws SQLException;

	public Dao<T, ID> getDao() {
		return dao;
	}

	@Override
	public void onItemsRemoved(List<T> removedItems, int offset) {
		super.onItemsRemoved(removedItems, offset);
		try {
			dao.delete(removedItems);
			removed++;
		} catch (SQLException e) {
			throw new IllegalStateException("Can't delete elements", e);
		}
	}

	@Override
	public void onItemUpdated(T oldItem, T newItem, int offset) {
		super.onItemUpdated(oldItem, newItem, offset);
		// mapFrom runs before the write, so whatever it moves between oldItem and newItem is part
		// of the stored row.
		mapFrom(oldItem, newItem);
		try {
			dao.update(newItem);
			changed++;
		} catch (SQLException e) {
			throw new IllegalStateException("Can't update element", e);
		}
	}

	@Override
	public void onItemInserted(T item, int offset) {
		super.onItemInserted(item, offset);
		try {
			// createOrUpdate is used instead of create, so an item whose id already exists
			// overwrites that row rather than failing.
			dao.createOrUpdate(item);
			added++;
		} catch (SQLException e) {
			throw new IllegalStateException("Can't add element ", e);
		}
	}


}
