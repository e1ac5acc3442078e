/*
 * Deletes one mail message, identified by an account and a message id, together with what hangs
 * off its content row. The content row is looked up first; if it exists, the content row, its
 * attachments, its attach links and its cloud attachments are deleted. The message itself is
 * deleted last, after its entries in the reference repository. The response carries the number of
 * message rows deleted, and an SQLException from any step becomes an error response.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.network.AccountAndIDParams;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "DeleteMessageCommand", logLevel = Level.D)
public class DeleteMessageCommand extends DatabaseCommandBase<AccountAndIDParams<String>, MailMessage, Integer> {

    private static final Log log = Log.getLog(DeleteMessageCommand.class);
    /**
     * These side-table DAOs are read once in the constructor straight from MailContentProvider,
     * not through the command's DAO provider.
     */
    private final Dao<MailMessageContent, Integer> messageContentDao;
    private final Dao<Attach, String> attachDao;
    private final Dao<AttachLink, Integer> attachLinkDao;
    private final Dao<AttachCloud, Integer> cloudAttachDao;
    private final MailEntityReferenceRepository referenceRepository;

    public DeleteMessageCommand(Context applicationContext, AccountAndIDParams<String> params, ReferenceRepoFactory referenceRepoFactory) {
        super(applicationContext, MailMessage.class, params);
        messageContentDao = MailContentProvider.getMailsContentDao(applicationContext);
        attachDao = MailContentProvider.getAttachDao(applicationContext);
        attachLinkDao = MailContentProvider.getAttachLinkDao(applicationContext);
        cloudAttachDao = MailContentProvider.getCloudAttachmentsDao(applicationContext);
        // Unlike the DAOs above, the repository obtains its DAOs through this command's provider
        // selection.
        referenceRepository = referenceRepoFactory.createRepository(getDatabaseDaoProvider());
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) throws SQLException {
        try {
            // The container is fetched before its row is deleted because the deletes below match
            // on its row id, which the in-memory object still holds afterwards.
            final MailMessageContent container = findMessageContent();
            if (container != null) {
                deleteMailMessageContent();
                deleteAttachments(container);
                deleteAttachLinks(container);
                deleteCloudAttachments(container);
            }
            int deletedCount = deleteMessage(dao);
            return new AsyncDbHandler.CommonResponse<>(deletedCount);
        } catch (SQLException e) {
            e.printStackTrace();
            return new AsyncDbHandler.CommonResponse<>(e);
        }
    }

    private int deleteMessage(Dao<MailMessage, Integer> dao) throws SQLException {
        // The message matches on _id equal to the params' value and on account equal to the
        // params' id. Only the first match is deleted, and 0 is returned when none exists.
        final MailMessage message = dao.queryBuilder()
                .where()
                .eq("_id", ((AccountAndIDParams) getParams()).getValue())
                .and()
                .eq("account", ((AccountAndIDParams) getParams()).getId())
                .queryForFirst();
        if (message != null) {
            // Reference entries for the message are removed before the message row itself.
            referenceRepository.deleteByMessage(message);
            return dao.delete(message);
        }
        return 0;
    }

    private MailMessageContent findMessageContent() throws SQLException {
        // Uses the same _id and account filter as deleteMessage, applied to the content table.
        return messageContentDao.queryBuilder()
                .where()
                .eq("_id", ((AccountAndIDParams) getParams()).getValue())
                .and()
                .eq("account", ((AccountAndIDParams) getParams()).getId())
                .queryForFirst();
    }

    private void deleteMailMessageContent() throws SQLException {
        // Deletes content rows by the filter rather than by the fetched object, so every matching
        // row goes, not just the first.
        final DeleteBuilder<MailMessageContent, Integer> builder = messageContentDao.deleteBuilder();
        builder
                .where()
                .eq("_id", ((AccountAndIDParams) getParams()).getValue())
                .and()
                .eq("account", ((AccountAndIDParams) getParams()).getId()).prepare();
        int count = messageContentDao.delete(builder.prepare());
        log.d("deleteMailMessageContent, delete count = " + count);
    }

    private void deleteAttachments(MailMessageContent container) throws SQLException {
        final DeleteBuilder<Attach, String> builder = attachDao.deleteBuilder();
        // Attachments point to the content row through mMessageContent_id, attach links through
        // messageContent_id and cloud attachments through messageContent. Each of these deletes
        // logs its count.
        builder
                .where()
                .eq("mMessageContent_id", container.getRowId())
                .prepare();

        int count = attachDao.delete(builder.prepare());
        log.d("deleteMailAttachments, delete count = " + count);
    }

    private void deleteAttachLinks(MailMessageContent container) throws SQLException {
        final DeleteBuilder<AttachLink, Integer> builder = attachLinkDao.deleteBuilder();
        builder
                .where()
                .eq("messageContent_id", container.getRowId())
                .prepare();

        int count = attachLinkDao.delete(builder.prepare());
        log.d("deleteMailAttachLinks, delete count = " + count);
    }

    private void deleteCloudAttachments(MailMessageContent container) throws SQLException {
        final DeleteBuilder<AttachCloud, Integer> builder = cloudAttachDao.deleteBuilder();
        builder
                .where()
                .eq("messageContent", container.getRowId())
                .prepare();

        int count = cloudAttachDao.delete(builder.prepare());
        log.d("deleteMailCloudAttachments, delete count = " + count);
    }
}
