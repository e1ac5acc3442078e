/*
 * Persists the advertising display settings as an ORMLite row with a generated id and a foreign
 * BannersContent row that is loaded along with it. The getters serve the AdvertisingSettings
 * interface, getCopy() and mapFrom() duplicate a row's values into another instance, and the
 * nested AllowedFolders enum decides which folder ids may show banners. equals, hashCode and
 * toString look only at seven display values, so two rows with different ids, folder rules,
 * refresh times or content can compare equal.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.AdvertisingSettings;
import ru.pelraro.logic.content.EntityMapper;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@DatabaseTable(tableName = AdvertisingSettingsImpl.TABLE_NAME)
@LogConfig(logLevel = Level.D, logTag = "AdvertisingSettingsImpl")
public class AdvertisingSettingsImpl implements BaseColumns, Identifier<Long>, AdvertisingSettings, EntityMapper<AdvertisingSettingsImpl> {

    private static final Log LOG = Log.getLog(AdvertisingSettingsImpl.class);
    public static final String TABLE_NAME = "advertising_settings";
    private static final long serialVersionUID = -1339196153012188821L;
    public static final String COL_NAME_FIRST_BANNER_POSITION = "first";
    public static final String COL_NAME_INTERVAL = "interval";
    public static final String COL_NAME_NEED_BOLD_TITLE = "bold_title";
    public static final String COL_NAME_MIN_LETTERS_FOR_INJECTION = "min_letters_for_injection";
    public static final String COL_NAME_CLOSE_DURATION = "close_duration";
    public static final String COL_NAME_PREFETCH = "prefetch_before";
    public static final String COL_NAME_ENABLE_FOREGROUND_RELOAD = "reload_enabled";
    public static final String COL_NAME_LAST_REFRESH = "last_refresh";
    public static final String COL_NAME_ADVERTISING_CONTENT = "content";
    public static final String COL_NAME_ALLOWED_FOLDERS = "allowed_folders";

    /**
     * Filled by the database on insert; getCopy and mapFrom carry it over, so a copy keeps the
     * source's row id.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private long _id;
    @DatabaseField(columnName = COL_NAME_FIRST_BANNER_POSITION)
    private int mFirstBannerPosition;
    @DatabaseField(columnName = COL_NAME_INTERVAL)
    private int mInterval;
    @DatabaseField(columnName = COL_NAME_NEED_BOLD_TITLE)
    private boolean mNeedBoldTitle;
    @DatabaseField(columnName = COL_NAME_MIN_LETTERS_FOR_INJECTION)
    private int mLetterInjectionMin;
    @DatabaseField(columnName = COL_NAME_CLOSE_DURATION)
    private long mCloseTimeout;
    @DatabaseField(columnName = AdvertisingSettingsImpl.COL_NAME_PREFETCH)
    private int mPrefetch;
    @DatabaseField(columnName = COL_NAME_ENABLE_FOREGROUND_RELOAD)
    private boolean mForegroundReloadEnabled;
    /**
     * Stored as the constant's name, so renaming an AllowedFolders constant leaves existing rows
     * holding a name that no longer maps back. Defaults to ALL, under which every folder id is
     * allowed.
     */
    @DatabaseField(columnName = COL_NAME_ALLOWED_FOLDERS, dataType = DataType.ENUM_STRING)
    private AllowedFolders mAllowedFolders = AllowedFolders.ALL;
    /**
     * A new instance starts at Long.MAX_VALUE until a refresh time is set or loaded from the row.
     */
    @DatabaseField(columnName = COL_NAME_LAST_REFRESH)
    private long mLastRefresh = Long.MAX_VALUE;
    /**
     * Only the foreign row's id is stored in this column; foreignAutoRefresh makes ORMLite query
     * and fill the whole BannersContent when this row is read.
     */
    @DatabaseField(columnName = COL_NAME_ADVERTISING_CONTENT, foreign = true, foreignAutoRefresh = true)
    private BannersContent mBannersContent;

    /**
     * Builds a new instance through the setters; the BannersContent reference is shared rather
     * than cloned, so changes to that object show through both instances.
     */
    public AdvertisingSettingsImpl getCopy() {
        AdvertisingSettingsImpl result = new AdvertisingSettingsImpl();
        result.setBannersContent(getBannersContent());
        result.setFirstBannerPosition(getFirstPosition());
        result.setInterval(getInterval());
        result.setAllowedFolders(getAllowedFolders());
        result.setCloseTimeout(getCloseTimeout());
        result.setNeedBoldTitle(needBoldTitle());
        result.setPrefetch(getPrefetchDistance());
        result.setLetterInjectionMin(getLetterInjectionMin());
        result.setForegroundReloadEnabled(isForegroundReloadEnabled());
        result.setId(getId());
        result.setLastRefresh(getLastRefresh());
        return result;
    }

    @Override
    public int getFirstPosition() {
        return mFirstBannerPosition;
    }

    public void setFirstBannerPosition(int firstBannerPosition) {
        mFirstBannerPosition = firstBannerPosition;
    }

    @Override
    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int interval) {
        mInterval = interval;
    }

    public boolean needBoldTitle() {
        return mNeedBoldTitle;
    }

    public void setNeedBoldTitle(boolean needBoldTitle) {
        mNeedBoldTitle = needBoldTitle;
    }

    @Override
    public int getLetterInjectionMin() {
        return mLetterInjectionMin;
    }

    public void setLetterInjectionMin(int letterInjectionMin) {
        mLetterInjectionMin = letterInjectionMin;
    }

    @Override
    public AllowedFolders getAllowedFolders() {
        return mAllowedFolders;
    }

    public void setAllowedFolders(AllowedFolders allowedFolders) {
        mAllowedFolders = allowedFolders;
    }

    /**
     * Delegates to the enum; if setAllowedFolders was given null, this throws
     * NullPointerException.
     */
    @Override
    public boolean isFolderAllowed(long folderId) {
        return mAllowedFolders.isFolderAllowed(folderId);
    }

    public long getCloseTimeout() {
        return mCloseTimeout;
    }

    public void setCloseTimeout(long closeTimeout) {
        mCloseTimeout = closeTimeout;
    }

    @Override
    public int getPrefetchDistance() {
        return mPrefetch;
    }

    public void setPrefetch(int prefetch) {
        mPrefetch = prefetch;
    }

    public boolean isForegroundReloadEnabled() {
        return mForegroundReloadEnabled;
    }

    public void setForegroundReloadEnabled(boolean foregroundReloadEnabled) {
        mForegroundReloadEnabled = foregroundReloadEnabled;
    }

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        _id = id;
    }

    @Override
    public long getLastRefresh() {
        return mLastRefresh;
    }

    public void setLastRefresh(long lastRefresh) {
        mLastRefresh = lastRefresh;
    }

    public BannersContent getBannersContent() {
        return mBannersContent;
    }

    public void setBannersContent(BannersContent bannersContent) {
        mBannersContent = bannersContent;
    }

    /**
     * Emits a JSON object keyed by the column-name constants with the seven display values only;
     * id, allowed folders, last refresh and content are left out.
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(COL_NAME_FIRST_BANNER_POSITION, getFirstPosition());
            jsonObject.put(COL_NAME_INTERVAL, getInterval());
            jsonObject.put(COL_NAME_NEED_BOLD_TITLE, needBoldTitle());
            jsonObject.put(COL_NAME_MIN_LETTERS_FOR_INJECTION, getLetterInjectionMin());
            jsonObject.put(COL_NAME_CLOSE_DURATION, getCloseTimeout());
            jsonObject.put(COL_NAME_PREFETCH, getPrefetchDistance());
            jsonObject.put(COL_NAME_ENABLE_FOREGROUND_RELOAD, isForegroundReloadEnabled());
        } catch (JSONException e) {
            LOG.d("invalid settings");
            e.printStackTrace();
            return toStringInternal();
        }
        return jsonObject.toString();
    }

    /**
     * Same seven values plus the id, built as plain text with no JSON step.
     */
    private String toStringInternal() {
        return new StringBuilder()
                .append("AdvertisingSettings [ id : ").append(getId())
                .append(", mFirstBannerPosition : ").append(getFirstPosition())
                .append(", mInterval : ").append(getInterval())
                .append(", mNeedBoldTitle : ").append(needBoldTitle())
                .append(", mLetterInjectionMin : ").append(getLetterInjectionMin())
                .append(", mCloseTimeout : ").append(getCloseTimeout())
                .append(", mPrefetch : ").append(getPrefetchDistance())
                .append(", mForegroundReloadEnabled : ").append(isForegroundReloadEnabled())
                .append(" ]")
                .toString();
    }

    /**
     * Hashes the same seven values that equals compares, so equal instances get equal hashes;
     * booleans map to 1231 or 1237 as Boolean.hashCode does.
     */
    @Override
    public int hashCode() {
        int prime = 31, result;
        result = needBoldTitle() ? 1231 : 1237;
        result = prime * result + getFirstPosition();
        result = prime * result + getInterval();
        result = prime * result + getLetterInjectionMin();
        // The cast keeps only the low 32 bits of the timeout, so 4294967296L (2^32) and 0 add the
        // same amount here; equals still compares the full long.
        result = prime * result + (int) getCloseTimeout();
        result = prime * result + getPrefetchDistance();
        // This flag is added without first multiplying by prime, so it only raises the sum by 1231
        // or 1237.
        result = result + (isForegroundReloadEnabled() ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof accepts subclass instances too, unlike a getClass comparison.
        if (!(obj instanceof AdvertisingSettingsImpl)) {
            return false;
        }
        AdvertisingSettingsImpl other = (AdvertisingSettingsImpl) obj;
        // Only display values are compared; id, allowed folders, last refresh and banners content
        // do not affect equality.
        if (getFirstPosition() != other.getFirstPosition()) {
            return false;
        }
        if (getInterval() != other.getInterval()) {
            return false;
        }
        if (getLetterInjectionMin() != other.getLetterInjectionMin()) {
            return false;
        }
        if (getCloseTimeout() != (other.getCloseTimeout())) {
            return false;
        }
        if (getPrefetchDistance() != other.getPrefetchDistance()) {
            return false;
        }
        if (needBoldTitle() != other.needBoldTitle()) {
            return false;
        }
        return isForegroundReloadEnabled() == other.isForegroundReloadEnabled();
    }

    /**
     * Copies every persisted field except mBannersContent from source into destination, so
     * destination keeps its own content reference; this instance's own fields play no part.
     */
    @Override
    public void mapFrom(AdvertisingSettingsImpl source, AdvertisingSettingsImpl destination) {
        destination._id = source._id;
        destination.mAllowedFolders = source.mAllowedFolders;
        destination.mCloseTimeout = source.mCloseTimeout;
        destination.mFirstBannerPosition = source.mFirstBannerPosition;
        destination.mForegroundReloadEnabled = source.mForegroundReloadEnabled;
        destination.mInterval = source.mInterval;
        destination.mLastRefresh = source.mLastRefresh;
        destination.mLetterInjectionMin = source.mLetterInjectionMin;
        destination.mNeedBoldTitle = source.mNeedBoldTitle;
        destination.mPrefetch = source.mPrefetch;
    }

    /**
     * Each constant pairs a whitelist of folder ids that may show banners with a blacklist of ids
     * that may not; an empty whitelist places no limit.
     */
    public enum AllowedFolders {
        ALL(new Long[0]),
        INBOXONLY(new Long[]{0L}),
        EXCEPTSEARCHFOLDERS(new Long[0], -3L, -2L, -4L),
        BASICONLY(new Long[0], -3L, -2L, -4L, 500000L, 500001L);

        private final List<Long> mFoldersWithBanners;
        private final List<Long> mFoldersWithoutBanners;

        /**
         * The explicit array is the whitelist and the varargs are the blacklist; Arrays.asList
         * wraps each in a fixed-size list backed by that array.
         */
        AllowedFolders(Long[] foldersWithBanners, Long... foldersWithoutBanners) {
            mFoldersWithBanners = Arrays.asList(foldersWithBanners);
            mFoldersWithoutBanners = Arrays.asList(foldersWithoutBanners);
        }

        private boolean isFolderInFoldersWithBanners(long folderId) {
            // contains boxes the long and matches with Long.equals, so the comparison is by value.
            return mFoldersWithBanners.contains(folderId);
        }

        private boolean isFolderInFoldersWithoutBanners(long folderId) {
            return mFoldersWithoutBanners.contains(folderId);
        }

        /**
         * Allowed when the id is on the whitelist or the whitelist is empty, and it is not on the
         * blacklist. For INBOXONLY, 0 passes and 7 fails; for EXCEPTSEARCHFOLDERS, -2 fails and 7
         * passes; for ALL both lists are empty, so every id passes; BASICONLY also rejects 500000
         * and 500001.
         */
        public boolean isFolderAllowed(long folderId) {
            boolean isFolderInFoldersWithBanners = isFolderInFoldersWithBanners(folderId);
            boolean folderInWhiteList = isFolderInFoldersWithBanners || mFoldersWithBanners.isEmpty();
            boolean folderInBlackList = isFolderInFoldersWithoutBanners(folderId);
            return folderInWhiteList && !folderInBlackList;
        }
    }

}
