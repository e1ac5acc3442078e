/*
 * Database command run after an attachment request, on the database executor. execute reloads the
 * stored attachment row by its generated id and passes the request and that row to
 * AttachmentsLogger for error reporting. When statistics are required, it increments the request
 * and download counters in a single UPDATE limited to that row. The response carries the number of
 * rows updated, 0 when statistics are off.
 */
package ru.pelraro.logic.cmd.attachments;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.server.AttachRequestCommand;
import ru.pelraro.data.entities.RawId;
import ru.pelraro.logic.cmd.AttachmentsLogger;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.AttachStatus;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.ServerCommandBase;

public class UpdateAttachStatus<T extends AttachInformation> extends DatabaseCommandBase<AttachRequestCommand, T, Integer> {

    public UpdateAttachStatus(Context context, Class<T> tClass, AttachRequestCommand params) {
        super(context, tClass, params);
    }

    @NonNull
    @Override
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        return executorSelector.getExecutor("DATABASE");
    }

    @Override
    public AsyncDbHandler.CommonResponse<T, Integer> execute(Dao<T, Integer> attachInfoDao) throws SQLException {
        // The attachment in the request params is cast to AttachStatus, and later to RawId, so it
        // must implement both. The row read back from the database, not the in-memory attachment,
        // is what the logger and the update use.
        AttachStatus lastAttachStatus = queryAttachStatus(attachInfoDao,
                (AttachStatus) getParams().getParams().getAttach());
        AttachmentsLogger attachmentsLogger = new AttachmentsLogger(getParams(), lastAttachStatus);
        attachmentsLogger.reportErrors();
        return new AsyncDbHandler.CommonResponse<T, Integer>(updateAttachCounters(attachInfoDao, lastAttachStatus));
    }

    private AttachStatus queryAttachStatus(Dao<T, Integer> attachInfoDao, AttachStatus attachStatus) throws SQLException {
        return (AttachStatus) attachInfoDao.queryBuilder().where()
                .eq(attachStatus.getIdColumn(), ((RawId) attachStatus).getGeneratedId())
                .queryForFirst();
    }

    private int updateAttachCounters(Dao<T, Integer> attachInfoDao, AttachStatus attachStatus) throws SQLException {
        if (getParams().isStatisticsRequired()) {
            UpdateBuilder<T, Integer> updateBuilder = attachInfoDao.updateBuilder();
            // times_requested grows on every statistics run; times_downloaded grows only when the
            // server status is OK and the downloaded file exists on disk.
            incrementColumn(updateBuilder, "times_requested");
            if (ServerCommandBase.statusOK(getParams().getResult())) {
                // statusOK returning true is taken to mean the result is a CommandStatus.OK
                // holding an AttachRequest.Result.
                AttachRequest.Result result = ((CommandStatus.OK<AttachRequest.Result>) getParams().getResult()).getData();
                if (result.getFile().exists()) {
                    incrementColumn(updateBuilder, "times_downloaded");
                    if (getParams().getParams().getAttach().isUnstableData()) {
                        // For attachments flagged as unstable data, the stored content_length is
                        // overwritten with the downloaded byte count.
                        updateBuilder.updateColumnValue("content_length", result.getBytes());
                    }
                }
            }
            // Limits the update to the one attachment row; without this WHERE the counters of
            // every row in the table would change.
            restrictToAttach(updateBuilder.where(), attachStatus);
            return updateBuilder.update();
        } else {
            return 0;
        }
    }

    private StatementBuilder<T, ?> incrementColumn(UpdateBuilder<T, ?> updateBuilder, String columnName) throws SQLException {
        // Produces an expression such as " ( times_requested + 1 )", so the increment happens
        // inside the database in one statement, not as a read and write from Java.
        return updateBuilder.updateColumnExpression(columnName, " ( " + columnName + " + 1 )");
    }

    /**
     * Uses the same id column and generated id as queryAttachStatus, so the update hits the row
     * that was read.
     */
    private void restrictToAttach(Where<T, ?> where, AttachStatus attachStatus) throws SQLException {
        where.eq(attachStatus.getIdColumn(), ((RawId) attachStatus).getGeneratedId());
    }
}
