/*
 * Deletes every stored message of one folder in one account, together with the message references
 * held in that folder. The params id is the account and the params value is the folder id. The
 * response carries the number of messages deleted.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.content.MailEntityContainerType;
import ru.pelraro.logic.content.MailEntityType;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.util.ReferenceRepoFactory;

public class CleanLocalFolder extends DatabaseCommandBase<AccountAndIDParams<Long>, MailMessage, Integer> {

    /**
     * Built from this command's DAO provider through the factory passed in.
     */
    private final MailEntityReferenceRepository referenceRepository;

    public CleanLocalFolder(Context context, AccountAndIDParams<Long> params, ReferenceRepoFactory referenceRepoFactory) {
        super(context, MailMessage.class, params);
        referenceRepository = referenceRepoFactory.createRepository(getDatabaseDaoProvider());
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) throws SQLException {
        // References are removed first, keyed by the account and by the folder id as a string. The
        // messages are then loaded and deleted.
        referenceRepository.deleteByContainer(MailEntityType.MESSAGE, getParams().getId(), MailEntityContainerType.FOLDER,
                getParams().getValue().toString());

        List<MailMessage> localMessages = dao.queryBuilder()
                .where()
                .eq("mFolder", getParams().getValue())
                .and()
                .eq("account", getParams().getId())
                .query();
        // Deletes the loaded rows and returns the count that the DAO reports.
        return new AsyncDbHandler.CommonResponse<>(dao.delete(localMessages));
    }
}
