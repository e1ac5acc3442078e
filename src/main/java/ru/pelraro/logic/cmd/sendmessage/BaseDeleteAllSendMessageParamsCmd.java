/*
 * Deletes every stored send-message parameter row whose getFilterColumn() column equals the
 * command params, together with their child rows. It first queries only the ids of matching rows.
 * It then deletes AttachPersistInfo and RemovedAttachedFileIndex rows whose send_params_id is in
 * that id list. Only after the children are gone does it delete the parent rows by id. Subclasses
 * choose only the filter column and the param type.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.RemovedAttachedFileIndex;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public abstract class BaseDeleteAllSendMessageParamsCmd<P> extends DatabaseCommandBase<P, SendMessagePersistParamsImpl, Long> {

    public BaseDeleteAllSendMessageParamsCmd(Context context, P params) {
        super(context, SendMessagePersistParamsImpl.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> execute(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        Dao<AttachPersistInfo, Long> attachPersistInfoDao = getDao3(AttachPersistInfo.class);
        Dao<RemovedAttachedFileIndex, Long> removedAttachedFileIndexDao = getDao3(RemovedAttachedFileIndex.class);

        QueryBuilder<SendMessagePersistParamsImpl, Long> queryBuilder = dao.queryBuilder();
        // Only id is selected, so the loaded objects are used just for getId().
        queryBuilder.selectColumns("id");
        Where<SendMessagePersistParamsImpl, Long> where = queryBuilder.where();
        where.eq(getFilterColumn(), getParams());
        List<Long> idList = new ArrayList<>();
        for (SendMessagePersistParamsImpl obj : queryBuilder.query()) {
            idList.add(obj.getId());
        }
        // Child rows are removed before their parents, so no child is left pointing at a deleted
        // send_params_id.
        deleteRowsByIds(attachPersistInfoDao, "send_params_id", idList);
        deleteRowsByIds(removedAttachedFileIndexDao, "send_params_id", idList);
        // The response carries the number of parent rows deleted by deleteIds.
        return new AsyncDbHandler.CommonResponse<>(dao.deleteIds(idList));
    }

    // column compared with the command params to select the rows to delete
    protected abstract String getFilterColumn();

    private void deleteRowsByIds(Dao<?, Long> dao, String idField, List<Long> idList) throws SQLException {
        DeleteBuilder<?, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().in(idField, idList);
        deleteBuilder.delete();
    }
}
