package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.cmd.server.parser.PushMessageParser;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.util.ReferenceRepoFactory;
import ru.pelraro.util.push.NewMailPush;

/**
 * Stores a message parsed from a new-mail push and keeps its thread, thread representation, folder
 * unread count and meta threads in step with it.
 */
public class InsertMailMessageFromPushCommand extends DatabaseCommandBase<NewMailPush, MailMessage, Integer> {
    private final MailEntityReferenceRepository referenceRepository;

    public InsertMailMessageFromPushCommand(Context context, NewMailPush push, ReferenceRepoFactory referenceRepoFactory) {
        super(context, MailMessage.class, push);
        referenceRepository = referenceRepoFactory.createRepository(getDatabaseDaoProvider());
    }

    @Override
    @NonNull
    protected CommandExecutor selectCodeExecutor(ExecutorSelector executorSelector) {
        // Runs on the "SYNC" executor instead of the default one.
        return executorSelector.getExecutor("SYNC");
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) throws SQLException {
        // The message is rebuilt from the push on every run, so a repeated push produces the same
        // id and is caught by the stored check below.
        MailMessage message = new PushMessageParser(getContext()).toMailMessage(getParams());
        Dao<MailThreadRepresentation, Object> threadDao = getDao(MailThreadRepresentation.class);
        MailThreadRepresentation representation = findThreadRepresentation(threadDao, message.getMailThreadId(), message.getAccountName());
        // Decides every count change below: a message already stored never bumps the folder,
        // thread or representation counters again.
        boolean messageIsPersisted = isMessageStored(dao, message);
        if (!messageIsPersisted) {
            // Without threads a message must not point to a thread that is not stored yet
            if (isThreadingDisabled(message.getAccountName()) && representation == null) {
                // Clearing the thread id also sends the message down the no-thread branch below.
                message.setMailThreadId(null);
            }
            dao.create(message);
            // Only a newly created message raises the folder unread count, so a duplicate push
            // adds nothing.
            incrementUnreadCount(getDao(MailBoxFolder.class), message.getFolderId(), message.getAccountName());
        }
        if (message.getMailThreadId() != null) {
            updateThread(message, messageIsPersisted, threadDao, representation);
        } else {
            referenceRepository.findByMessage(message);
        }
        // Meta threads are refreshed even for a duplicate push.
        updateMetaThread(message.getAccountName(), message.getFolderId());
        // The count is always 1, whether or not a row was written.
        return new AsyncDbHandler.CommonResponse<>(message, 1);
    }

    private boolean isThreadingDisabled(String login) {
        return !ThreadPreferenceActivity.isThreadEnabledForLogin(getContext(), login);
    }

    private void incrementUnreadCount(Dao<MailBoxFolder, Object> dao, long folderId, String accountName) throws SQLException {
        MailBoxFolder folder = findFolder(dao, folderId, accountName);
        if (folder != null) {
            folder.setUnreadMessagesCount(folder.getUnreadMessagesCount() + 1);
            dao.update(folder);
            incrementSyncCounter(accountName);
        }
    }

    /**
     * Read-then-write of the sync counter, so two concurrent runs for one account can both read
     * the same value.
     */
    private void incrementSyncCounter(String accountName) {
        CommonDataManager dataManager = CommonDataManager.from(getContext());
        int oldCounter = dataManager.getSyncCounter(accountName);
        dataManager.setSyncCounter(getContext(), accountName, oldCounter + 1);
    }

    /**
     * Creates the representation first when none exists, then adjusts counts, then points the
     * representation at this message as unread.
     */
    private void updateThread(MailMessage message, boolean messageIsPersisted,
                              Dao<MailThreadRepresentation, Object> threadDao,
                              MailThreadRepresentation representation) throws SQLException {
        boolean existingThread = representation != null;
        if (!existingThread) {
            representation = createThreadRepresentation(threadDao, message);
            referenceRepository.findByThread(representation);
        }
        updateThreadStatus(threadDao, message, messageIsPersisted, existingThread);
        updateRepresentation(threadDao, representation, message);
    }

    private void updateThreadStatus(Dao<MailThreadRepresentation, Object> threadDao,
                                    MailMessage message,
                                    boolean messageIsPersisted,
                                    boolean existingThread) throws SQLException {
        // Queried again rather than passed in, because a representation created just before must
        // be found here; it is dereferenced without a null check.
        MailThreadRepresentation representation = findThreadRepresentation(threadDao,
                message.getMailThreadId(), message.getAccountName());
        String lastMessageInThreadId = representation.getLastMessageId();
        // Counts rise only for a new message, and for an existing thread only when its last
        // message is not this one already.
        if (!messageIsPersisted && (!existingThread || !lastMessageInThreadId.equals(message.getId()))) {
            incrementThreadCount(message);
            incrementRepresentationCount(threadDao, message.getMailThreadId(), message.getAccountName());
        }
    }

    private void updateMetaThread(String accountName, long idFolder) throws SQLException {
        new MetaThreadUpdater(new MetaThreadUpdater.DaoProviderWithoutUndo() {
            @Override
            public <T> Dao<T, Integer> getDao(Class<T> clazz) {
                return InsertMailMessageFromPushCommand.this.getDao(clazz);
            }
        },
                accountName, idFolder, getContext()).update();
    }

    /**
     * A message is matched by account and id together, so the same id under another account counts
     * as not stored.
     */
    private boolean isMessageStored(Dao<MailMessage, Integer> dao, MailMessage message) throws SQLException {
        MailMessage alreadyStoredMessage = dao
                .queryBuilder()
                .where()
                .eq("account", message.getAccountName())
                .and()
                .eq("_id", message.getId())
                .queryForFirst();
        return alreadyStoredMessage != null;
    }

    /**
     * Reuses the thread row if one exists; otherwise creates one with a zero count, which the
     * count step then raises.
     */
    private MailThreadRepresentation createThreadRepresentation(Dao<MailThreadRepresentation, Object> threadRepresentationDao,
                                                                MailMessage message) throws SQLException {
        MailThread thread = findThread(message.getMailThreadId(), message.getAccountName());
        if (thread == null) {
            thread = new MailThread();
            thread.setAccountName(message.getAccountName());
            thread.setMessagesCount(0);
            thread.setPriority(message.getPriority());
            thread.setId(message.getMailThreadId());
            getDao(MailThread.class).createOrUpdate(thread);
        }
        MailThreadRepresentation threadRepresentation = new MailThreadRepresentation();
        threadRepresentation.setMailThread(thread);
        threadRepresentation.setFolderId(message.getFolderId());
        // Starts at zero because the count step that follows adds this message.
        threadRepresentation.setMessagesCount(0);
        threadRepresentation.setUnread(true);
        threadRepresentation.setDate(message.getDate());
        threadRepresentationDao.createOrUpdate(threadRepresentation);
        // Reloads the thread so the generated id, which the representation lookup by "mail_thread"
        // needs, is filled in.
        getDao(MailThread.class).refresh(thread);
        return threadRepresentation;
    }

    private void incrementRepresentationCount(Dao<MailThreadRepresentation, Object> threadRepresentationDao,
                                              String threadId, String accountName) throws SQLException {
        MailThreadRepresentation threadRepresentation = findThreadRepresentation(threadRepresentationDao, threadId, accountName);
        threadRepresentation.setMessagesCount(threadRepresentation.getMessagesCount() + 1);
        threadRepresentationDao.update(threadRepresentation);
    }

    private void incrementThreadCount(MailMessage message) throws SQLException {
        MailThread thread = findThread(message.getMailThreadId(), message.getAccountName());
        thread.setMessagesCount(thread.getMessagesCount() + 1);
        getDao(MailThread.class).update(thread);
    }

    private AsyncDbHandler.CommonResponse<MailThreadRepresentation, Integer> updateRepresentation(Dao<MailThreadRepresentation, Object> threadRepresentationDao, MailThreadRepresentation representation, MailMessage message) throws SQLException {
        representation.setLastMessage(message);
        representation.setUnread(true);
        int linesChanged = threadRepresentationDao.update(representation);
        return new AsyncDbHandler.CommonResponse<>(linesChanged);
    }

    /**
     * Returns null for a null thread id or an unknown thread; the folder is taken from the push
     * params, not from the message.
     */
    @Nullable
    private MailThreadRepresentation findThreadRepresentation(Dao<MailThreadRepresentation, Object> threadRepresentationDao,
                                                              String threadId,
                                                              String accountName) throws SQLException {
        if (threadId == null) {
            return null;
        }
        MailThread thread = findThread(threadId, accountName);
        if (thread == null) {
            return null;
        }
        return threadRepresentationDao
                .queryBuilder()
                .where()
                .eq("folder_id", getParams().getFolderId())
                .and()
                .eq("mail_thread", thread.getGeneratedId())
                .queryForFirst();
    }

    private MailBoxFolder findFolder(Dao<MailBoxFolder, Object> folderDao, long folderId, String accountName) throws SQLException {
        return folderDao
                .queryBuilder()
                .where()
                .eq("_id", folderId)
                .and()
                .eq("account", accountName)
                .queryForFirst();
    }

    private MailThread findThread(String threadId, String accountName) throws SQLException {
        return getDao(MailThread.class)
                .queryBuilder()
                .where()
                .eq("_id", threadId)
                .and()
                .eq("account", accountName)
                .queryForFirst();
    }
}
