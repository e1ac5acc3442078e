/*
 * Stores a message's downloaded content and its attachments, unless content with the same id and
 * account is already stored. If not, the matching header message is first marked as having content
 * and given a snippet. Then the content, plain attaches, attach links, cloud attaches, cloud stock
 * items and money attaches are each created or updated, with the children keyed by the content's
 * row id, and the changed counts are summed into the response. The mailMessage field, set during
 * the header step, supplies the folder id for the content-updated event. A final reread compares
 * the stored attachment counts with the given lists and logs any mismatch to analytics.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.data.dao.UpdatableObjectsDao;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.RawId;
import ru.pelraro.util.Limits;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * Insert one MailMessageContent with {@link ru.pelraro.data.entities.Attach}.
 * If Attach already exist in db, will update it.
 */

@LogConfig(logLevel = Level.D, logTag = "InsertMailContentCommand")
public class InsertMailContentCommand extends DatabaseCommandBase<InsertMailContentCommand.Params, MailMessage, Integer> {

    private static final Log log = Log.getLog(InsertMailContentCommand.class);
    /**
     * Header row found by updateMailMessage. It stays null when no header matches, and also before
     * that step runs; getFolderId then reports -1.
     */
    private MailMessage mailMessage;

    public InsertMailContentCommand(Context context, Params params) {
        super(context, MailMessage.class, params);
    }

    /**
     * The given dao is not used; each step obtains its own DAO through getDao.
     */
    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> execute(Dao<MailMessage, Integer> dao) throws SQLException {
        return insertMailContent();
    }

    @Analytics
    private AsyncDbHandler.CommonResponse<MailMessage, Integer> insertMailContent() throws SQLException {
        log.d("insertMailContentToDb start, getParams().mailMessageContent.getSyncInfoId=" + getParams().content.getId());
        String messageId = getParams().content.getId();
        String account = getParams().content.getAccount();
        // When content is already stored for this id and account, every write is skipped, but the
        // count check below still runs.
        boolean isAlreadyExist = isContentStored(messageId, account);
        // Sum of the counts returned by each step; it stays 0 when the insert is skipped.
        int insertResult = 0;
        if (!isAlreadyExist) {
            // The header update must come before the content upsert, so that mailMessage is
            // already set if createOrUpdate sends the content-updated event with its folder id.
            insertResult += updateMailMessage(messageId, account);
            insertResult += upsertMessageContent(messageId, account);
            // Child rows are linked by the content's row id, which is read after
            // upsertMessageContent has created or updated the content.
            insertResult += upsertAttaches(getParams().content.getRowId());
            insertResult += upsertAttachLinks(getParams().content.getRowId());
            insertResult += upsertCloudAttaches(getParams().content.getRowId());
            insertResult += upsertCloudStocks(getParams().content.getRowId());
            insertResult += upsertMoneyAttaches(getParams().content.getRowId());
            log.d("insertMailContentToDb end, getParams().mailMessageContent.getSyncInfoId=" + getParams().content.getId());
        } else {
            log.d("insertMailContentToDb end, insert skipped because message already exist");

        }
        AsyncDbHandler.CommonResponse<MailMessage, Integer> response = new AsyncDbHandler.CommonResponse<>(insertResult);

        // The count check runs even when insertion was skipped, comparing the given lists with
        // what is stored. The event is logged only when some count differs, and never under
        // DummyContext.
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        // buildCountDiffs throws IllegalStateException when the reread finds no stored content or
        // more than one. That exception leaves this method, so no response is returned.
        map.putAll(buildCountDiffs());
        if (!map.isEmpty() && !(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Attaches_Count_Error", map);
        }
        return response;
    }

    /**
     * Counts distinct part ids among the attaches, so duplicates collapse. For example, part ids
     * "1", "1", "2" give 2 for three attaches, which buildCountDiffs reports as a mismatch against
     * the list size of 3.
     */
    private int countPartIds(MailMessageContent content) {
        Set<String> partIds = new HashSet<>();
        for (Attach attach : content.getAttachList()) {
            partIds.add(attach.getPartId());
        }
        return partIds.size();
    }

    /**
     * Returns an empty map when every check passes. Money attaches are not compared. The ten count
     * entries are added together when any of the four list sizes differs from the reread content,
     * while the two part-id entries are added independently of that.
     */
    private Map<String, String> buildCountDiffs() throws SQLException {
        Map<String, String> diffs = new HashMap<>();
        int attachesCount = getParams().content.getAttachList().size();
        int attachLinksCount = getParams().content.getAttachLinksList().size();
        int attachesCloudCount = getParams().content.getAttachmentsCloud().size();
        int attachesCloudStockCount = getParams().content.getAttachmentsCloudStock().size();

        // Throws IllegalStateException unless exactly one stored content matches.
        MailMessageContent afterCreate = selectMailMessageContent();

        if (attachesCount != afterCreate.getAttachList().size()
                || attachesCloudCount != afterCreate.getAttachmentsCloud().size()
                || attachLinksCount != afterCreate.getAttachLinksList().size()
                || attachesCloudStockCount != afterCreate.getAttachmentsCloudStock().size()) {
            // The row ids of the given and the reread content are reported side by side, followed
            // by each list's size before and after.
            diffs.put("Row_Id_After_Insert", String.valueOf(getParams().content.getRowId()));
            diffs.put("Row_Id_After_Select", String.valueOf(afterCreate.getRowId()));
            diffs.put("Attaches_Count_Before_Insert", String.valueOf(attachesCount));
            diffs.put("Attaches_Count_After_Select", String.valueOf(afterCreate.getAttachList().size()));
            diffs.put("Attaches_Link_Count_Before_Insert", String.valueOf(attachLinksCount));
            diffs.put("Attaches_Link_Count_After_Select", String.valueOf(afterCreate.getAttachLinksList().size()));
            diffs.put("Attaches_Cloud_Count_Before_Insert", String.valueOf(attachesCloudCount));
            diffs.put("Attaches_Cloud_Count_After_Select", String.valueOf(afterCreate.getAttachmentsCloud().size()));
            diffs.put("Attaches_Cloud_Stock_Count_Before_Insert", String.valueOf(attachesCloudStockCount));
            diffs.put("Attaches_Cloud_Stock_Count_After_Select", String.valueOf(afterCreate.getAttachmentsCloudStock().size()));
        }
        // The part-id checks run regardless of the count check: once on the given content and once
        // on the reread one.
        int partIdsCountBefore = countPartIds(getParams().content);
        if (partIdsCountBefore != getParams().content.getAttachList().size()) {
            diffs.put("Part_Ids_Info_Before_Insert", describePartIds(getParams().content, partIdsCountBefore));
        }
        int partIdsCountAfter = countPartIds(afterCreate);
        if (partIdsCountAfter != afterCreate.getAttachList().size()) {
            diffs.put("Part_Ids_After_Insert", describePartIds(afterCreate, partIdsCountAfter));
        }
        return diffs;
    }

    /**
     * Formats both sizes for an analytics value, for example "attaches size = 3 partIds size = 2".
     */
    private String describePartIds(MailMessageContent content, int partIdsSize) {
        return "attaches size = " + content.getAttachList().size() + " partIds size = " + partIdsSize;
    }

    /**
     * Loads only the four attachment columns of the content that matches the given id and the
     * content's account; exactly one row must match.
     */
    private MailMessageContent selectMailMessageContent() throws SQLException {
        QueryBuilder<MailMessageContent, String> queryBuilder = this.<MailMessageContent, String>getDao(MailMessageContent.class).queryBuilder();
        queryBuilder.selectColumns("attachments", "attach_cloud", "attach_cloud_stock", "attachlinks");
        queryBuilder.where()
                .eq("_id", getParams().content.getId())
                .and()
                .eq("account", getAccount());
        List<MailMessageContent> mailMessageContents = queryBuilder.query();
        if (mailMessageContents.size() > 1) {
            throw new IllegalStateException("more than one MailMessageContent with equals _ID = " + getParams().content.getId());
        } else if (mailMessageContents.size() == 0) {
            throw new IllegalStateException("MailMessageContent don't inserted with _ID = " + getParams().content.getId());
        }

        return mailMessageContents.get(0);
    }

    /**
     * Returns 0 and leaves mailMessage null when no header has this id and account. Otherwise it
     * marks the header as having content, fills its snippet from the content using the length
     * limit from Limits, and saves it through updateIgnoreCache. The DAO for MailMessage must be
     * an UpdatableObjectsDao for that cast to hold.
     */
    private int updateMailMessage(String messageId, String account) throws SQLException {
        @SuppressWarnings("unchecked")
        Dao<MailMessage, Integer> dao = getDao(MailMessage.class);

        QueryBuilder<MailMessage, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("_id", messageId).and().eq("account", account);
        PreparedQuery<MailMessage> mailMessageToContentIdQuery = queryBuilder.prepare();
        mailMessage = dao.queryForFirst(mailMessageToContentIdQuery);
        if (mailMessage != null) {
            mailMessage.setHasContent(true);
            FromContentToHeaderSnippetConverter converter = new FromContentToHeaderSnippetConverter(dao, getParams().content, Limits.from(getContext()).getSnippetLength());
            converter.convert(mailMessage);
            return ((UpdatableObjectsDao<MailMessage, String>) (Dao) dao).updateIgnoreCache(mailMessage);
        }
        return 0;
    }

    /**
     * Existence is checked by id and account, selecting only the _id column, before createOrUpdate
     * creates or updates the content.
     */
    private int upsertMessageContent(String messageId, String account) throws SQLException {
        MailMessageContent item = getParams().content;
        @SuppressWarnings("unchecked")
        Dao<MailMessageContent, String> dao = getDao(MailMessageContent.class);
        QueryBuilder<MailMessageContent, String> queryBuilder = dao.queryBuilder();
        queryBuilder.where().eq("_id", messageId).and().eq("account", account);
        queryBuilder.selectColumns("_id");
        return createOrUpdate(dao, item, queryBuilder);
    }

    /**
     * True only when the count query on id and account returns exactly 1.
     */
    private boolean isContentStored(String messageId, String account) throws SQLException {
        @SuppressWarnings("unchecked")
        QueryBuilder<MailMessageContent, String> queryBuilder = this.<MailMessageContent, String>getDao(MailMessageContent.class).queryBuilder();
        queryBuilder.limit(1L).where().eq("_id", messageId).and().eq("account", account);
        return queryBuilder.countOf() == 1;
    }

    /**
     * This and the following list helpers sum the per-item results; an empty list gives 0.
     */
    private int upsertAttaches(int messageRowId) throws SQLException {
        int result = 0;
        for (Attach attach : getParams().content.getAttachList()) {
            result += upsertAttach(messageRowId, attach);
        }
        return result;
    }

    private int upsertCloudAttaches(int messageRowId) throws SQLException {
        int result = 0;
        for (AttachCloud cloudAttach : getParams().content.getAttachmentsCloud()) {
            result += upsertAttachCloud(messageRowId, cloudAttach);
        }
        return result;
    }

    private int upsertMoneyAttaches(int messageRowId) throws SQLException {
        int result = 0;
        for (AttachMoney attach : getParams().content.getAttachMoney()) {
            result += upsertAttachMoney(attach, messageRowId);
        }
        return result;
    }

    private int upsertCloudStocks(int messageRowId) throws SQLException {
        int result = 0;
        for (AttachCloudStock attach : getParams().content.getAttachmentsCloudStock()) {
            result += upsertAttachCloudStock(messageRowId, attach);
        }
        return result;
    }

    private int upsertAttachLinks(int messageRowId) throws SQLException {
        int changes = 0;
        for (AttachLink attachLink : getParams().content.getAttachLinksList()) {
            changes += upsertAttachLink(messageRowId, attachLink);
        }
        return changes;
    }

    /**
     * Attaches are matched by their own id within the same content row.
     */
    @SuppressWarnings("unchecked")
    private int upsertAttach(int messageRowId, Attach attach) throws SQLException {
        Dao<Attach, String> dao = getDao(Attach.class);
        QueryBuilder<Attach, String> queryBuilder = dao.queryBuilder();
        queryBuilder.where()
                .eq("_id", attach.getId())
                .and()
                .eq("mMessageContent_id", messageRowId);
        return createOrUpdate(dao, attach, queryBuilder);
    }

    /**
     * Links are matched by content row and download link. Two given links with the same download
     * link therefore map to one row: the first is created and the second updates it.
     */
    @SuppressWarnings("unchecked")
    private int upsertAttachLink(int messageRowId, AttachLink attachLink) throws SQLException {
        log.d("createOrUpdateAttachLink: rowId " + messageRowId + ", attachLink: " + attachLink.toString());
        Dao<AttachLink, String> dao = getDao(AttachLink.class);
        QueryBuilder<AttachLink, String> queryBuilder = dao.queryBuilder();
        queryBuilder.where()
                .eq("messageContent_id", messageRowId)
                .and()
                .eq("download_link", attachLink.getDownloadLink());
        return createOrUpdate(dao, attachLink, queryBuilder);
    }

    /**
     * Cloud attaches are matched the same way as links, by content row and download link.
     */
    @SuppressWarnings("unchecked")
    private int upsertAttachCloud(int messageRowId, AttachCloud attach) throws SQLException {
        Dao<AttachCloud, String> dao = getDao(AttachCloud.class);
        QueryBuilder<AttachCloud, String> queryBuilder = dao.queryBuilder();
        queryBuilder.where()
                .eq("messageContent", messageRowId)
                .and()
                .eq("download_link", attach.getDownloadLink());
        return createOrUpdate(dao, attach, queryBuilder);
    }

    /**
     * Stock items are matched by file id within the content row.
     */
    @SuppressWarnings("unchecked")
    private int upsertAttachCloudStock(int messageRowId, AttachCloudStock attach) throws SQLException {
        Dao<AttachCloudStock, String> dao = getDao(AttachCloudStock.class);
        QueryBuilder<AttachCloudStock, String> queryBuilder = dao.queryBuilder();
        queryBuilder.where()
                .eq("file_id", attach.getFileId())
                .and()
                .eq("messageContent", messageRowId);
        return createOrUpdate(dao, attach, queryBuilder);
    }

    /**
     * If a row with the same tr_id, in any content, has a state other than NEW, that stored state
     * overrides the incoming one; a stored NEW state lets the incoming state stand. The upsert
     * itself matches tr_id within this content row only, so a transaction stored under another
     * content gets a new row here.
     */
    @SuppressWarnings("unchecked")
    private int upsertAttachMoney(AttachMoney attachMoney, int messageRowId) throws SQLException {
        Dao<AttachMoney, String> dao = getDao(AttachMoney.class);
        AttachMoney item = dao.queryBuilder()
                .where()
                .eq("tr_id", attachMoney.getTransactionId())
                .queryForFirst();
        if (item != null) {
            if (item.getState() != AttachMoney.State.NEW)
                attachMoney.setState(item.getState());
        }

        QueryBuilder<AttachMoney, String> queryBuilder = dao.queryBuilder();
        queryBuilder.where()
                .eq("tr_id", attachMoney.getTransactionId())
                .and()
                .eq("message_content", messageRowId);
        return createOrUpdate(dao, attachMoney, queryBuilder);
    }

    /**
     * Creates item when the query finds nothing. Otherwise it copies the found row's id into item
     * and updates, so the stored row takes item's values. The id is cast to Integer, so the found
     * id must be an Integer at runtime. The content-updated event fires only when the given DAO's
     * class equals the class of the MailMessageContent DAO.
     */
    @SuppressWarnings("unchecked")
    private <T extends RawId<Integer>, ID> int createOrUpdate(Dao<T, ID> dao, T item, QueryBuilder<T, ID> queryBuilder) throws SQLException {
        T existingObject = dao.queryForFirst(queryBuilder.prepare());
        if (existingObject == null) {
            return dao.create(item);
        } else {
            if (dao.getClass() == getDao(MailMessageContent.class).getClass()) {
                sendContentUpdatedEvent();
            }
            ID elementId = dao.extractId(existingObject);
            item.setGeneratedId((Integer) elementId);
            return dao.update(item);
        }

    }

    /**
     * Logs account, folder id and message id; the folder id is -1 when no header was found.
     * Nothing is sent under DummyContext.
     */
    @Analytics
    private void sendContentUpdatedEvent() {
        Context context = getContext();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("ACCOUNT", String.valueOf(getAccount()));
        map.put("FOLDER_ID", String.valueOf(getFolderId()));
        map.put("MESSAGE_ID", String.valueOf(getMessageId()));
        if (!(context instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(context).logEvent("Message_content_updated_Event", map);
        }
    }

    private String getAccount() {
        return getParams().content.getAccount();
    }

    private long getFolderId() {
        return mailMessage == null ? -1 : mailMessage.getFolderId();
    }

    private String getMessageId() {
        return getParams().content.getId();
    }

    @Override
    public String toString() {
        // Lists the content row id, followed by each attach link.
        StringBuilder sb = new StringBuilder();
        int rowId = getParams().getContent().getRowId();
        sb.append("mail message rowId = ").append(rowId).append("\n");
        for (AttachLink attachLink : getParams().getContent().getAttachLinksList()) {
            sb.append("attachLink:\n").append(attachLink.toString());
        }
        sb.append('\n');
        return sb.toString();
    }

    /**
     * Wraps one MailMessageContent. equals and hashCode delegate to it, so content must be
     * non-null for them to work.
     */
    public static class Params {

        private final MailMessageContent content;

        public MailMessageContent getContent() {
            return content;
        }

        public Params(MailMessageContent content) {
            this.content = content;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            return content.equals(params.content);

        }

        @Override
        public int hashCode() {
            return content.hashCode();
        }

        @Override
        public String toString() {
            return "Params{" +
                    "mailMessageContent=" + content +
                    '}';
        }
    }
}
