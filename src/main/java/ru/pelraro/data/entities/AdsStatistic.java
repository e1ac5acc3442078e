/*
 * Records one ad statistic event as an ORMLite row: a URL and an ActionType, with foreign links to
 * the provider, card, banner, interstitial and content it relates to. The nested ActionType enum
 * parses type strings leniently and uses a visitor to split actions into those handled many times
 * and those handled once. Equality, hashing and toString look only at the URL and the action type.
 * Two rows for different banners with the same URL and type therefore compare equal and collapse
 * into one in a hash set.
 */
package ru.pelraro.data.entities;

import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.logic.content.EntityMapper;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@DatabaseTable(tableName = AdsStatistic.TABLE_NAME)
@LogConfig(logLevel = Level.D, logTag = "AdvertisingSettings")
public class AdsStatistic implements BaseColumns, Serializable, Identifier<Long>, EntityMapper<AdsStatistic> {

    public enum ActionType {
        EXTERNAL_PROVIDER_ERROR,
        REQUEST_TIMEOUT_ERROR,
        SHOWNONSCROLL,
        CLOSEDBYUSER,
        UNKNOWN,
        INJECT_MIN_LETTER_ERROR,
        /**
         * Only ONDEEPLINKCLICK and CLICK override accept to reach multipleVisitor; all other
         * constants use the default below and reach oneTimeVisitor.
         */
        ONDEEPLINKCLICK {
            @Override
            public <T> T accept(@NonNull Visitor<T> visitor) {
                return visitor.multipleVisitor();
            }
        },
        CLICK {
            @Override
            public <T> T accept(@NonNull Visitor<T> visitor) {
                return visitor.multipleVisitor();
            }
        };

        /**
         * The type must be non-null, since toUpperCase is called on it directly. Upper-casing with
         * Locale.ENGLISH keeps parsing independent of the device locale. For example, "click"
         * becomes CLICK, while "foo" fails valueOf and becomes UNKNOWN.
         */
        public static ActionType from(String type) {
            ActionType actionType;
            try {
                actionType = ActionType.valueOf(type.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException e) {
                actionType = UNKNOWN;
            }
            return actionType;
        }

        /**
         * Default branch shared by every constant that does not override accept, so a new constant
         * counts as one-time unless it overrides this.
         */
        public <T> T accept(@NonNull Visitor<T> visitor) {
            return visitor.oneTimeVisitor();
        }

        /**
         * Callers implement both methods to produce a result for each action category, which
         * avoids a switch over the constants.
         */
        public interface Visitor<T> {

            T multipleVisitor();

            T oneTimeVisitor();
        }
    }

    public static final String TABLE_NAME = "advertising_banner_stat";

    public static final String COL_NAME_ADVERTISING_PROVIDER_ID = "provider_id";
    public static final String COL_NAME_ADS_CARD_ID = "ads_card_id";
    public static final String COL_NAME_ADVERTISING_BANNER_ID = "banner_id";
    private static final String COL_NAME_INTERSTITIAL_ID = "interstitial_id";
    public static final String COL_NAME_CONTENT_ID = "content_id";
    public static final String COL_NAME_URL = "url";
    public static final String COL_NAME_TYPE = "type";
    private static final Log LOG = Log.getLog(AdsStatistic.class);
    private static final long serialVersionUID = -2250106724643395032L;

    @DatabaseField(columnName = "id", generatedId = true)
    private long _id;

    @DatabaseField(columnName = COL_NAME_ADVERTISING_PROVIDER_ID, foreign = true, foreignAutoRefresh = true)
    private AdsProvider mAdsProvider;

    @DatabaseField(columnName = COL_NAME_ADS_CARD_ID, foreign = true, foreignAutoRefresh = true)
    private AdsCard mAdsCard;

    @DatabaseField(columnName = COL_NAME_ADVERTISING_BANNER_ID, foreign = true, foreignAutoRefresh = true)
    private AdvertisingBanner mBanner;

    @DatabaseField(columnName = COL_NAME_INTERSTITIAL_ID, foreign = true, foreignAutoRefresh = true)
    private Interstitial mInterstitial;


    @DatabaseField(columnName = COL_NAME_CONTENT_ID, foreign = true, foreignAutoRefresh = true)
    private BannersContent mBannersContent;

    @DatabaseField(columnName = COL_NAME_URL)
    private String mStatisticUrl;

    /**
     * ENUM_STRING stores the constant's name as text, so renaming a constant changes what is
     * written and what older rows contain.
     */
    @DatabaseField(columnName = COL_NAME_TYPE, dataType = DataType.ENUM_STRING)
    private ActionType mActionType;

    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        this._id = id;
    }

    public String getStatisticUrl() {
        return mStatisticUrl;
    }

    public void setUrl(String url) {
        mStatisticUrl = url;
    }

    public ActionType getActionType() {
        return mActionType;
    }

    public void setActionType(ActionType actionType) {
        mActionType = actionType;
    }

    public AdsProvider getAdsProvider() {
        return mAdsProvider;
    }

    public void setAdsProvider(AdsProvider adsProvider) {
        this.mAdsProvider = adsProvider;
    }

    public AdsCard getAdsCard() {
        return mAdsCard;
    }

    public void setAdsCard(AdsCard adsCard) {
        mAdsCard = adsCard;
    }

    public BannersContent getBannersContent() {
        return mBannersContent;
    }

    public void setBannersContent(BannersContent bannersContent) {
        mBannersContent = bannersContent;
    }

    public AdvertisingBanner getBanner() {
        return mBanner;
    }

    public void setBanner(AdvertisingBanner banner) {
        mBanner = banner;
    }

    @Override
    public String toString() {
        // Builds a JSON object with the url and type keys. A null URL or type just leaves that key
        // out, because JSONObject.put with a null value removes the mapping.
        final JSONObject object = new JSONObject();
        try {
            object
                    .put(COL_NAME_URL, getStatisticUrl())
                    .put(COL_NAME_TYPE, getActionType());
        } catch (JSONException e) {
            e.printStackTrace();
            AdsStatistic.LOG.d("invalid banner statistic");
            // Fallback when JSON building throws; it prints the same two fields as plain text.
            return toStringInternal();
        }
        return object.toString();
    }

    private String toStringInternal() {
        return "AdsStatistic [ mStatisticUrl : " + getStatisticUrl() + ", mActionType : " + getActionType() + " ]";
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null) {
            return false;
        }

        // The instanceof check already rejects null, so the check above only returns earlier.
        // Unlike the other entities, subclasses can compare equal here.
        if (!(o instanceof AdsStatistic)) {
            return false;
        }

        AdsStatistic other = (AdsStatistic) o;
        // URLs are compared null-safely: two null URLs match, and a null URL never matches a
        // non-null one.
        if (this.getStatisticUrl() == null) {
            if (other.getStatisticUrl() != null) {
                return false;
            }
        } else if (!(this.getStatisticUrl().equals(other.getStatisticUrl()))) {
            return false;
        }

        if (this.getActionType() == null) {
            if (other.getActionType() != null) {
                return false;
            }
        } else if (other.getActionType() == null || !(this.getActionType().name().equals(other.getActionType().name()))) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals uses, so equal statistics always hash alike. For
        // example, a null URL with a null type hashes to 0.
        int hash = 0;
        hash = 31 * hash + (getStatisticUrl() != null ? this.getStatisticUrl().hashCode() : 0);
        hash = 31 * hash + (getActionType() != null ? this.getActionType().name().hashCode() : 0);
        return hash;
    }

    public void setInterstitial(Interstitial ad) {
        mInterstitial = ad;
    }

    public Interstitial getInterstitial() {
        return mInterstitial;
    }

    @Override
    public void mapFrom(AdsStatistic from, AdsStatistic to) {
        // Unlike the other entities' mapFrom, the id is copied too, while all foreign links on the
        // target are left as they were.
        to._id = from._id;
        to.mActionType = from.mActionType;
        to.mStatisticUrl = from.mStatisticUrl;
    }
}
