/*
 * Content provider whose database helper is a SqliteHelper and whose static getters hand out
 * ORMLite DAOs. A getter finds the running provider by AUTHORITY through the content resolver,
 * takes its helper, and asks it for the DAO of the given entity class. URI patterns are matched
 * only to report MIME types. Reading and writing through URIs is refused by the base class.
 */
package ru.pelraro.data.dao;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingSettingsImpl;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.Attach;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachLink;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.data.entities.Filter;
import ru.pelraro.data.entities.FilterCondition;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.SqliteHelper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.util.push.NewMailPush;

@LogConfig(logTag = "MailContentProvider", logLevel = Level.I)
public class MailContentProvider extends OrmContentProvider {

    /**
     * getDao looks the provider up by this string, so a mismatch with the registered authority
     * makes every DAO lookup throw.
     */
    public static final String AUTHORITY = "com.my.mailbox.content";

    private static final Log LOG = Log.getLog(MailContentProvider.class);

    /**
     * Match codes returned by sUriMatcher; getType handles only some of them.
     */
    private static final int FOLDERS = 1;
    private static final int MAILS_ALL = 2;
    private static final int MAILS = 3;
    private static final int MAIL_ID = 4;
    private static final int MAIL_BODY_ID = 5;
    private static final int MAIL_ATTACHES = 6;
    private static final int MAIL_ATTACHE_ID = 7;
    private static final int COLLECTORS = 8;

    /**
     * The root code 0 and the no-match result both fall to getType's default branch.
     */
    private static UriMatcher sUriMatcher = new UriMatcher(0);
    static {
        // In these patterns * matches any one path segment and # matches only digits. So
        // acc/folder/abc matches nothing, while acc/mail/abc is MAIL_ID.
        sUriMatcher.addURI(AUTHORITY, "/*/folder", FOLDERS);
        sUriMatcher.addURI(AUTHORITY, "/*/folder/#", MAILS);
        sUriMatcher.addURI(AUTHORITY, "/*/mail", MAILS_ALL);
        sUriMatcher.addURI(AUTHORITY, "/*/mail/*", MAIL_ID);
        // A body URI has one more segment than a mail URI, so it never matches MAIL_ID.
        sUriMatcher.addURI(AUTHORITY, "/*/mail/*/body", MAIL_BODY_ID);
        sUriMatcher.addURI(AUTHORITY, "/*/mail/*/attachments", MAIL_ATTACHES);
        sUriMatcher.addURI(AUTHORITY, "/*/mail/*/attachment/#", MAIL_ATTACHE_ID);
        sUriMatcher.addURI(AUTHORITY, "/*/collector", COLLECTORS);
    }

    @Override
    public boolean onCreate() {
        LOG.d("onCreate()");
        // The base onCreate calls initHelper, so the helper exists before any DAO lookup reaches
        // this provider.
        return super.onCreate();
    }

    /**
     * Called from the base onCreate and again by reopenDatabase; each call builds a new
     * SqliteHelper.
     */
    @Override
    public OrmLiteSqliteOpenHelper initHelper() {
        return new SqliteHelper(getContext());
    }

    @Override
    public String getType(Uri uri) {
        LOG.d("getType()" + uri);
        switch (sUriMatcher.match(uri)) {
            case FOLDERS:
                return "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder";
            case MAILS_ALL:
            case MAILS:
                return "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message";
            case MAIL_BODY_ID:
                return "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message_content";
            case MAIL_ID:
                return "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message";
            default:
                LOG.d("getType() fail");

                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /**
     * An SQLException is printed and null is returned, so callers must check for null. A missing
     * provider or helper is not caught here and still throws a RuntimeException or
     * NullPointerException. The id type comes from the call site and is not checked against the
     * entity.
     */
    public static <T, ID> Dao<T, ID> getDao(Context context, Class<T> clazz) {
        try {
            return getDataBaseHelper(context, AUTHORITY).getDao(clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each typed getter below only fixes the entity class and id type passed to getDao.
     */
    public static Dao<MailBoxFolder, Integer> getFoldersDao(Context context) {
        return getDao(context, MailBoxFolder.class);
    }

    public static Dao<MailMessage, Integer> getMailsDao(Context context) {
        return getDao(context, MailMessage.class);
    }

    public static Dao<MailMessageContent, Integer> getMailsContentDao(Context context) {
        return getDao(context, MailMessageContent.class);
    }

    public static Dao<Attach, String> getAttachDao(Context context) {
        return  getDao(context, Attach.class);
    }

    public static Dao<AttachLink, Integer> getAttachLinkDao(Context context) {
        return  getDao(context, AttachLink.class);
    }

    public static Dao<AttachCloud, Integer> getCloudAttachmentsDao(Context context) {
        return  getDao(context, AttachCloud.class);
    }

    public static Dao<MailboxProfile, String> getAccountDao(Context context) {
        return getDao(context, MailboxProfile.class);
    }

    public static Dao<Filter, Integer> getFilterDao(Context context) {
        return  getDao(context, Filter.class);
    }

    public static Dao<FilterCondition, Integer> getFilterConditionsDao(Context context) {
        return  getDao(context, FilterCondition.class);
    }
    public static Dao<NewMailPush, String>  getNotificationsDao(Context context) {
        return getDao(context, NewMailPush.class);
    }

    public static Dao<BannersContent, Integer>  getAdvertisingContentDao(Context context) {
        return getDao(context, BannersContent.class);
    }

    public static Dao<AdvertisingBanner, Integer> getAdvertisingBannerDao(Context context) {
        return getDao(context, AdvertisingBanner.class);
    }

    public static Dao<AdsStatistic, Integer> getAdvertisingBannerStatisticDao(Context context) {
        return getDao(context, AdsStatistic.class);
    }

    public static Dao<AdvertisingSettingsImpl, Integer> getAdvertisingSettingsDao(Context context) {
        return getDao(context, AdvertisingSettingsImpl.class);
    }

    public static Dao<AdvertisingUrl, Integer>  getAdvertisingUrlDao(Context context) {
        return getDao(context, AdvertisingUrl.class);
    }

    public static Dao<MailThreadRepresentation, Integer> getThreadRepresentationDao(Context context) {
        return getDao(context, MailThreadRepresentation.class);
    }
    public static Dao<MailThread, Integer> getThreadDao(Context context) {
        return getDao(context, MailThread.class);
    }
}
