/*
 * Saves an outgoing message's persisted parameters on a copy stamped with the current time, then
 * saves its attachment records, money attachments and removed-attachment indexes in their own
 * tables. The response returns that stamped copy together with the line count for the main row
 * only.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Collection;

import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.RemovedAttachedFileIndex;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;

public class InsertSendMessageParamsCmd extends DatabaseCommandBase<SendMessagePersistParamsImpl, SendMessagePersistParamsImpl, Long> {

    public InsertSendMessageParamsCmd(Context context, SendMessagePersistParamsImpl sendMessageParams) {
        super(context, SendMessagePersistParamsImpl.class, sendMessageParams);
    }

    @Override
    public AsyncDbHandler.CommonResponse<SendMessagePersistParamsImpl, Long> execute(Dao<SendMessagePersistParamsImpl, Long> dao) throws SQLException {
        // Working on a copy keeps the create date off the caller's object. The copy is what gets
        // written and what the response returns.
        SendMessagePersistParamsImpl attachedParams = getParams().copy();
        attachedParams.setCreateDate(System.currentTimeMillis());
        // Only this status feeds the reported count. Line counts from the three child saves below
        // are not included.
        Dao.CreateOrUpdateStatus status = dao.createOrUpdate(attachedParams);
        saveAttachInfos(attachedParams.getAttachInfos());
        saveMoneyAttaches(attachedParams.getMoneyAttaches());
        saveRemovedAttachIndexes(attachedParams.getRemovedAttachedFileIndexes());
        return new AsyncDbHandler.CommonResponse<>(attachedParams, status.getNumLinesChanged());
    }

    private void saveMoneyAttaches(Collection<AttachMoney> moneyAttaches) throws SQLException {
        for (AttachMoney moneyAttach : moneyAttaches) {
            // getDao is fetched anew for every money attachment inside the loop, not once before
            // it.
            Dao<AttachMoney, ?> dao = getDao(AttachMoney.class);
            // Looks up an existing row with the same transaction id in the "tr_id" column. Reusing
            // its generated id makes createOrUpdate update that row instead of adding a second one
            // for the same transaction.
            AttachMoney old = dao.queryBuilder()
                    .where()
                    .eq("tr_id", moneyAttach.getTransactionId())
                    .queryForFirst();
            if (old != null) {
                moneyAttach.setGeneratedId(old.getGeneratedId());
            }
            dao.createOrUpdate(moneyAttach);
        }
    }


    private void saveAttachInfos(Collection<AttachPersistInfo> attachInfos) throws SQLException {
        Dao<AttachPersistInfo, ?> dao = getDao(AttachPersistInfo.class);
        for (AttachPersistInfo info : attachInfos) {
            // Each info is created or updated by its own id. No lookup by another column is done
            // here, unlike the money attachments.
            dao.createOrUpdate(info);
        }
    }

    private void saveRemovedAttachIndexes(Collection<RemovedAttachedFileIndex> removedAttachedFileIndexes) throws SQLException {
        Dao<RemovedAttachedFileIndex, ?> dao = getDao(RemovedAttachedFileIndex.class);
        for (RemovedAttachedFileIndex idx : removedAttachedFileIndexes) {
            dao.createOrUpdate(idx);
        }
    }
}
