/*
 * Deletes every stored row that belongs to one account login: attachments, message contents,
 * messages, folders, thread representations, threads, push filter actions, push filters and
 * aliases. The login always comes from the MailboxProfile passed as params, and each helper builds
 * its own ORMLite delete keyed on it. execute runs the helpers in a fixed order so that rows found
 * through other rows go before them, and it sums the deleted-row counts into the response. Message
 * and thread reference entries are removed through the repository built in the constructor.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import ru.pelraro.data.entities.Alias;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.MailEntityType;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.util.ReferenceRepoFactory;

public class ClearProfileDataCommand extends DatabaseCommandBase<MailboxProfile, MailboxProfile, String> {
    /**
     * Built from this command's own DAO provider; used to drop MESSAGE and THREAD reference
     * entries for the login before the matching rows are deleted.
     */
    private final MailEntityReferenceRepository referenceRepo;

    public ClearProfileDataCommand(Context context, MailboxProfile params, ReferenceRepoFactory repoFactory) {
        super(context, MailboxProfile.class, params);
        referenceRepo = repoFactory.createRepository(getDatabaseDaoProvider());
    }

    /**
     * Runs a raw query that selects only the id column of this account's messages and returns
     * those ids. An account with no messages gives an empty list.
     */
    List<String> getMessageIds() throws SQLException {
        Dao<MailMessage, String> daoMessage = getDao(MailMessage.class);
        List<String> msgIds = new ArrayList<>();
        QueryBuilder<MailMessage, String> qb = daoMessage.queryBuilder();
        qb.selectColumns("id").where().eq("account", getParams().getLogin());
        // queryRaw returns each row as a string array; with a single selected column, the id is at
        // index 0.
        List<String[]> allResultsRaw = daoMessage.queryRaw(qb.prepareStatementString()).getResults();
        for (String[] msgId : allResultsRaw) {
            msgIds.add(msgId[0]);
        }
        return msgIds;
    }

    /**
     * Matches content rows whose id is in the message id list collected earlier, further
     * restricted to this account.
     */
    private int deleteMessageContents(List<String> msgIds) throws SQLException {
        Dao<MailMessageContent, String> daoMailMessageContent = getDao(MailMessageContent.class);
        DeleteBuilder<MailMessageContent, String> mailMessageContentsDeleteBuilder = daoMailMessageContent.deleteBuilder();
        mailMessageContentsDeleteBuilder.where().in("id", msgIds).and().eq("account", getParams().getLogin());
        return mailMessageContentsDeleteBuilder.delete();
    }

    /**
     * Matches attachments whose mMessageContent_id is in the same message id list, restricted to
     * this account.
     */
    private int deleteAttaches(List<String> msgIds) throws SQLException {
        Dao<Attach, String> daoAttach = getDao(Attach.class);
        DeleteBuilder<Attach, String> attachDeleteBuilder = daoAttach.deleteBuilder();
        attachDeleteBuilder.where().in("mMessageContent_id", msgIds).and().eq("account", getParams().getLogin());
        return attachDeleteBuilder.delete();
    }

    /**
     * Reference entries of type MESSAGE for the login are dropped first, then every message row of
     * the account.
     */
    private int deleteMessages() throws SQLException {
        referenceRepo.deleteByTypeAndAccount(MailEntityType.MESSAGE, getParams().getLogin());
        Dao<MailMessage, String> daoMessage = getDao(MailMessage.class);
        DeleteBuilder<MailMessage, String> messageDeleteBuilder = daoMessage.deleteBuilder();
        messageDeleteBuilder.where().eq("account", getParams().getLogin());
        return messageDeleteBuilder.delete();
    }

    private int deleteFolders() throws SQLException {
        Dao<MailBoxFolder, String> daoMailBoxFolder = getDao(MailBoxFolder.class);
        DeleteBuilder<MailBoxFolder, String> folderDeleteBuilder = daoMailBoxFolder.deleteBuilder();
        folderDeleteBuilder.where().eq("account", getParams().getLogin());
        return folderDeleteBuilder.delete();
    }

    /**
     * Reference entries of type THREAD for the login are dropped first, then every thread row of
     * the account.
     */
    private int deleteThreads() throws SQLException {
        referenceRepo.deleteByTypeAndAccount(MailEntityType.THREAD, getParams().getLogin());
        Dao<MailThread, String> daoMailThread = getDao(MailThread.class);
        DeleteBuilder<MailThread, String> deleteThreadBuilder = daoMailThread.deleteBuilder();
        deleteThreadBuilder.where().eq("account", getParams().getLogin());
        return deleteThreadBuilder.delete();
    }

    /**
     * Representations are matched through a correlated EXISTS subquery: a representation is
     * deleted when a thread of this login has an id equal to its mail_thread column. The subquery
     * reads those thread rows, so this must run before deleteThreads.
     */
    private int deleteThreadRepresentations() throws SQLException {
        Dao<MailThreadRepresentation, Integer> daoThreadRepresentation = getDao(MailThreadRepresentation.class);
        DeleteBuilder<MailThreadRepresentation, Integer> repsDeleteBuilder = daoThreadRepresentation.deleteBuilder();
        Dao<MailThread, String> daoMailThread = getDao(MailThread.class);
        QueryBuilder<MailThread, String> queryBuilderThreads = daoMailThread.queryBuilder();
        // The raw fragment expands to id = mail_thread_representation.mail_thread, which ties the
        // inner thread query to the outer row being deleted.
        queryBuilderThreads.where().eq("account", getParams().getLogin()).and().raw(String.format("%s = %s.%s", "id", "mail_thread_representation", "mail_thread"));
        repsDeleteBuilder.where().exists(queryBuilderThreads);
        return repsDeleteBuilder.delete();
    }

    private int deletePushFilters() throws SQLException {
        Dao<PushFilterEntity,String> pushFiltersDao = getDao(PushFilterEntity.class);
        final DeleteBuilder<PushFilterEntity, String> deleteBuilder = pushFiltersDao.deleteBuilder();
        deleteBuilder.where().eq("account", getParams().getLogin());
        return deleteBuilder.delete();
    }

    /**
     * Actions are found by their item_id against the ids of this account's push filters, so the
     * filters must still exist. For that reason execute calls this before deletePushFilters.
     */
    private int deletePushFilterActions() throws SQLException {
        Dao<PushFilterEntity,String> pushFiltersDao = getDao(PushFilterEntity.class);
        // Loads this account's filter entities and maps each one to its id through the converter.
        final Collection<Long> filtersIds = CollectionUtils.collect(pushFiltersDao.queryBuilder().where().eq("account", getParams().getLogin()).query(), FilterAccessor.CONVERTER_FILTERS_TO_ID);
        Dao<PushFilterActionEntity,String> pushFilterActionsDao = getDao(PushFilterActionEntity.class);
        final DeleteBuilder<PushFilterActionEntity, String> deleteBuilder = pushFilterActionsDao.deleteBuilder();
        deleteBuilder.where().in("item_id", filtersIds);
        return deleteBuilder.delete();
    }

    private int deleteAliases() throws SQLException {
        Dao<Alias, String> aliasDao = getDao(Alias.class);
        DeleteBuilder<Alias, String> aliasDeleteBuilder = aliasDao.deleteBuilder();
        aliasDeleteBuilder.where().eq("account", getParams().getLogin());
        return aliasDeleteBuilder.delete();
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailboxProfile, String> execute(Dao<MailboxProfile, String> template) throws SQLException {
        // Ids are collected before any delete because attachments and contents are found through
        // them, while the messages themselves are removed later.
        List<String> messageIds = getMessageIds();
        // The total mixes rows from all tables; for example, 3 attachments, 2 contents and 2
        // messages add up to 7 before the remaining tables are counted.
        int affectedRows = deleteAttaches(messageIds);
        affectedRows += deleteMessageContents(messageIds);
        affectedRows += deleteMessages();
        affectedRows += deleteFolders();
        affectedRows += deleteThreadRepresentations();
        affectedRows += deleteThreads();
        affectedRows += deletePushFilterActions();
        affectedRows += deletePushFilters();
        affectedRows += deleteAliases();
        return new AsyncDbHandler.CommonResponse<>(affectedRows);
    }
}
