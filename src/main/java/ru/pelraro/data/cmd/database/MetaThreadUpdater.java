/*
 * Refreshes the stored MetaThread rows of one account after messages or thread representations
 * change. Callers first pass in the changed items with addMessage or addRepresentation, which
 * collect their message ids per folder. update then rewrites the main folder's row, and after it
 * each folder that received ids. Each rewrite stores the newest local message id and, when senders
 * are found, the recent domains and senders. For collected folders it also alters
 * server_last_message_id when that id was among the collected ones, and nothing is written for a
 * folder with no MetaThread row.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.util.LongSparseArray;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.logic.content.MailItem;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.utils.JsonUtils;
import ru.pelraro.utils.StringEscapeUtils;

public class MetaThreadUpdater {

    /**
     * Message ids gathered per folder; nothing here clears the map, so a later update still sees
     * earlier ids.
     */
    private final LongSparseArray<List<String>> listsByFolder = new LongSparseArray<>();

    private final MetaThreadUpdater.DaoProvider daoProvider;

    private final String account;

    private final long folderId;

    private final Context context;

    public MetaThreadUpdater(DaoProvider daoProvider, String account, long folderId, Context context) {
        this.daoProvider = daoProvider;
        this.account = account;
        this.folderId = folderId;
        this.context = context;
    }

    public void addMessage(MailMessage message) {
        listForFolder(message.getFolderId()).add(message.getMailMessageId());
    }

    public void addRepresentation(MailThreadRepresentation representation) {
        listForFolder(representation.getFolderId()).add(representation.getLastMessageId());
    }

    private List<String> listForFolder(long folderId) {
        // Creates the folder's list on first use, so callers always get a list to add to.
        if (listsByFolder.get(folderId) == null) {
            listsByFolder.put(folderId, new ArrayList<String>());
        }
        return listsByFolder.get(folderId);
    }

    public void update() throws SQLException {
        // The main folder is handled first and without the server id step; if it also collected
        // ids, the loop below updates it a second time.
        updateMainFolder();
        for (int i = 0; i < listsByFolder.size(); i++) {
            updateFolder(listsByFolder.keyAt(i));
        }
    }

    private void updateMainFolder() throws SQLException {
        final long folderId = this.folderId;
        updateMetaThread(folderId, new Updater() {
            @Override
            public void apply(MetaThread mt, UpdateBuilder<MetaThread, Integer> builder) throws SQLException {
                // Values are computed when the update runs, not when the items were added.
                builder.updateColumnValue("local_last_message_id", lastMessageIdFor(folderId));
                fillDomainsAndSenders(builder, mt);
            }
        });
    }

    private void updateFolder(final long folderId) throws SQLException {
        updateMetaThread(folderId, new Updater() {
            @Override
            public void apply(MetaThread mt, UpdateBuilder<MetaThread, Integer> builder) throws SQLException {
                builder.updateColumnValue("local_last_message_id", lastMessageIdFor(folderId));
                fillDomainsAndSenders(builder, mt);
                // Only folders present in listsByFolder reach here, so the list lookup in
                // isServerIdKnown finds a list.
                if (isServerIdKnown(folderId, mt)) {
                    builder.updateColumnExpression("server_last_message_id", serverLastMessageExpression());
                }
            }
        });
    }

    private String serverLastMessageExpression() {
        // SQL concatenation, evaluated by the database, that prefixes the column's current value
        // with a dash; for example, a stored "abc" becomes "-abc".
        return String.format("'-' || `%s`", "server_last_message_id");
    }

    private boolean isServerIdKnown(long folderId, MetaThread mt) {
        // True when the row's server last id equals one of the ids collected for this folder.
        return listsByFolder.get(folderId).contains(mt.getServerLastMessageId());
    }

    private interface Updater {
        void apply(MetaThread mt, UpdateBuilder<MetaThread, Integer> builder) throws SQLException;
    }

    private void updateMetaThread(long folderId, Updater updater) throws SQLException {
        QueryBuilder<MetaThread, Integer> query = queryBuilderFor(MetaThread.class);
        whereAccountAndFolder(query, folderId);
        // The row is read first because the updater needs its account, folder and server id, and
        // because folders without a row are skipped.
        MetaThread mt = query.queryForFirst();

        if (mt != null) {
            // The change is recorded before the update is built and executed;
            // DaoProviderWithoutUndo records nothing.
            daoProvider.recordChange("meta_threads", MetaThread.class, query);
            UpdateBuilder<MetaThread, Integer> update = updateBuilderFor(MetaThread.class);
            // The update uses the same account and folder condition as the lookup query.
            whereAccountAndFolder(update, folderId);
            updater.apply(mt, update);
            update.update();
        }
    }

    private String lastMessageIdFor(long folderId) throws SQLException {
        // Prefers the newest message by _id, then the newest representation by last, and stores an
        // empty string when the folder has neither.
        String lastMessageIdFromMessage = lastMessageIdFromMessage(folderId);

        if (lastMessageIdFromMessage != null) {
            return lastMessageIdFromMessage;
        } else {
            String lastMessageIdFromRepresentation = lastMessageIdFromRepresentation(folderId);
            return lastMessageIdFromRepresentation == null ? "" : lastMessageIdFromRepresentation;
        }
    }

    @Nullable
    private String lastMessageIdFromMessage(long folderId) throws SQLException {
        MailMessage message = messagesQuery(folderId).queryForFirst();
        return message == null ? null : message.getMailMessageId();
    }

    @Nullable
    private String lastMessageIdFromRepresentation(long folderId) throws SQLException {
        QueryBuilder<MailThreadRepresentation, Integer> query = representationsQuery(folderId);
        MailThreadRepresentation representation = query.queryForFirst();
        return representation == null ? null : representation.getMailMessageId();
    }

    private void whereAccountAndFolder(StatementBuilder<MetaThread, Integer> builder, long folderId) throws SQLException {
        builder.where().eq("account", account).and().eq("folder_id", folderId);
    }

    private QueryBuilder<MailMessage, Integer> messagesQuery(long folderId) throws SQLException {
        QueryBuilder<MailMessage, Integer> messages = queryBuilderFor(MailMessage.class);
        // Newest first by _id, limited to the account and folder.
        messages.orderBy("_id", false).where()
                .eq("account", account).and().eq("mFolder", folderId);
        return messages;
    }

    private QueryBuilder<MailThreadRepresentation, Integer> representationsQuery(long folderId) throws SQLException {
        // Representations reach the account only through their thread, so the account's thread ids
        // are used as an in() subquery.
        QueryBuilder<MailThread, Integer> threads = daoProvider.getDao(MailThread.class).queryBuilder();
        threads.selectColumns("id").where().eq("account", account);

        QueryBuilder<MailThreadRepresentation, Integer> query = daoProvider.getDao(MailThreadRepresentation.class).queryBuilder();
        query.orderBy("last", false).where()
                .eq("folder_id", folderId).and().in("mail_thread", threads);
        return query;
    }

    private void fillDomainsAndSenders(UpdateBuilder<MetaThread, Integer> builder, MetaThread mt) throws SQLException {
        LastDomainsConfigurator restorer = new LastDomainsConfigurator();
        CloseableIterator<? extends MailItem<?>> iterator;
        // With threading enabled for the account, senders come from thread representations;
        // otherwise they come from single messages.
        if (ThreadPreferenceActivity.isThreadEnabledForLogin(context, mt.getAccount())) {
            iterator = representationsQuery(mt.getFolderId()).iterator();
        } else {
            iterator = messagesQuery(mt.getFolderId()).iterator();
        }

        restorer.collectSenders(iterator);
        // The iterator holds a database cursor, so it is closed right after collection.
        iterator.close();

        // When no names were collected, both columns keep their stored values.
        if (restorer.getNames().size() > 0) {
            // Both stored values are HTML-escaped.
            builder.updateColumnValue("last_domains",
                    StringEscapeUtils.escapeHtml(JsonUtils.toJsonString(restorer.getNames())));
            builder.updateColumnValue("last_senders",
                    StringEscapeUtils.escapeHtml(MetaThread.serializeLastSenders(restorer.getSenders())));
        }
    }

    private <T> QueryBuilder<T, Integer> queryBuilderFor(Class<T> clazz) {
        return daoProvider.getDao(clazz).queryBuilder();
    }

    private <T> UpdateBuilder<T, Integer> updateBuilderFor(Class<T> clazz) {
        return daoProvider.getDao(clazz).updateBuilder();
    }

    public interface DaoProvider {
        <T> Dao<T, Integer> getDao(Class<T> clazz);

        <V> void recordChange(String tableName, Class<V> clazz, QueryBuilder<V, ?> queryBuilder) throws SQLException;
    }

    /**
     * A provider whose recordChange does nothing, so subclasses only implement getDao.
     */
    public static abstract class DaoProviderWithoutUndo implements DaoProvider {
        @Override
        public <V> void recordChange(String tableName, Class<V> clazz, QueryBuilder<V, ?> queryBuilder) throws SQLException {
        }
    }
}
