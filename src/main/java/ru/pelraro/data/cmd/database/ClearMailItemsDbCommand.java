/*
 * Deletes all stored messages, thread representations, threads and meta threads of the account
 * given as params. Entity references of each type for that account are removed as well. The
 * response carries the total number of deleted rows, and reference deletions are not counted in
 * it.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailEntityType;
import ru.pelraro.util.ReferenceRepoFactory;

public class ClearMailItemsDbCommand extends DatabaseCommandBase<String, MailMessage, String> {
    private final MailEntityReferenceRepository referenceRepository;

    public ClearMailItemsDbCommand(Context context, String account, ReferenceRepoFactory referenceRepoFactory) {
        super(context, MailMessage.class, account);
        referenceRepository = referenceRepoFactory.createRepository(getDatabaseDaoProvider());
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, String> execute(Dao<MailMessage, String> dao) throws SQLException {
        int affected = 0;
        // Messages of the account are deleted first.
        affected += deleteByAccount(MailMessage.class, "account");
        // Thread ids are read before the threads are deleted, because representations are found
        // only through those ids.
        affected += deleteRepresentations(listThreadIds());
        referenceRepository.deleteByTypeAndAccount(MailEntityType.MESSAGE, getParams());
        // Threads are deleted after their representations and message references.
        affected += deleteByAccount(MailThread.class, "account");
        referenceRepository.deleteByTypeAndAccount(MailEntityType.THREAD, getParams());
        affected += deleteByAccount(MetaThread.class, "account");
        referenceRepository.deleteByTypeAndAccount(MailEntityType.META_THREAD, getParams());

        return new AsyncDbHandler.CommonResponse<>(affected);
    }

    /**
     * Deletes rows of any entity type whose account column equals the params account.
     */
    private <T> int deleteByAccount(Class<T> cls, String accountFieldName) throws SQLException {
        DeleteBuilder<T, ?> db = getDao(cls).deleteBuilder();
        db.where().eq(accountFieldName, getParams());
        return db.delete();
    }

    /**
     * Selects only the id column and runs it as a raw query, so each row arrives as a String array
     * whose first element is the thread id.
     */
    private List<String> listThreadIds() throws SQLException {
        Dao<MailThread, String> dao = getDao(MailThread.class);
        List<String> result = new ArrayList<>();
        QueryBuilder<MailThread, String> qb = dao.queryBuilder();
        qb.selectColumns("id").where().eq("account", getParams());
        GenericRawResults<String[]> results = dao.queryRaw(qb.prepareStatementString());
        for (String[] res : results.getResults()) {
            result.add(res[0]);
        }
        return result;
    }

    /**
     * Deletes representations whose mail_thread value is one of the given thread ids.
     */
    private int deleteRepresentations(List<String> ids) throws SQLException {
        DeleteBuilder<MailThreadRepresentation, ?> db = getDao(MailThreadRepresentation.class).deleteBuilder();
        db.where().in("mail_thread", ids);
        return db.delete();
    }
}
