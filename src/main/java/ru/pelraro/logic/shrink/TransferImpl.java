/*
 * Copies a subset of rows from a source SQLite database into a destination database. It attaches
 * the source file to the destination connection and runs INSERT ... SELECT statements table by
 * table. transfer first copies each entity class given to the constructor, minus the fixed
 * immutableEntities set, filtered per class by a WhereClause built from the source's account ids,
 * in one transaction. copyAccountData then copies a limited number of messages and thread
 * representations per account folder, and follows them to contents, replies, addresses,
 * attachments and threads. A ShrinkTerminationCondition is checked between steps, and a stop or an
 * exception inside the try yields a Failed result.
 */
package ru.pelraro.logic.shrink;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.data.cmd.database.taxi.Address;
import ru.pelraro.data.entities.Alias;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.RemovedAttachedFileIndex;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.entities.SmartReply;
import ru.pelraro.data.sqlitehelper.SqliteDatabases;
import ru.pelraro.data.sqlitehelper.SqliteHelper;
import ru.pelraro.logic.karma.DeleteActionEntity;
import ru.pelraro.logic.karma.KarmaWhitelist;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;
import ru.pelraro.utils.TimeProvider;

@LogConfig(logTag = "TransferImpl", logLevel = Level.D)
public class TransferImpl implements Transfer<TransferResult, SqliteHelper> {

    private static final Log log = Log.getLog(TransferImpl.class);
    // Entities copied per account and folder in copyAccountData, excluded from the generic copy
    private static final Set<Class<?>> immutableEntities = new LinkedHashSet<>();
    /**
     * Maps an entity class to the WhereClause that limits which of its source rows are copied; a
     * class absent here falls back to WhereClause.EMPTY in whereClauseFor, so all of its rows are
     * copied.
     */
    private static final Map<Class<?>, WhereClause> whereClauses = new HashMap<>();

    static {
        // Each class listed here is removed from the constructor's entity list, so a class added
        // here is copied only if copyAccountData also handles it.
        immutableEntities.add(MailMessage.class);
        immutableEntities.add(MailMessageContent.class);
        immutableEntities.add(MailThread.class);
        immutableEntities.add(MailThreadRepresentation.class);
        immutableEntities.add(Attach.class);
        immutableEntities.add(AttachLink.class);
        immutableEntities.add(AttachCloud.class);
        immutableEntities.add(AttachCloudStock.class);
        immutableEntities.add(AttachMoney.class);
        immutableEntities.add(SmartReply.class);
        immutableEntities.add(Address.class);

        // Only FOR_ACCOUNTS uses the account list directly; the other clauses first look up parent
        // ids in the source (push filter items, filters, send parameters, messages, recent delete
        // actions) and filter by those.
        whereClauses.put(MailBoxFolder.class, WhereClause.FOR_ACCOUNTS);
        whereClauses.put(PushFilterEntity.class, WhereClause.FOR_ACCOUNTS);
        whereClauses.put(PushFilterActionEntity.class, WhereClause.FOR_PUSH_FILTERS);
        whereClauses.put(Filter.class, WhereClause.FOR_ACCOUNTS);
        whereClauses.put(FilterCondition.class, WhereClause.FOR_FILTER_CONDITIONS);
        whereClauses.put(SendMessagePersistParamsImpl.class, WhereClause.FOR_ACCOUNTS);
        whereClauses.put(NewMailPush.class, WhereClause.FOR_NEW_PUSH);
        whereClauses.put(AttachPersistInfo.class, WhereClause.FOR_SEND_ATTACH_INFO);
        whereClauses.put(RemovedAttachedFileIndex.class, WhereClause.FOR_SEND_REMOVE_ATTACH_INDEX);
        whereClauses.put(DeleteActionEntity.class, WhereClause.FOR_ACCOUNT_KARMA_ACTION_LAST_DAYS);
        whereClauses.put(KarmaWhitelist.class, WhereClause.FOR_ACCOUNTS);
        whereClauses.put(Alias.class, WhereClause.FOR_ACCOUNTS);
    }

    /**
     * Row cap per INSERT in copyAccountData, applied once per account folder for messages and once
     * per folder for thread representations; zero or less adds no LIMIT in buildInsertSql.
     */
    private final int limit;
    /**
     * Holds the constructor's entities with immutableEntities removed, in the iteration order of
     * the given set.
     */
    private final List<Class<?>> mutableEntities;
    private final TransferParams params;

    public TransferImpl(Set<Class<?>> entities, TransferParams params) {
        // Uses a cap of 100 rows per folder.
        this(100, entities, params);
    }

    TransferImpl(int limit, Set<Class<?>> entities, TransferParams params) {
        this.limit = limit;
        // Copying into a new list means removeAll does not change the caller's set.
        this.mutableEntities = new ArrayList<>(entities);
        this.mutableEntities.removeAll(immutableEntities);
        this.params = params;
    }

    @NotNull
    @Override
    public TransferResult transfer(SqliteHelper source, SqliteHelper dest, ShrinkTerminationCondition condition) {
        // Attaching happens before the try, so an exception here reaches the caller instead of
        // becoming Failed, and detachSource is not run for it.
        attachSource(source, dest);
        try {
            TransferResult copyImmutableEntitiesResult = copyImmutableEntities(source, dest, condition);
            // copyImmutableEntities returns Ok or throws, so account data is copied only after
            // every generic table was filled.
            return TransferResult.isOk(copyImmutableEntitiesResult)
                    ? copyAccountData(source, dest, condition)
                    : copyImmutableEntitiesResult;
        } catch (Exception e) {
            // InterruptedException from checkCondition also lands here, so a stop request is
            // reported as Failed carrying that exception.
            log.w("Transfer failed: ", e);
            return new TransferResult.Failed(e);
        } finally {
            // Detaching also restores synchronous = ON and journal_mode = DELETE, including after
            // a failure inside the try.
            detachSource(dest);
        }
    }

    // Attaches the source database file to the destination connection as "source"
    private void attachSource(SqliteHelper source, SqliteHelper dest) {
        // The path is built from the application's database directory and the helper's database
        // name, so the source file is expected at that location.
        String sourceFileName = source.getApplication()
                .getDatabasePath(source.getDatabaseName())
                .getAbsolutePath();
        // Opens the source through its helper before the file is attached by path.
        source.getReadableDatabase();
        if (dest != null) {
            SQLiteDatabase db = dest.getWritableDatabase();
            // Synchronous writes off and an in-memory journal speed up the bulk inserts, at the
            // cost of durability if the process dies mid-transfer.
            db.execSQL("PRAGMA synchronous = OFF");
            Cursor pragma = db.rawQuery("PRAGMA journal_mode = MEMORY", null);
            pragma.close();
            // From here on, source tables are reachable as source.<table> on the destination
            // connection, which buildInsertSql relies on.
            db.execSQL("ATTACH DATABASE '" + sourceFileName + "' AS source");
        }
    }

    /**
     * Must run on the same destination connection that attachSource used, since attachments belong
     * to a connection.
     */
    private void detachSource(SqliteHelper dest) {
        if (dest != null) {
            SQLiteDatabase db = dest.getWritableDatabase();
            db.execSQL("DETACH source");
            db.execSQL("PRAGMA synchronous = ON");
            Cursor pragma = db.rawQuery("PRAGMA journal_mode = DELETE", null);
            pragma.close();
        }
    }

    /**
     * Works in two phases: all filter id lists are computed from the source outside any
     * transaction, then every table is filled inside one destination transaction, which is rolled
     * back if an insert throws or a stop is requested.
     */
    private TransferResult copyImmutableEntities(SqliteHelper source, SqliteHelper dest, ShrinkTerminationCondition condition) throws TransferException, InterruptedException {
        Map<Class<?>, String> whereClausesPerTable = new HashMap<>();
        // Account ids are quoted, e.g. accounts a and b give "a", "b" (each in double quotes),
        // which FOR_ACCOUNTS puts into account IN (...).
        String accountsCondition = joinIds(queryAccountIds(source), EntityIdConverter.QUOTED_ID);
        for (Class<?> entity : mutableEntities) {
            log.d("Transfer immutable entity " + entity);
            checkCondition(condition);
            // For EMPTY the stored value is null, but EMPTY.formulate ignores it and returns an
            // empty clause, so the whole table is copied.
            whereClausesPerTable.put(entity, whereClauseFor(entity).prepareWhereIdentifiers(source, accountsCondition, params));
        }
        SQLiteDatabase db = dest.getWritableDatabase();
        db.beginTransaction();
        try {
            // HashMap iteration order is unspecified, so tables are filled in no fixed order.
            for (Map.Entry<Class<?>, String> tableClause : whereClausesPerTable.entrySet()) {
                checkCondition(condition);
                Class<?> table = tableClause.getKey();
                // e.g. Filter with accounts a and b gives WHERE account IN ("a", "b").
                String clause = whereClauseFor(table).formulate(tableClause.getValue());
                // OrderBy.NONE with limit 0 copies every matching row with no ORDER BY or LIMIT.
                execInsertSelect(table, dest, clause, OrderBy.NONE, 0);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return new TransferResult.Ok();
    }

    private WhereClause whereClauseFor(Class<?> klass) {
        WhereClause whereClause = WhereClause.EMPTY;
        if (whereClauses.containsKey(klass)) {
            whereClause = whereClauses.get(klass);
        }
        return whereClause;
    }

    /**
     * Turns a stop request into an exception so it unwinds through open transactions, whose
     * finally blocks end them without marking success.
     */
    private void checkCondition(ShrinkTerminationCondition condition) throws InterruptedException {
        if (!condition.shouldContinue()) {
            throw new InterruptedException();
        }
    }

    /**
     * Runs in three stages: build per-folder WHERE strings from the source, copy capped messages
     * and thread representations in one transaction, then read ids back from the destination and
     * copy dependent rows. Because child rows are selected by ids already in the destination, only
     * rows linked to the kept messages and representations are copied.
     */
    private TransferResult copyAccountData(SqliteHelper source, SqliteHelper dest, ShrinkTerminationCondition condition) throws SQLException, TransferException, InterruptedException {
        Cursor accounts = queryAccountIds(source);
        SQLiteDatabase destDb = dest.getWritableDatabase();
        List<String> messages = new ArrayList<>();
        List<String> representations = new ArrayList<>();
        // One condition is built per (account, folder) pair, so the cap applies to each folder
        // separately; e.g. 2 accounts with 3 folders each give 6 inserts of up to 100 rows, at
        // most 600 messages.
        while (accounts.moveToNext()) {
            checkCondition(condition);
            String account = accounts.getString(0);
            Cursor folders = queryFolderIds(source, account);
            while (folders.moveToNext()) {
                long folder = folders.getLong(0);
                messages.add(buildAccountFolderWhere(account, folder));
                // buildFolderWhere queries the account's thread ids again for every folder of that
                // account.
                representations.add(buildFolderWhere(source, account, folder));
            }
            folders.close();
        }
        accounts.close();
        destDb.beginTransaction();
        try {
            checkCondition(condition);
            // Descending _id with LIMIT keeps the rows with the highest _id values in each folder.
            insertAll(MailMessage.class, dest, messages, OrderBy.descendingBy("_id"), limit);
            checkCondition(condition);
            // Descending by last keeps the representations with the largest last values in each
            // folder.
            insertAll(MailThreadRepresentation.class, dest, representations, OrderBy.descendingBy("last"), limit);
            destDb.setTransactionSuccessful();
        } finally {
            destDb.endTransaction();
        }

        checkCondition(condition);
        // Maps each quoted account to a comma list of quoted message ids now present in the
        // destination.
        Map<String, String> messagesWithAccounts = selectMessageAccounts(dest);
        // Contents, smart replies and addresses are inserted outside an explicit transaction, one
        // statement per account.
        copyMessageContents(dest, messagesWithAccounts);
        // Read after contents are copied, so it lists the content ids just inserted into the
        // destination.
        String messageContents = selectMessageContentIds(dest);
        // Thread ids come from the copied representations, so MailThread rows follow the
        // representations, not the messages.
        String threads = selectThreadIds(dest);
        copySmartReplies(dest, messagesWithAccounts);
        copyAddresses(dest, messagesWithAccounts);

        destDb.beginTransaction();
        try {
            checkCondition(condition);
            // The attachment tables and threads share one transaction; a TransferException from
            // any of them rolls back all six.
            copyAttaches(dest, messageContents);
            copyAttachLinks(dest, messageContents);
            copyAttachMoneys(dest, messageContents);
            copyAttachClouds(dest, messageContents);
            copyAttachCloudStocks(dest, messageContents);
            copyThreads(dest, threads);
            destDb.setTransactionSuccessful();
        } finally {
            destDb.endTransaction();
        }

        return new TransferResult.Ok();
    }

    /**
     * Runs one INSERT per condition string, so the limit applies to each statement on its own, not
     * to the total.
     */
    private <T> void insertAll(Class<T> klass, SqliteHelper destination, List<String> accountsCondition, OrderBy orderBy, int limit) throws TransferException {
        for (String account : accountsCondition) {
            execInsertSelect(klass, destination, account, orderBy, limit);
        }
    }

    private void copyThreads(SqliteHelper dest, String threads) throws TransferException {
        // If no representations were copied, threads is empty and the clause reads id IN (), which
        // SQLite accepts as matching no rows.
        execInsertSelect(MailThread.class, dest, buildWhere("id IN (" + threads + ")"), OrderBy.NONE, 0);
    }

    private String selectThreadIds(SqliteHelper dest) {
        SQLiteDatabase db = dest.getReadableDatabase();
        // The mail_thread column holds the thread id each representation points to; repeated ids
        // in the list do not change the IN result.
        return joinIds(db.rawQuery("SELECT mail_thread FROM mail_thread_representation", null), EntityIdConverter.INT_ID);
    }

    private String buildFolderWhere(SqliteHelper source, String account, long folderId) throws TransferException {
        // e.g. folder 7 whose account has threads 1 and 2 gives WHERE (folder_id = 7) AND
        // (mail_thread IN (1, 2)).
        String threadIds = selectThreadIdsForAccount(source, account);
        return buildWhere("folder_id = " + folderId,
                "mail_thread IN (" + threadIds + ")");
    }

    private String selectThreadIdsForAccount(SqliteHelper source, String account) {
        SQLiteDatabase db = source.getReadableDatabase();
        return joinIds(db.rawQuery("SELECT id FROM mail_thread WHERE account = \"" + account + "\"", null), EntityIdConverter.INT_ID);
    }

    private String buildAccountFolderWhere(String account, long folder) {
        // e.g. account a and folder 3 give WHERE (account = "a") AND (mFolder = 3).
        return buildWhere("account = \"" + account + "\"",
                "mFolder = " + folder);
    }

    /**
     * Ids are grouped per account so each INSERT matches contents by both account and _id; keys
     * and ids arrive already quoted from selectMessageAccounts.
     */
    private void copyMessageContents(SqliteHelper dest, Map<String, String> messages) throws TransferException {
        for (Map.Entry<String, String> entry : messages.entrySet()) {
            String values = "_id IN (" + entry.getValue() + ")";
            String account = entry.getKey();
            execInsertSelect(MailMessageContent.class, dest, buildWhere("account = " + account, values), OrderBy.NONE, 0);
        }
    }

    private void copyAttaches(SqliteHelper dest, String contentIds) throws TransferException {
        execInsertSelect(Attach.class, dest, buildWhere("mMessageContent_id IN (" + contentIds + ")"), OrderBy.NONE, 0);
    }

    private void copySmartReplies(SqliteHelper dest, Map<String, String> messages) throws TransferException {
        for (Map.Entry<String, String> entry : messages.entrySet()) {
            String messageIds = entry.getValue();
            String accountId = entry.getKey();
            // Matches smart replies by account and by the message ids kept for that account.
            execInsertSelect(SmartReply.class, dest, buildWhere("account = " + accountId, "message_id IN (" + messageIds + ")"), OrderBy.NONE, 0);
        }
    }

    private void copyAddresses(SqliteHelper dest, Map<String, String> messages) throws TransferException {
        for (Map.Entry<String, String> entry : messages.entrySet()) {
            String messageIds = entry.getValue();
            String accountId = entry.getKey();
            // Matches addresses through msg_id against the kept message ids of each account.
            execInsertSelect(Address.class, dest, buildWhere("account = " + accountId, "msg_id IN (" + messageIds + ")"), OrderBy.NONE, 0);
        }
    }

    private void copyAttachLinks(SqliteHelper dest, String contentIds) throws TransferException {
        execInsertSelect(AttachLink.class, dest, buildWhere("messageContent_id IN (" + contentIds + ")"), OrderBy.NONE, 0);
    }

    private void copyAttachClouds(SqliteHelper dest, String contentIds) throws TransferException {
        execInsertSelect(AttachCloud.class, dest, buildWhere("messageContent IN (" + contentIds + ")"), OrderBy.NONE, 0);
    }

    private void copyAttachCloudStocks(SqliteHelper dest, String contentIds) throws TransferException {
        execInsertSelect(AttachCloudStock.class, dest, buildWhere("messageContent IN (" + contentIds + ")"), OrderBy.NONE, 0);
    }

    private void copyAttachMoneys(SqliteHelper dest, String contentIds) throws TransferException {
        // Also copies money attachments whose message_content is NULL, so those rows are kept
        // whatever messages were copied.
        execInsertSelect(AttachMoney.class, dest, buildWhere("message_content IN (" + contentIds + ") OR message_content IS NULL"), OrderBy.NONE, 0);
    }

    private String selectMessageContentIds(SqliteHelper dest) {
        SQLiteDatabase db = dest.getReadableDatabase();
        return joinIds(db.rawQuery("SELECT id FROM mail_message_content", null), EntityIdConverter.INT_ID);
    }

    private Map<String, String> selectMessageAccounts(SqliteHelper dest) {
        SQLiteDatabase db = dest.getReadableDatabase();
        // Column 0 is the message _id and column 1 the account, matching what QUOTED_ID and
        // QUOTED_ACCOUNT read.
        return groupIdsByAccount(db.rawQuery("SELECT _id, account FROM mail_message",
                null), EntityIdConverter.QUOTED_ACCOUNT, EntityIdConverter.QUOTED_ID);
    }

    /**
     * Builds one comma list per key in a map of StringBuilders, then turns them into strings; e.g.
     * rows (1, a), (2, b), (3, a) give key "a" with "1", "3" and key "b" with "2", all values
     * double-quoted.
     */
    private static Map<String, String> groupIdsByAccount(Cursor cursor, EntityIdConverter account, EntityIdConverter id) {
        Map<String, StringBuilder> result = new HashMap<>();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                appendValue(result, account.convert(cursor), id.convert(cursor));
            }
        }
        Map<String, String> result2 = new HashMap<>();
        for (Map.Entry<String, StringBuilder> entry : result.entrySet()) {
            result2.put(entry.getKey(), entry.getValue().toString());
        }
        return result2;
    }

    /**
     * The first id for a key starts its builder; later ids follow after ", ".
     */
    private static void appendValue(Map<String, StringBuilder> result, String key, String id) {
        StringBuilder builder = result.get(key);
        if (builder == null) {
            result.put(key, new StringBuilder(id));
        } else {
            builder.append(", ").append(id);
        }
    }

    // Joins the converted values of all rows with ", " and closes the cursor
    private static String joinIds(Cursor cursor, EntityIdConverter idConverter) {
        // An empty cursor yields an empty string, which callers place inside IN ( ).
        StringBuilder buffer = new StringBuilder();
        if (cursor.getCount() > 0) {
            // Moving to the first row before the loop puts the separator only between values; e.g.
            // ids 4 and 9 give "4, 9".
            cursor.moveToNext();
            buffer.append(idConverter.convert(cursor));
            while (cursor.moveToNext()) {
                buffer.append(", ");
                buffer.append(idConverter.convert(cursor));
            }
        }
        cursor.close();
        return buffer.toString();
    }

    /**
     * The caller owns the returned cursor; copyImmutableEntities hands it to joinIds, which closes
     * it, and copyAccountData closes it after looping.
     */
    private Cursor queryAccountIds(SqliteHelper source) {
        SQLiteDatabase sourceDb = source.getReadableDatabase();
        return sourceDb.rawQuery("SELECT _id FROM accounts", null);
    }

    private Cursor queryFolderIds(SqliteHelper source, String account) {
        SQLiteDatabase sourceDb = source.getReadableDatabase();
        return sourceDb.rawQuery("SELECT _id FROM folder WHERE account = \"" + account + "\"", null);
    }

    /**
     * e.g. buildWhere("x = 1", "y = 2") gives WHERE (x = 1) AND (y = 2); with no arguments it
     * returns an empty string.
     */
    private String buildWhere(String... conditions) {
        StringBuilder result = new StringBuilder();
        if (conditions.length > 0) {
            result.append("WHERE (").append(conditions[0]).append(")");
            for (int i = 1; i < conditions.length; ++i) {
                result.append(" AND (").append(conditions[i]).append(")");
            }
        }
        return result.toString();
    }

    /**
     * Every failure, including table name lookup, is wrapped in TransferException with the entity
     * class, so the caller can tell which table failed.
     */
    private <T> void execInsertSelect(Class<T> table, SqliteHelper destination, String where, OrderBy orderBy, int limit) throws TransferException {
        SQLiteDatabase destDb = destination.getWritableDatabase();
        try {
            // Resolves the table name from the class's ORMLite table configuration.
            String tableName = DatabaseTableConfig.extractTableName(table);
            destDb.execSQL(buildInsertSql(destDb, tableName, where, orderBy, limit));
        } catch (Exception e) {
            throw new TransferException(table, e);
        }
    }

    private String buildInsertSql(SQLiteDatabase database, String table, String where, OrderBy orderBy, int limit) {
        // Column names come from the destination table and are selected by the same names from the
        // source, so the source table needs every destination column; extra source columns are
        // left out.
        Set<String> quotedColumnNames = SqliteDatabases.getQuotedColumnNames(database, table);
        // e.g. table t with columns a and b, clause WHERE (x), OrderBy.NONE and limit 0 give
        // INSERT INTO `t` (a, b) SELECT a, b FROM source.`t` WHERE (x) with the column names
        // quoted.
        return "INSERT INTO `" + table + "` (" + TextUtils.join(", ", quotedColumnNames) + ") "
                + "SELECT " + TextUtils.join(", ", quotedColumnNames) + " "
                + "FROM source.`" + table + "` "
                + where + " "
                + orderBy.toSql()
                + (limit > 0 ? " LIMIT " + limit : "");
    }

    /**
     * Only read by FOR_ACCOUNT_KARMA_ACTION_LAST_DAYS: the clock and how far back delete actions
     * are kept, in the units of currentTimeMillis.
     */
    public static class TransferParams {
        private final TimeProvider timeProvider;
        private final long period;

        public TransferParams(TimeProvider timeProvider, long period) {
            this.timeProvider = timeProvider;
            this.period = period;
        }

        public TimeProvider getTimeProvider() {
            return timeProvider;
        }

        public long getPeriod() {
            return period;
        }
    }

    /**
     * Each variant pairs prepareWhereIdentifiers, run against the source to produce an id list,
     * with formulate, which wraps that list into the WHERE clause applied to the attached source
     * table.
     */
    private enum WhereClause {
        EMPTY {
            @Override
            String formulate(String accountsCondition) {
                return "";
            }

            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountsCondition, TransferParams params) {
                // Never read, since formulate for EMPTY ignores its argument.
                return null;
            }
        },
        FOR_ACCOUNTS {
            @Override
            String formulate(String accountsCondition) {
                return "WHERE account IN (" + accountsCondition + ")";
            }

            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountsCondition, TransferParams params) {
                // The account list is already quoted, so it is passed through unchanged.
                return accountsCondition;
            }
        },
        FOR_PUSH_FILTERS {
            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountsCondition, TransferParams params) {
                // Push filter item ids of the source accounts; formulate matches them against
                // item_id.
                Cursor selectCursor = selectIdsIfAccountExists(source, "push_filter_item", "_id", "account", accountsCondition);
                return joinIds(selectCursor, EntityIdConverter.LONG_ID);
            }

            @Override
            String formulate(String pushFilterAccountsCondition) {
                return "WHERE item_id IN ( " + pushFilterAccountsCondition + ")";
            }
        },
        FOR_FILTER_CONDITIONS {
            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountsCondition, TransferParams params) {
                Cursor selectCursor = selectIdsIfAccountExists(source,
                        "filters_table", "id", "account", accountsCondition);
                // Filter ids are quoted as strings before being matched against filter_id.
                return joinIds(selectCursor, EntityIdConverter.QUOTED_ID);
            }

            @Override
            String formulate(String filtersCondition) {
                return "WHERE filter_id IN ( " + filtersCondition + ")";
            }
        },
        FOR_ACCOUNT_KARMA_ACTION_LAST_DAYS {
            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountsCondition, TransferParams params) {
                // e.g. current time 10000 and period 3000 give sinceDate 7000, keeping delete
                // actions with delete_date of 7000 or later.
                String sinceDate = params.getTimeProvider().currentTimeMillis() - params.getPeriod() + "";
                SQLiteDatabase db = source.getReadableDatabase();
                Cursor statement = db.rawQuery(
                        "SELECT _id FROM delete_action WHERE account IN ("
                                + accountsCondition + ") "
                                + " AND delete_date >= ? ",
                        new String[]{sinceDate});
                return joinIds(statement, EntityIdConverter.INT_ID);
            }

            @Override
            String formulate(String karmaActionCondition) {
                return "WHERE _id IN ( " + karmaActionCondition + ")";
            }
        },
        FOR_NEW_PUSH {
            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountsCondition, TransferParams params) {
                // Takes every source message id of the accounts, not only the messages later kept
                // by copyAccountData.
                Cursor selectCursor = selectIdsIfAccountExists(source, "mail_message", "_id", "account", accountsCondition);
                return joinIds(selectCursor, EntityIdConverter.QUOTED_ID);
            }

            @Override
            String formulate(String messageIdsCondition) {
                return "WHERE message_id IN ( " + messageIdsCondition + ")";
            }
        },
        FOR_SEND_ATTACH_INFO {
            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountsCondition, TransferParams params) {
                Cursor selectCursor = selectIdsIfAccountExists(source,
                        "send_message_persist_parameters", "id", "account", accountsCondition);
                // Send parameter ids of the accounts, matched against send_params_id.
                return joinIds(selectCursor, EntityIdConverter.LONG_ID);
            }

            @Override
            String formulate(String persistParamsConditions) {
                return "WHERE send_params_id IN ( " + persistParamsConditions + ")";
            }
        },
        FOR_SEND_REMOVE_ATTACH_INDEX {
            @Override
            String prepareWhereIdentifiers(SqliteHelper source, String accountsCondition, TransferParams params) {
                Cursor selectCursor = selectIdsIfAccountExists(source,
                        "send_message_persist_parameters", "id", "account", accountsCondition);
                // Selects the same send parameter ids as FOR_SEND_ATTACH_INFO.
                return joinIds(selectCursor, EntityIdConverter.LONG_ID);
            }

            @Override
            String formulate(String persistParamsConditions) {
                return "WHERE send_params_id IN ( " + persistParamsConditions + ")";
            }
        };

        abstract String formulate(String accountsCondition);

        abstract String prepareWhereIdentifiers(SqliteHelper source, String accountsCondition, TransferParams params);

        /**
         * Returns an open cursor; each caller passes it to joinIds, which closes it.
         */
        protected Cursor selectIdsIfAccountExists(SqliteHelper source, String tableName, String resultColumn,
                                                  String accountColumn, String accountsCondition) {
            SQLiteDatabase sourceDb = source.getReadableDatabase();
            return sourceDb.rawQuery("SELECT " + resultColumn + " FROM " + tableName + " WHERE " + accountColumn + " IN (" + accountsCondition + ")", null);
        }
    }

    /**
     * Each converter renders one value of the current cursor row as SQL text: ids from column 0,
     * the account from column 1.
     */
    private interface EntityIdConverter {
        EntityIdConverter INT_ID = new EntityIdConverter() {
            @Override
            public String convert(Cursor cursor) {
                return Integer.toString(cursor.getInt(0));
            }
        };
        EntityIdConverter QUOTED_ID = new EntityIdConverter() {
            @Override
            public String convert(Cursor cursor) {
                // Wraps the value in double quotes so it is compared as text.
                return "\"" + cursor.getString(0) + "\"";
            }
        };
        EntityIdConverter LONG_ID = new EntityIdConverter() {
            @Override
            public String convert(Cursor cursor) {
                return Long.toString(cursor.getLong(0));
            }
        };
        EntityIdConverter QUOTED_ACCOUNT = new EntityIdConverter() {
            @Override
            public String convert(Cursor cursor) {
                return "\"" + cursor.getString(1) + "\"";
            }
        };

        String convert(Cursor cursor);
    }

    /**
     * NONE renders as an empty string; descendingBy("_id") renders ORDER BY _id DESC.
     */
    private static class OrderBy {
        static final OrderBy NONE = new OrderBy("", Sort.NONE);

        private final String column;
        private final Sort sort;

        static OrderBy descendingBy(String column) {
            return new OrderBy(column, Sort.DESC);
        }

        private OrderBy(String column, Sort sort) {
            this.column = column;
            this.sort = sort;
        }

        String toSql() {
            // sort.name() supplies the ASC or DESC keyword.
            return sort != Sort.NONE ? "ORDER BY " + column + " " + sort.name() : "";
        }

        private enum Sort {
            ASC, DESC, NONE
        }
    }
}
