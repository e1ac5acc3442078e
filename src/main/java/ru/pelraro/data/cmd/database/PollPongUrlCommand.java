/*
 * Dequeues one PongUrl: it finds the row with the fewest retries, deletes it, and returns it in
 * the response, or returns a null result when the table is empty.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.PongUrl;

public class PollPongUrlCommand extends DatabaseCommandBase<Void,PongUrl, Integer> {

	public PollPongUrlCommand(Context context) {
		super(context, PongUrl.class, null);
	}

	@Override
	public AsyncDbHandler.CommonResponse<PongUrl, Integer> execute(Dao<PongUrl, Integer> dao) throws SQLException {
		// Ties on retries are resolved by the database's natural order.
		PongUrl pongUrl = dao
				.queryBuilder()
				.orderBy("retries", true)
				.queryForFirst();
		if (pongUrl != null) {
			dao.delete(pongUrl);
		}
		return new AsyncDbHandler.CommonResponse<>(pongUrl);
	}
}
