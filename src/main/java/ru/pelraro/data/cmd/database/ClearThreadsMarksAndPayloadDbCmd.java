/*
 * Clears the same change bits on the given thread representations as its parent and, in the same
 * UPDATE, sets the changes_payload column to the empty string.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.entities.MailThreadRepresentation;

public class ClearThreadsMarksAndPayloadDbCmd extends ClearThreadsMarksDbCmd {
	public ClearThreadsMarksAndPayloadDbCmd(Context context, Params params) {
		super(context, params);
	}

	@Override
	protected UpdateBuilder<MailThreadRepresentation, Integer> createUpdateBuilder(Dao<MailThreadRepresentation, Integer> template) throws SQLException {
		final UpdateBuilder<MailThreadRepresentation, Integer> builder = super.createUpdateBuilder(template);
		builder.updateColumnValue("changes_payload", "");
		return builder;
	}
}
