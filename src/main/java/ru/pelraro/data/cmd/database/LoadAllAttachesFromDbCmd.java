/*
 * Collects prefetched attachment file paths for one account and pairs each path with the date of
 * its message. execute first reads the account's message-content rows, newest _id first. For each
 * content row it then queries four attachment tables for non-null path_to_prefetch values linked
 * to that row's numeric key. Each path found is joined with the date of the MailMessage whose _id
 * equals the content's string id. The combined list goes back as a single response object, and the
 * account string given to the constructor is the only parameter, filtering both the content and
 * the message lookups.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;
import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.logic.content.AttachmentHelper;
import ru.pelraro.logic.content.PrefetchableAttach;

public class LoadAllAttachesFromDbCmd extends DatabaseCommandBase<String, Attach, String> {

    /**
     * Pairs the two keys of one message-content row: rowId is compared with the content column of
     * the attachment tables, and contentId with the message table's _id.
     */
    private static class MailMessageContentId {
        private final int rowId;
        private final String contentId;

        MailMessageContentId(int rowId, String contentId) {
            this.rowId = rowId;
            this.contentId = contentId;
        }

        public int getRowId() {
            return rowId;
        }

        public String getContentId() {
            return contentId;
        }
    }

    public LoadAllAttachesFromDbCmd(Context context, String parameter) {
        super(context, Attach.class, parameter);
    }

    @Override
    public AsyncDbHandler.CommonResponse<Attach, String> execute(@NotNull final Dao<Attach, String> dao) throws SQLException {
        List<MailMessageContentId> messageContentIds = loadContentIds();
        List<AttachmentHelper.AttachFileInfo> attaches = new ArrayList<>();
        for (MailMessageContentId messageContentId : messageContentIds) {
            collectAttaches(messageContentId, attaches);
        }
        // Casting to Object keeps any constructor that takes a List from being chosen, so the
        // whole AttachFileInfo list travels as one result object rather than as typed Attach
        // items.
        return new AsyncDbHandler.CommonResponse<>((Object) attaches);
    }

    private void collectAttaches(MailMessageContentId contentId, List<AttachmentHelper.AttachFileInfo> attaches) throws SQLException {
        Dao<MailMessage, Integer> messageDao = getDao(MailMessage.class);
        // The linking column is named differently in each table. The four lists are appended in
        // this order, so within one content row Attach paths come first, then AttachLink,
        // AttachCloud and AttachCloudStock.
        attaches.addAll(queryPrefetchAttaches(Attach.class, contentId, "mMessageContent_id", messageDao));
        attaches.addAll(queryPrefetchAttaches(AttachLink.class, contentId, "messageContent_id", messageDao));
        attaches.addAll(queryPrefetchAttaches(AttachCloud.class, contentId, "messageContent", messageDao));
        attaches.addAll(queryPrefetchAttaches(AttachCloudStock.class, contentId, "messageContent", messageDao));
    }

    /**
     * Only path_to_prefetch is selected, so the returned rows carry just that column; fieldName
     * must be the table's link to the content row, because it is compared with rowId.
     */
    private <T extends PrefetchableAttach> List<AttachmentHelper.AttachFileInfo> queryPrefetchAttaches(Class<T> attachClass, MailMessageContentId contentId, String fieldName, Dao<MailMessage, Integer> messageDao) throws SQLException {
        Dao<T, ?> linkDao = getDao(attachClass);
        return readAttachFiles(contentId, linkDao.iterator(linkDao.queryBuilder()
                .selectColumns("path_to_prefetch")
                .where()
                .isNotNull("path_to_prefetch")
                .and()
                .eq(fieldName, Integer.valueOf(contentId.getRowId()))
                .prepare()), messageDao);
    }

    private List<AttachmentHelper.AttachFileInfo> readAttachFiles(MailMessageContentId contentId,
                                                                  CloseableIterator cloud,
                                                                  Dao<MailMessage, Integer> messageDao) throws SQLException {
        // The raw Android cursor is read directly instead of mapping rows to entities, and
        // try-with-resources closes it even if a message lookup throws.
        AndroidDatabaseResults results = (AndroidDatabaseResults) cloud.getRawResults();
        List<AttachmentHelper.AttachFileInfo> fileNames = new ArrayList<>();
        try (Cursor cursor = results.getRawCursor()) {
            // On an empty result moveToFirst finds no row and isAfterLast is already true, so the
            // loop body never runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String path = cursor.getString(cursor.getColumnIndex("path_to_prefetch"));
                // The message is looked up again for every row, but all rows here share one
                // contentId, so each lookup returns the date of the same message.
                MailMessage message = loadMessage(contentId, messageDao);
                long dateInMills = message
                        .getDate()
                        .getTime();
                fileNames.add(new AttachmentHelper.AttachFileInfo(path, dateInMills));
                cursor.moveToNext();
            }
        }
        return fileNames;
    }

    private List<MailMessageContentId> loadContentIds() throws SQLException {
        // The descending _id order sets the order in which content rows, and so their attaches,
        // appear in the final list.
        return toContentIds(getDao(MailMessageContent.class).queryBuilder()
                .selectColumns("id", "_id")
                .orderBy("_id", false)
                .where().eq("account", getParams()).query());
    }

    /**
     * Matches _id against the string contentId within the account; queryForFirst gives the first
     * match or null.
     */
    private MailMessage loadMessage(MailMessageContentId contentId, Dao<MailMessage, Integer> messageDao) throws SQLException {
        return messageDao.queryBuilder().where()
                .eq("_id", contentId.getContentId())
                .and().eq("account", getParams()).queryForFirst();
    }

    private List<MailMessageContentId> toContentIds(List<MailMessageContent> messageContents) {
        List<MailMessageContentId> ids = new ArrayList<>();
        for (MailMessageContent content : messageContents) {
            ids.add(new MailMessageContentId(content.getRowId(), content.getId()));
        }
        return ids;
    }
}
