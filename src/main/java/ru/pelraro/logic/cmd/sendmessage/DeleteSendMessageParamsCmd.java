/*
 * Deletes one stored send-message parameter row by id, after dealing with the rows that reference
 * it. AttachPersistInfo and RemovedAttachedFileIndex rows with that send_params_id are deleted
 * outright. AttachMoney rows are kept, but their send_mail_persist_params link is set to null. The
 * response carries the deleteById count, which is 0 when no row had the id.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.RemovedAttachedFileIndex;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

/**
 * The Long params is the row id; it serves both as the parent key and as the child foreign key
 * value.
 */
public class DeleteSendMessageParamsCmd extends DatabaseCommandBase<Long, SendMessagePersistParamsImpl, Long> {

    public DeleteSendMessageParamsCmd(Context context, Long params) {
        super(context, SendMessagePersistParamsImpl.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> execute(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        // Dependent rows are handled before the parent delete, so none is left referencing a
        // removed id.
        deleteAttachPersistInfo();
        deleteRemovedAttachIndexes();
        clearAttachMoneyLinks();
        return new AsyncDbHandler.CommonResponse<>(dao.deleteById(getParams()));
    }

    private void clearAttachMoneyLinks() throws SQLException {
        Dao<AttachMoney,Long> attachMoneyDao = getDao3(AttachMoney.class);
        UpdateBuilder<AttachMoney, Long> attachMoneyLongUpdateBuilder = attachMoneyDao.updateBuilder();
        attachMoneyLongUpdateBuilder.where().eq("send_mail_persist_params", getParams());
        // The link is nulled rather than deleting AttachMoney, so those rows outlive the send
        // parameters.
        attachMoneyLongUpdateBuilder.updateColumnValue("send_mail_persist_params", null);
        attachMoneyLongUpdateBuilder.update();
    }

    private void deleteAttachPersistInfo() throws SQLException {
        Dao<AttachPersistInfo, Long> attachPersistInfoLongDao = getDao3(AttachPersistInfo.class);
        DeleteBuilder<AttachPersistInfo, Long> builder = attachPersistInfoLongDao.deleteBuilder();
        builder.where().eq("send_params_id", getParams());
        builder.delete();
    }

    private void deleteRemovedAttachIndexes() throws SQLException {
        Dao<RemovedAttachedFileIndex, Long> dao = getDao3(RemovedAttachedFileIndex.class);
        DeleteBuilder<RemovedAttachedFileIndex, Long> builder = dao.deleteBuilder();
        builder.where().eq("send_params_id", getParams());
        builder.delete();
    }
}
