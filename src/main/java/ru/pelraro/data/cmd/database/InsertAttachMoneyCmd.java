/*
 * Stores one AttachMoney by transaction id, working on the copy returned by copy(). When a row
 * with the same tr_id exists, the copy takes that row's generated id, so createOrUpdate updates
 * that row instead of adding a second one. The response carries the stored copy and the
 * changed-line count.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AttachMoney;

public class InsertAttachMoneyCmd extends DatabaseCommandBase<AttachMoney, AttachMoney, Integer> {
    public InsertAttachMoneyCmd(Context context, AttachMoney item) {
        super(context, AttachMoney.class, item);
    }

    @SuppressWarnings("unchecked")
    @Override
    public AsyncDbHandler.CommonResponse<AttachMoney, Integer> execute(Dao<AttachMoney, Integer> dao) throws SQLException {
        AttachMoney toCreate = getParams().copy();
        AttachMoney item = (AttachMoney) ((Dao) dao).queryBuilder().where().eq("tr_id", toCreate.getTransactionId()).queryForFirst();
        if (item != null) {
            toCreate.setGeneratedId(item.getGeneratedId());
        }
        Dao.CreateOrUpdateStatus status = dao.createOrUpdate(toCreate);
        return new AsyncDbHandler.CommonResponse<>(toCreate, status.getNumLinesChanged());
    }
}
