/*
 * Owns the mailbox database schema as an ordered set of entity classes and applies table-level
 * work to each class in turn. Creation makes every table that does not exist yet. An upgrade runs
 * a migration built by the migration factory for the old and new versions; if that throws, every
 * table is dropped and recreated, losing stored rows. A downgrade always takes that rebuild path,
 * and clearTables empties rows but keeps the tables. All per-class work goes through a
 * ClassSpecificOperation applied by forEachClass, and the shown operations print a failure on one
 * class and go on with the rest.
 */
package ru.pelraro.data.sqlitehelper;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.pelraro.data.cmd.database.taxi.Address;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsCardImage;
import ru.pelraro.data.entities.AdsMailCategoryEntity;
import ru.pelraro.data.entities.AdsParallaxImage;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdsWhitelistEntity;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.AdvertisingSettingsImpl;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.Alias;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.AttachMoney;
import ru.pelraro.data.entities.AttachPersistInfo;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.ChangeSnoozeSyncInfo;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.entities.KarmaUnsubscribeInfo;
import ru.pelraro.data.entities.LocalNotificationFilter;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.data.entities.PendingOperation;
import ru.pelraro.data.entities.PongUrl;
import ru.pelraro.data.entities.RecentMailboxSearch;
import ru.pelraro.data.entities.RemovedAttachedFileIndex;
import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.data.entities.SmartReply;
import ru.pelraro.data.entities.UndoOperation;
import ru.pelraro.data.entities.sync.PendingSyncAction;
import ru.pelraro.data.entities.sync.categories.ChangeMailCategorySyncInfo;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMarkSyncInfo;
import ru.pelraro.data.entities.sync.folders.ChangeFolderMoveSyncInfo;
import ru.pelraro.data.migration.MailboxGraphMigrationFactory;
import ru.pelraro.data.migration.Migration;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.logic.content.MailEntityReference;
import ru.pelraro.logic.karma.DeleteActionEntity;
import ru.pelraro.logic.karma.KarmaWhitelist;
import ru.pelraro.logic.pushfilters.PushFilterActionEntity;
import ru.pelraro.logic.pushfilters.PushFilterEntity;
import ru.pelraro.logic.pushfilters.PushGroupFilterEntity;
import ru.pelraro.mailapp.service.profilesharing.UserProfileData;
import ru.pelraro.ui.fragments.mailbox.PerformanceMonitor;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;

@LogConfig(logLevel = Level.D, logTag = "SqliteHelper")
public class SqliteHelper extends SecureOrmLiteSqliteOpenHelper implements Migration {

    private static final Log log = Log.getLog(SqliteHelper.class);

    public static final String DATABASE_NAME = "mailbox_db";
    /**
     * Schema version handed to the base helper; if building or running the migration up to it
     * throws, onUpgrade falls back to the full rebuild.
     */
    public static final int DATABASE_VERSION = 203;
    /**
     * LinkedHashSet keeps registration order, so tables are created, dropped and cleared in the
     * order added below, and adding a class twice has no effect; a class not added here gets no
     * table from this helper.
     */
    private static final Set<Class<?>> entityClasses = new LinkedHashSet<>();

    static {
        entityClasses.add(MailBoxFolder.class);
        entityClasses.add(Attach.class);
        entityClasses.add(MailMessageContent.class);
        entityClasses.add(MailMessage.class);
        entityClasses.add(MailboxProfile.class);
        entityClasses.add(AttachLink.class);
        entityClasses.add(AttachCloud.class);
        entityClasses.add(AttachCloudStock.class);
        entityClasses.add(AttachMoney.class);
        entityClasses.add(Filter.class);
        entityClasses.add(FilterCondition.class);
        entityClasses.add(NewMailPush.class);
        entityClasses.add(AdLocation.class);
        entityClasses.add(BannersContent.class);
        entityClasses.add(Interstitial.class);
        entityClasses.add(AdvertisingSettingsImpl.class);
        entityClasses.add(AdvertisingBanner.class);
        entityClasses.add(AdsStatistic.class);
        entityClasses.add(AdsProvider.class);
        entityClasses.add(AdvertisingUrl.class);
        entityClasses.add(MailThread.class);
        entityClasses.add(MailThreadRepresentation.class);
        entityClasses.add(AttachPersistInfo.class);
        entityClasses.add(RemovedAttachedFileIndex.class);
        entityClasses.add(SendMessagePersistParamsImpl.class);
        entityClasses.add(PushFilterEntity.class);
        entityClasses.add(PushFilterActionEntity.class);
        entityClasses.add(PushGroupFilterEntity.class);
        entityClasses.add(UserProfileData.class);
        entityClasses.add(AdvertisingParameters.class);
        entityClasses.add(AdsWhitelistEntity.class);
        entityClasses.add(RecentMailboxSearch.class);
        entityClasses.add(AdsMailCategoryEntity.class);
        entityClasses.add(MetaThread.class);
        entityClasses.add(PendingOperation.class);
        entityClasses.add(PongUrl.class);
        entityClasses.add(AdsParallaxImage.class);
        entityClasses.add(DeleteActionEntity.class);
        entityClasses.add(KarmaWhitelist.class);
        entityClasses.add(KarmaUnsubscribeInfo.class);
        entityClasses.add(ChangeMailCategorySyncInfo.class);
        entityClasses.add(ChangeFolderMarkSyncInfo.class);
        entityClasses.add(ChangeFolderMoveSyncInfo.class);
        entityClasses.add(ChangeSnoozeSyncInfo.class);
        entityClasses.add(PendingSyncAction.class);
        entityClasses.add(UndoOperation.class);
        entityClasses.add(AdsCard.class);
        entityClasses.add(AdsCardImage.class);
        entityClasses.add(SmartReply.class);
        entityClasses.add(Address.class);
        entityClasses.add(LocalNotificationFilter.class);
        entityClasses.add(MailEntityReference.class);
        entityClasses.add(Alias.class);
    }

    /**
     * Application context taken from whatever Context was passed in, so a passed Activity or
     * Service is not kept; used for the migration factory and the performance monitor.
     */
    private final Application application;

    public SqliteHelper(Context context) {
        this(context, DATABASE_NAME);
    }

    /**
     * Allows a database file other than DATABASE_NAME with the same schema version; the cast needs
     * getApplicationContext to return an Application.
     */
    public SqliteHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
        application = (Application) context.getApplicationContext();
    }

    /**
     * Returns the static set itself rather than a copy, so a change made through it alters which
     * classes every helper instance creates, drops and clears.
     */
    public static Set<Class<?>> getEntityClasses() {
        return entityClasses;
    }

    @Override
    public void onCreate(SQLiteDatabase database, final ConnectionSource connectionSource) {
        log.d("onCreate(" + DATABASE_NAME + ", " + DATABASE_VERSION + ")");
        // createTableIfNotExists lets this run on a database that already holds some of the
        // tables; migrate relies on it after dropping every table.
        forEachClass(new ClassSpecificOperation() {
            @Override
            public void apply(Class<?> clazz) {
                try {
                    TableUtils.createTableIfNotExists(connectionSource, clazz);
                } catch (SQLException e) {
                    // A failed table is printed and skipped; the remaining classes are still
                    // created.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the stepwise migration from oldVersion to newVersion; any exception, not only
     * SQLException, sends control to the full rebuild. Example: if the factory throws because it
     * cannot build a migration from some old version to 203, all tables are dropped and recreated
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Started inside try so the finally block stops the trace in every case, including
            // after a fallback rebuild.
            PerformanceMonitor.fromContext(getApplication()).getMigrationTrace().start();
            MailboxGraphMigrationFactory migrationFactory = new MailboxGraphMigrationFactory(application);
            Migration migration = migrationFactory.createMigration(oldVersion, newVersion);
            migration.migrate(database);
        } catch (Exception e) {
            log.e("onUpgrade", e);
            e.printStackTrace();
            // The fallback throws away stored data but leaves tables built from the current entity
            // classes.
            migrateSafely(database);
        } finally {
            PerformanceMonitor.fromContext(getApplication()).getMigrationTrace().stop();
        }
    }

    /**
     * Rebuild that never passes a SQLException to the caller; an error is logged and printed, and
     * the database stays in whatever state the drops and creates had reached.
     */
    private void migrateSafely(SQLiteDatabase database) {
        try {
            migrate(database);
        } catch (SQLException e) {
            log.e("onUpgrade", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Downgrades do not use the migration factory; every table is dropped and recreated.
        log.w("onDowngrade from " + oldVersion + " to " + newVersion);
        migrateSafely(database);
    }

    /**
     * Deletes all rows from every entity table while keeping the schema; each DAO cache is emptied
     * before its table so it cannot hand back objects for rows that are gone.
     */
    public void clearTables() {
        forEachClass(new ClassSpecificOperation() {
            @Override
            public void apply(Class<?> clazz) {
                try {
                    Dao dao = getDao(clazz);
                    ObjectCache cache = dao.getObjectCache();
                    if (cache != null) {
                        cache.clearAll();
                    }
                    // Uses the helper's own connectionSource, whereas migrate wraps the database
                    // it is given.
                    TableUtils.clearTable(connectionSource, clazz);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Drops every entity table and recreates the schema from scratch.
     */
    @Override
    public void migrate(final SQLiteDatabase database) throws SQLException {
        // Wraps the given database so the drops and the later onCreate run on it rather than
        // through the helper's own connection source.
        final AndroidConnectionSource connectionSource = new AndroidConnectionSource(database);
        forEachClass(new ClassSpecificOperation() {
            @Override
            public void apply(Class<?> clazz) {
                try {
                    // true makes a drop error such as a missing table be ignored, so a schema
                    // lacking some tables can still be rebuilt.
                    TableUtils.dropTable(connectionSource, clazz, true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        // Recreates every table; onCreate uses only this connection source and ignores its
        // database argument.
        onCreate(database, connectionSource);
    }

    /**
     * Every bulk operation passes through here, so each one covers exactly the registered entity
     * classes in registration order.
     */
    private void forEachClass(ClassSpecificOperation operation) {
        forEachClassIn(operation, getEntityClasses());
    }

    private void forEachClassIn(ClassSpecificOperation operation, Collection<Class<?>> classes) {
        for (Class<?> clazz : classes) {
            operation.apply(clazz);
        }
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Work for a single entity class; the shown implementations catch their own SQLException so
     * one class's failure does not stop forEachClass.
     */
    interface ClassSpecificOperation {
        void apply(Class<?> clazz);
    }

}
