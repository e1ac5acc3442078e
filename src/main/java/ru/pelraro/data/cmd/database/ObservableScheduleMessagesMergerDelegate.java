/*
 * Pages and trims one account's scheduled messages in the local database using one fixed order:
 * dated rows by ascending send_date, undated rows (send_date 0) last, and ties by descending _id.
 * buildQuery, removeTop, removeBottom and findLastMessage all sort this way. applyTopFilter and
 * applyBottomFilter turn a boundary message into a raw SQL predicate that selects the rows after
 * or before that message in this order. getComparator returns an OutboxMessageComparator for
 * in-memory ordering, and getRangeType reports ENTITY ranges.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "ObservableScheduleMessagesMergerDelegate")
public class ObservableScheduleMessagesMergerDelegate extends ObservableMessagesMergerDelegate {
	private final static Log log = Log.getLog(ObservableScheduleMessagesMergerDelegate.class);

	private final Comparator<MailMessage> outboxComparator = new OutboxMessageComparator();

	public ObservableScheduleMessagesMergerDelegate(Dao<MailMessage, Integer> messagesDatabaseHelper, Dao<MailMessageContent, Integer> contentDatabaseHelper, Dao<MailThreadRepresentation, Integer> mailThreadRepresentationDao, Dao<MailThread, Integer> mailThreadDao, String account, Long mailBoxFolderId) {
		super(messagesDatabaseHelper, contentDatabaseHelper, mailThreadRepresentationDao, mailThreadDao, account, mailBoxFolderId, null, null);
	}

	@Override
	protected PreparedQuery<MailMessage> buildQuery(QueryBuilder<MailMessage, Integer> messageBuilder, MailMessage topMessage, MailMessage bottomMessage, List<MailMessage> newItems) throws SQLException {
		// Selects the window from topMessage to bottomMessage with both ends included, limited to
		// the base selection and the account. Both boundaries are dereferenced, so neither may be
		// null here.
		Where<MailMessage, Integer> where = messageBuilder
				.orderByRaw(computeTopMessageId())
				.orderBy("_id", false)
				.where()
				.raw(baseSelection().getStatement())
				.and()
				.eq("account", getAccount());
		applyTopFilter(where, topMessage, true);
		applyBottomFilter(where, bottomMessage, true);

		return where.prepare();
	}

	@Override
	public int removeTop(MailMessage topMessage) {
		try {
			log.d("removeTop element: " + topMessage);
			// A null anchor leaves nothing to keep, so the call falls back to removeAll.
			if (topMessage == null) {
				return removeAll();
			}
			Where<MailMessage, Integer> where = baseWhere(getDao().queryBuilder()
					.orderByRaw(computeTopMessageId()).orderBy("_id", false));
			// Passing topMessage as a bottom boundary with the bound excluded matches only the
			// rows strictly before it. Everything above the top is removed and the top message
			// itself stays.
			applyBottomFilter(where, topMessage, false);
			return removeMessages(where.query());
		} catch (SQLException e) {
			log.e("Unable to remove top", e);
		}
		return 0;
	}

	@Override
	public int removeBottom(MailMessage bottomMessage) {
		try {
			log.d("removeBottom element: " + bottomMessage);
			if (bottomMessage == null) {
				return removeAll();
			}
			Where<MailMessage, Integer> where = baseWhere(getDao().queryBuilder()
					.orderByRaw(computeTopMessageId()).orderBy("_id", false));
			// Mirrors removeTop: using the bottom message as a top boundary without its bound
			// matches the rows strictly after it.
			applyTopFilter(where, bottomMessage, false);
			List<MailMessage> removeMessages = new ArrayList<>();
			for (MailMessage removeCandidate : where.query()) {
				// Rows below the bottom that already have content are kept. Only rows without
				// content are deleted.
				if (!removeCandidate.hasContent()) {
					removeMessages.add(removeCandidate);
				}
			}

			return removeMessages(removeMessages);
		} catch (SQLException e) {
			log.e("Unable to remove bottom", e);
		}
		return 0;
	}

	@Override
	public ContentMerger.Range getRangeType() {
		return ContentMerger.Range.ENTITY;
	}

	@Nullable
	@Override
	protected MailMessage findLastMessage() {
		try {
			// Returns the account's first row in the schedule order and ignores the base
			// selection. Returns null when there is no row or the query fails.
			return (MailMessage) getDao().queryBuilder()
					.orderByRaw(computeTopMessageId()).orderBy("_id", false)
					.where().eq("account", getAccount()).queryForFirst();
		} catch (SQLException e) {
			return null;
		}
	}

	// Orders scheduled messages by send date, messages without a send date (0) go last
	private String computeTopMessageId() {
		// %1$s fills both column slots, which gives CASE WHEN `send_date` = 0 THEN 1 ELSE 0 END,
		// `send_date`. Callers then add _id descending as the tiebreaker.
		return String.format("CASE WHEN `%1$s` = 0 THEN 1 ELSE 0 END, `%1$s`", "send_date");
	}

	/**
	 * fromTop true keeps the boundary row (_id <=), and false drops it (_id <). Example: a top
	 * with send date 500 and id 42 gives (CASE WHEN send_date = '500' THEN _id <= '42' ELSE
	 * (send_date = 0 OR send_date > '500') END). That matches same-date rows with an equal or
	 * smaller id, every later dated row and every undated row.
	 */
	private void applyTopFilter(Where<MailMessage, Integer> where, MailMessage topMessage, boolean fromTop) {
		String idPredicate = buildIdComparison(topMessage.getId(), false, fromTop);
		// An undated top is in the last group, so only undated rows past it by id can follow it.
		if (topMessage.getSendDate() > 0) {
			where.and().raw(String.format("(CASE WHEN `%1$s` = '%2$d' THEN %3$s ELSE (`%1$s` = 0 OR `%1$s` > '%2$d') END)", "send_date", topMessage.getSendDate(), idPredicate));
		} else {
			where.and().raw(String.format("(`%s` = 0 AND %s)", "send_date", idPredicate));
		}
	}

	/**
	 * Reverse of applyTopFilter: the id test is >= (or > when includeLimit is false), and the
	 * other dated rows must be earlier. For an undated bottom every dated row comes before it,
	 * hence send_date > 0 OR the id test.
	 */
	private void applyBottomFilter(Where<MailMessage, Integer> where, MailMessage bottomMessage, boolean includeLimit) {
		String idPredicate = buildIdComparison(bottomMessage.getId(), true, includeLimit);
		if (bottomMessage.getSendDate() > 0) {
			where.and().raw(String.format("(CASE WHEN `%1$s` = '%2$d' THEN %3$s ELSE (`%1$s` != 0 AND `%1$s` < '%2$d') END)", "send_date", bottomMessage.getSendDate(), idPredicate));
		} else {
			where.and().raw(String.format("(`%s` > 0 OR %s)", "send_date", idPredicate));
		}
	}

	/**
	 * desc true gives > for rows before a boundary under descending _id, and false gives <.
	 * includeBound appends the =.
	 */
	private String buildIdComparison(String id, boolean desc, boolean includeBound) {
		return String.format("`%s` %s%s '%s'", "_id", desc ? ">" : "<", includeBound ? "=" : "", id);
	}

	@Override
	public Comparator<MailMessage> getComparator() {
		return outboxComparator;
	}
}
