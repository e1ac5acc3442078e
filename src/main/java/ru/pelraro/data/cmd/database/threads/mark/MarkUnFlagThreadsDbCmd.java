/*
 * Picks the folders a thread unflag is written to by overriding selectFolderIds of the
 * thread-marking base command. The result is the params folder, plus every folder that holds a
 * representation of the chosen threads, minus locked folders that mailboxContext has no folder
 * login for. The params, the DAOs and buildThreadsQuery are inherited. The mailbox context is only
 * read for folder logins.
 */
package ru.pelraro.data.cmd.database.threads.mark;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.MailboxContext;

/**
 * Unflags threads. A thread counts as flagged while any of its representations in a threaded
 * folder is flagged, so the threads are unflagged in every such folder they appear in, not only in
 * the folder of the params. Locked folders the mailbox context holds no folder login for are left
 * alone.
 */
public class MarkUnFlagThreadsDbCmd extends MarkThreadsDbCmd {

    /**
     * Only consulted inside selectFolderIds, to look up a folder login for each locked folder.
     */
    private final MailboxContext mailboxContext;

    public MarkUnFlagThreadsDbCmd(Context context, Params params, MailboxContext mailboxContext) {
        super(context, params);
        this.mailboxContext = mailboxContext;
    }

    @Override
    protected List<Long> selectFolderIds() throws SQLException {
        // A LinkedHashSet drops a folder met twice and keeps the params folder first, so folders
        // 5, 7, 5 give [5, 7].
        final Set<Long> folderIds = new LinkedHashSet<>();
        folderIds.add(getParams().getFolderId());
        final Dao<MailThreadRepresentation, Integer> representationDao = getDao(MailThreadRepresentation.class);
        // One query: the thread ids that buildThreadsQuery selects for the account form a subquery
        // on the "mail_thread" column.
        final List<MailThreadRepresentation> representations = representationDao.queryBuilder()
                .where()
                .in("mail_thread", buildThreadsQuery(getParams().getAccount(), getParams().getThreadIds()).selectColumns("id"))
                .query();
        for (MailThreadRepresentation representation : representations) {
            // Representations whose isOutlawFolder is true add no folder.
            if (!representation.isOutlawFolder()) {
                folderIds.add(representation.getFolderId());
            }
        }
        final Dao<MailBoxFolder, Integer> folderDao = getDao(MailBoxFolder.class);
        final List<MailBoxFolder> lockedFolders = folderDao.queryBuilder()
                .where()
                .eq("account", getParams().getAccount())
                .and()
                .in("_id", folderIds)
                .and()
                .ne("access_type", MailBoxFolder.ACCESS_TYPE_ORDINARY)
                .query();
        // The params folder can be dropped here too, so the result may be empty; e.g. {5, 7} with
        // 7 locked and no login for it gives [5].
        for (MailBoxFolder folder : lockedFolders) {
            if (mailboxContext.getFolderLogin(folder.getId()) == null) {
                folderIds.remove(folder.getId());
            }
        }
        return new ArrayList<>(folderIds);
    }
}
