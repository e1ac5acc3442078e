/*
 * Merges a chunk of messages that belong to a mailbox search into the mail table. The delegate
 * derives its base selection from the MailboxSearch by running it through SqlSearchQueryBuilder
 * and narrows it by account and by the ids in the chunk. Before each merge an empty stored snippet
 * is filled from the incoming message. After the merge the stored message's search link is moved
 * onto the new object, which is then registered in the DAO's object cache.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.cache.CacheObjectHolder;
import ru.pelraro.data.cache.UpdatableObjectsCache;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.SqlSearchQueryBuilder;
import ru.pelraro.logic.content.ContentMerger;

public class MergeSearchMessages extends MergeMailItems<MailboxSearch> {

    public MergeSearchMessages(Context context, Params<MailboxSearch> params) {
        super(context, params);
    }

    @Override
    protected ContentMerger.ContentMergerDelegate<String, MailMessage> createDelegate(Dao<MailMessage, Integer> dao) {
        Dao<MailThreadRepresentation, Integer> mailThreadRepresentationDao = getDao(MailThreadRepresentation.class);
        Dao<MailThread, Integer> mailThreadDao = getDao(MailThread.class);
        // The params' container id is the MailboxSearch that defines which stored messages belong
        // to this search.
        return new MergerDelegate(dao, getContentDao(), mailThreadRepresentationDao, mailThreadDao,
                getParams().getAccount(), getParams().getContainerId());
    }

    static class MergerDelegate extends MailsMergerDelegate {
        /**
         * The search whose visitor result forms the base selection of every query this delegate
         * builds.
         */
        private MailboxSearch mailboxSearch;

        public MergerDelegate(Dao<MailMessage, Integer> mailsDao,
                              Dao<MailMessageContent, Integer> contentDao,
                              Dao<MailThreadRepresentation, Integer> mailThreadRepresentationDao,
                              Dao<MailThread, Integer> mailThreadDao,
                              String account,
                              MailboxSearch mailboxSearch) {
            super(mailsDao, contentDao, mailThreadRepresentationDao, mailThreadDao, account, null, null);
            this.mailboxSearch = mailboxSearch;
        }

        @NotNull
        @Override
        Where<MailMessage, Integer> baseSelection() throws SQLException {
            return mailboxSearch.acceptVisitor(new SqlSearchQueryBuilder(getDao())).getWhere();
        }

        @Override
        protected PreparedQuery<MailMessage> buildQuery(QueryBuilder<MailMessage, Integer> builder, MailMessage oldest, MailMessage newest, List<MailMessage> mailMessages)
                throws SQLException {
            // Newest first by id. Within the search and account, the match covers the id range of
            // the chunk or any message with an id from the chunk.
            Where<MailMessage, Integer> where = builder.orderBy("_id", false).where();
            where.and(where.raw(baseSelection().getStatement()),
                    where.eq("account", getAccount()),
                    where.or(where.and(where.le("_id", oldest.getId()), where.ge("_id", newest.getId())),
                            where.in("_id", MailMessage.extractIds(mailMessages))));
            return where.prepare();
        }

        @Override
        public void beforeMerge(MailMessage existingMessage, MailMessage updatedMessage, int mailType) {
            // The snippet is only filled when the stored one is empty and the incoming one is not,
            // so a stored snippet is never replaced; this runs before the parent's beforeMerge,
            // which therefore sees the filled snippet.
            if (TextUtils.isEmpty(existingMessage.getSnippet()) && !TextUtils.isEmpty(updatedMessage.getSnippet())) {
                existingMessage.setSnippet(updatedMessage.getSnippet());
            }
            super.beforeMerge(existingMessage, updatedMessage, mailType);
        }

        @Override
        public void afterMerge(MailMessage oldMessage, MailMessage newMessage, int mailType) {
            // The parent runs first; the search link is copied only when the old message has one.
            super.afterMerge(oldMessage, newMessage, mailType);
            if (oldMessage.getMailboxSearch() != null) {
                newMessage.setMailboxSearch(oldMessage.getMailboxSearch());
                ((UpdatableObjectsCache) getDao().getObjectCache()).register(MailMessage.class, new CacheObjectHolder(newMessage.getGeneratedId(), newMessage));
            }
        }
    }
}
