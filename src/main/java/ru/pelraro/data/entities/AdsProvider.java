/*
 * Stores one ad-mediation entry as an ORMLite row and hands it to the ad UI. Each entry records
 * which network serves it (Type), what layout it uses (BannerType), its texts and links, and a
 * day/night pair of color strings for every styled element. A row points to a banner or an
 * interstitial by foreign key and eagerly loads its cards, statistics and parallax images as child
 * rows. The stored Type constant provides both the binder factory that renders the ad and the
 * avatar downloader. mapFrom copies one instance into another, and equals and hashCode compare by
 * field values.
 */
package ru.pelraro.data.entities;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import ru.pelraro.imageloader.ImageDownloader;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.downloader.DirectUrlImageDownloader;
import ru.pelraro.imageloader.downloader.FileThumbnailsDownloader;
import ru.pelraro.logic.content.EntityMapper;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.logic.content.MyTargetAd;
import ru.pelraro.logic.content.TrackModel;
import ru.pelraro.ui.fragments.adapter.AdsBinderFactory;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * One instance is one row. Every color is kept as the string it was stored with; nothing in this
 * class parses, validates or falls back between the day and night values, so callers do that work.
 */
@DatabaseTable(tableName = AdsProvider.TABLE_NAME)
@SuppressWarnings({"unused", "FieldCanBeLocal"})
@LogConfig(logLevel = Level.D, logTag = "AdsProvider")
public class AdsProvider implements BaseColumns, Serializable, Identifier<Long>, EntityMapper<AdsProvider>, MyTargetAd, TrackModel {
    // Keep this fixed so that serialized instances stay readable after fields change; a new value
    // makes earlier serialized forms fail to deserialize.
    private static final long serialVersionUID = 4789372471859777420L;
    private static final Log LOG = Log.getLog(AdsProvider.class);

    // These strings are the schema: the annotations below use them as column names, so changing a
    // value renames the column ORMLite reads and writes, and rows stored under the old name are no
    // longer found. Public constants can also be used in queries outside this class; the private
    // ones are used only by the annotations here.
    public static final String TABLE_NAME = "ads_mediation";
    public static final String COL_NAME_ADVERTISING_CORRELATOR = "advertising_correlator";
    public static final String COL_NAME_TYPE = "type";
    public static final String COL_NAME_ADVERTISING_LABEL = "advertising_label";
    private static final String COL_NAME_AD_MARK_BG_COLOR_GOOGLE = "ad_mark_bg_color_google";
    private static final String COL_NAME_AD_MARK_BG_COLOR_GOOGLE_NIGHT = "ad_mark_bg_color_google_night";
    private static final String COL_NAME_AD_MARK_TEXT_COLOR_GOOGLE_NIGHT = "ad_mark_text_color_google_night";
    private static final String COL_NAME_AD_MARK_TEXT_COLOR_GOOGLE = "ad_mark_text_color_google";
    public static final String COL_NAME_AGE_RESTRICTIONS = "age_restrictions";
    public static final String COL_NAME_CARDS = "cards";
    public static final String COL_NAME_CTA = "call_to_action";
    private static final String COL_NAME_INTERSTITIAL_ID = "interstitial_id";
    public static final String COL_NAME_STROKE_COLOR = "stroke_color";
    public static final String COL_NAME_CTA_NIGHT = "call_to_action_night";
    public static final String COL_NAME_PROGRESS_COLOR = "progress_color";
    public static final String COL_NAME_PROGRESS_TEXT_COLOR = "progress_text_color";
    public static final String COL_NAME_PROGRESS_TEXT_FRAME_COLOR = "progress_text_frame_color";
    public static final String COL_NAME_STROKE_COLOR_NIGHT = "stroke_color_night";
    public static final String COL_NAME_PROGRESS_COLOR_NIGHT = "progress_color_night";
    public static final String COL_NAME_PROGRESS_TEXT_COLOR_NIGHT = "progress_text_color_night";
    public static final String COL_NAME_PROGRESS_TEXT_FRAME_COLOR_NIGHT = "progress_text_frame_color_night";
    public static final String COL_NAME_CTA_VISIBILITY = "call_to_action_visibility";
    public static final String COL_NAME_CTA_BORDER_COLOR = "call_to_action_border_color";
    public static final String COL_NAME_CTA_BORDER_COLOR_NIGHT = "call_to_action_border_color_night";
    public static final String COL_NAME_CONTENT_BG_COLOR = "content_bg_color";
    public static final String COL_NAME_CONTENT_BG_COLOR_NIGHT = "content_bg_color_night";
    public static final String COL_NAME_TITLE = "title";
    public static final String COL_NAME_DESCRIPTION = "description";
    public static final String COL_NAME_EXTERN_ID = "extern_id";
    public static final String COL_NAME_ICON_URL = "icon_url";
    public static final String COL_NAME_RATING = "rating";
    public static final String COL_NAME_PROVIDER = "provider";
    public static final String COL_NAME_URL_SCHEME = "url_scheme";
    public static final String COL_NAME_TRACK_LINK = "tracking_link";
    public static final String COL_NAME_DEEP_LINK = "deep_link";
    public static final String COL_NAME_BANNER_ID = "banner_id";
    public static final String COL_NAME_DELAY_TIMEOUT = "timeout";
    public static final String COL_NAME_CTA_TITLE = "call_to_action_title";
    public static final String COL_NAME_BID = "bid";
    public static final String COL_NAME_PLACEMENT_ID = "placement_id";
    public static final String COL_NAME_IMAGE_URL = "image_url";
    public static final String COL_NAME_DISCLAIMER_TITLE = "disclaimer_title";
    public static final String COL_NAME_DISCLAIMER_DESCRIPTION = "disclaimer_description";
    public static final String COL_NAME_SNIPPET_TEXT_COLOR = "snippet_text_color";
    private static final String COL_NAME_PARALLAX_IMAGES = "parallax_images";
    private static final String COL_NAME_FRAME_THICKNESS_SIZE = "frame_thickness_size";
    private static final String COL_NAME_AVATAR_BORDER_COLOR_NIGHT = "avatar_border_color_night";
    private static final String COL_NAME_AVATAR_BORDER_COLOR = "avatar_border_color";
    public static final String COL_NAME_SUBJECT_TEXT_COLOR = "subject_text_color";
    public static final String COL_NAME_SUBJECT_TEXT_COLOR_NIGHT = "subject_text_color_night";
    public static final String COL_NAME_SNIPPET_TEXT_COLOR_NIGHT = "snippet_text_color_night";
    public static final String COL_NAME_STATISTIC_COLLECTION = "statistic";
    public static final String COL_NAME_AD_MARK_TEXT_COLOR = "ad_mark_text_color";
    public static final String COL_NAME_AD_MARK_TEXT_COLOR_NIGHT = "ad_mark_text_color_night";
    public static final String COL_NAME_CTA_BTN_BG_COLOR = "cta_btn_bg_color";
    public static final String COL_NAME_CTA_BTN_BG_COLOR_NIGHT = "cta_btn_bg_color_night";
    public static final String COL_NAME_HIGHLIGHT_AD_LABEL = "highlight_ad_label";

    // ORMLite assigns this on insert, so it stays null on an instance that has never been saved.
    // Because equals compares it, an unsaved copy never equals the saved row it mirrors.
    @DatabaseField(generatedId = true, columnName = "id")
    private Long _id;

    // ENUM_STRING stores the constant's name, so renaming a CorrelatorType constant breaks reading
    // rows that hold the old name. NONE is the value an instance built in code starts with.
    @DatabaseField(dataType = DataType.ENUM_STRING,
            columnName = COL_NAME_ADVERTISING_CORRELATOR)
    private CorrelatorType mAdvertizingCorrelator = CorrelatorType.NONE;

    // The layout kind is read through getBannerType; getType returns the provider column, not this
    // one.
    @DatabaseField(dataType = DataType.ENUM_STRING,
            columnName = COL_NAME_TYPE)
    private BannerType mType;

    @DatabaseField(columnName = COL_NAME_BID)
    private String mBid;

    @DatabaseField(columnName = COL_NAME_IMAGE_URL)
    private String mImageUrl;

    @DatabaseField(columnName = COL_NAME_DISCLAIMER_TITLE)
    private String mDisclaimerTitle;

    @DatabaseField(columnName = COL_NAME_DISCLAIMER_DESCRIPTION)
    private String mDisclaimerDescription;

    @DatabaseField(columnName = COL_NAME_ADVERTISING_LABEL)
    private String mAdvertisingLabel;

    @DatabaseField(columnName = COL_NAME_AGE_RESTRICTIONS)
    private String mAgeRestrictions;

    @DatabaseField(columnName = COL_NAME_AD_MARK_TEXT_COLOR_GOOGLE)
    private String mAdMarkTextColorGoogle;

    @DatabaseField(columnName = COL_NAME_AD_MARK_TEXT_COLOR_GOOGLE_NIGHT)
    private String mAdMarkTextColorGoogleNight;

    // The field name differs from its column constant, which holds the ad-mark background color;
    // the night value sits in the next field.
    @DatabaseField(columnName = COL_NAME_AD_MARK_BG_COLOR_GOOGLE)
    private String mGoogleAdLabelBgColor;

    @DatabaseField(columnName = COL_NAME_AD_MARK_BG_COLOR_GOOGLE_NIGHT)
    private String mGoogleAdLabelBgColorNight;

    // Primitive, so it reads 0 until it is set or loaded.
    @DatabaseField(columnName = COL_NAME_DELAY_TIMEOUT)
    private int mDelayTimeout;

    // Only the banner's id is written to banner_id; foreignAutoRefresh makes ORMLite load the
    // banner's own fields whenever this row is queried. The field is left out of equals, hashCode
    // and mapFrom.
    @DatabaseField(columnName = COL_NAME_BANNER_ID, foreign = true, foreignAutoRefresh = true)
    private AdvertisingBanner mBanner;

    // Loaded the same way as the banner. mapFrom does not copy it, so the target keeps whatever
    // interstitial it already had.
    @DatabaseField(columnName = COL_NAME_INTERSTITIAL_ID, foreign = true, foreignAutoRefresh = true)
    private Interstitial mInterstitial;

    // Each styled element has a day field and a separate Night field. The night value is never
    // derived from the day one, so both must be set, and mapFrom, equals and hashCode list each of
    // them one by one.
    @DatabaseField(columnName = COL_NAME_CONTENT_BG_COLOR)
    private String mBgColor;

    @DatabaseField(columnName = COL_NAME_CONTENT_BG_COLOR_NIGHT)
    private String mBgColorNight;

    @DatabaseField(columnName = COL_NAME_PROGRESS_TEXT_COLOR)
    private String mProgressTextColor;

    @DatabaseField(columnName = COL_NAME_PROGRESS_TEXT_COLOR_NIGHT)
    private String mProgressTextColorNight;

    @DatabaseField(columnName = COL_NAME_PROGRESS_TEXT_FRAME_COLOR)
    private String mProgressTextFrameColor;

    @DatabaseField(columnName = COL_NAME_PROGRESS_TEXT_FRAME_COLOR_NIGHT)
    private String mProgressTextFrameColorNight;

    @DatabaseField(columnName = COL_NAME_PROGRESS_COLOR)
    private String mProgressColor;

    @DatabaseField(columnName = COL_NAME_PROGRESS_COLOR_NIGHT)
    private String mProgressColorNight;

    @DatabaseField(columnName = COL_NAME_STROKE_COLOR)
    private String mStrokeColor;

    @DatabaseField(columnName = COL_NAME_STROKE_COLOR_NIGHT)
    private String mStrokeColorNight;

    // canBeNull=false makes inserting a row without a provider fail. getType and
    // getAvatarDownloader both rely on this value being present.
    @DatabaseField(canBeNull = false, dataType = DataType.ENUM_STRING,
            columnName = COL_NAME_PROVIDER)
    private Type mProvider;

    @DatabaseField(columnName = COL_NAME_TITLE)
    private String mTitle;

    @DatabaseField(columnName = COL_NAME_DESCRIPTION)
    private String mDescription;

    @DatabaseField(columnName = COL_NAME_EXTERN_ID)
    private String mExternId;

    @DatabaseField(columnName = COL_NAME_PLACEMENT_ID)
    private String mPlacementId;

    @DatabaseField(columnName = COL_NAME_URL_SCHEME)
    private String mUrlScheme;

    @DatabaseField(columnName = COL_NAME_ICON_URL)
    private String mIconUrl;

    @DatabaseField(columnName = COL_NAME_TRACK_LINK)
    private String mTrackLink;

    @DatabaseField(columnName = COL_NAME_DEEP_LINK)
    private String mDeepLink;

    @DatabaseField(columnName = COL_NAME_CTA)
    private String mCtaColor;

    @DatabaseField(columnName = COL_NAME_CTA_NIGHT)
    private String mCtaColorNight;

    // May be null; getCtaTitle passes that through unchanged.
    @DatabaseField(columnName = COL_NAME_CTA_TITLE)
    @Nullable
    private String mCtaTitle;

    // Primitive, so it is false until it is set or loaded.
    @DatabaseField(columnName = COL_NAME_CTA_VISIBILITY)
    private boolean mCtaVisible;

    @DatabaseField(columnName = COL_NAME_CTA_BORDER_COLOR)
    private String mCtaBorderColor;

    @DatabaseField(columnName = COL_NAME_CTA_BORDER_COLOR_NIGHT)
    private String mCtaBorderColorNight;

    @DatabaseField(columnName = COL_NAME_CTA_BTN_BG_COLOR)
    private String mCtaBtnBgColor;

    @DatabaseField(columnName = COL_NAME_CTA_BTN_BG_COLOR_NIGHT)
    private String mCtaBtnBgColorNight;

    @DatabaseField(columnName = COL_NAME_AD_MARK_TEXT_COLOR)
    private String mAdMarkTextColor;

    @DatabaseField(columnName = COL_NAME_AD_MARK_TEXT_COLOR_NIGHT)
    private String mAdMarkTextColorNight;

    @DatabaseField(columnName = COL_NAME_SUBJECT_TEXT_COLOR)
    private String mSubjectTextColor;

    @DatabaseField(columnName = COL_NAME_SUBJECT_TEXT_COLOR_NIGHT)
    private String mSubjectTextColorNight;

    @DatabaseField(columnName = COL_NAME_SNIPPET_TEXT_COLOR)
    private String mSnippetTextColor;

    @DatabaseField(columnName = COL_NAME_SNIPPET_TEXT_COLOR_NIGHT)
    private String mSnippetTextColorNight;

    @DatabaseField(columnName = COL_NAME_AVATAR_BORDER_COLOR)
    private String mAvatarBorderColor;

    @DatabaseField(columnName = COL_NAME_AVATAR_BORDER_COLOR_NIGHT)
    private String mAvatarBorderColorNight;

    // Eager loading fills this with the child rows that point back to this entry as soon as the
    // entry is queried. The empty ArrayList serves only instances built in code. getCards hands
    // out a copy, but setCards and mapFrom store the reference they are given.
    @ForeignCollectionField(columnName = COL_NAME_CARDS, eager = true)
    private Collection<AdsCard> mCards = new ArrayList<>();

    // equals compares this with Double.compare, so NaN equals NaN, while 0.0 and -0.0 count as
    // different.
    @DatabaseField(columnName = COL_NAME_RATING)
    private double mRating;

    // Loaded eagerly like the cards. Unlike getCards, getStatistics returns this live collection,
    // so changes made through it reach this entity directly.
    @ForeignCollectionField(columnName = COL_NAME_STATISTIC_COLLECTION, eager = true)
    private Collection<AdsStatistic> mStatistics = new ArrayList<>();

    // Holds the id of a dimension resource, not a size in pixels. It has to be resolved through
    // Resources before use.
    @DatabaseField(columnName = COL_NAME_FRAME_THICKNESS_SIZE)
    @DimenRes
    private int mFrameThicknessSize;

    // Starts true for instances built in code; a loaded row overwrites it with the stored value.
    @DatabaseField(columnName = COL_NAME_HIGHLIGHT_AD_LABEL)
    private boolean mHighlightAdLabel = true;

    @ForeignCollectionField(columnName = COL_NAME_PARALLAX_IMAGES, eager = true)
    private Collection<AdsParallaxImage> mParallaxImages = new ArrayList<>();

    // Has no @DatabaseField, so it is never written to the table. After a reload it is null until
    // setCurrentParallaxPortraitImage is called. equals and mapFrom include it, but hashCode
    // leaves it out.
    @Nullable
    private AdsParallaxImage mParallaxPortraitImage;

    // Kept only in memory, in the same way as the portrait image above.
    @Nullable
    private AdsParallaxImage mParallaxLandscapeImage;

    @Override
    public AdvertisingBanner getBanner() {
        return mBanner;
    }

    public void setBanner(AdvertisingBanner banner) {
        mBanner = banner;
    }

    public String getBgColor() {
        return mBgColor;
    }

    public String getBgColorNight() {
        return mBgColorNight;
    }

    public void setBgColor(String bgColor) {
        mBgColor = bgColor;
    }

    public void setBgColorNight(String bgColorNight) {
        mBgColorNight = bgColorNight;
    }

    public String getProgressTextColor() {
        return mProgressTextColor;
    }

    public String getProgressTextColorNight() {
        return mProgressTextColorNight;
    }

    public void setProgressTextColor(String progressTextColor) {
        mProgressTextColor = progressTextColor;
    }

    public void setProgressTextColorNight(String progressTextColorNight) {
        mProgressTextColorNight = progressTextColorNight;
    }

    public String getProgressTextFrameColor() {
        return mProgressTextFrameColor;
    }

    public String getProgressTextFrameColorNight() {
        return mProgressTextFrameColorNight;
    }

    public void setProgressTextFrameColor(String progressTextFrameColor) {
        mProgressTextFrameColor = progressTextFrameColor;
    }

    public void setProgressTextFrameColorNight(String progressTextFrameColorNight) {
        mProgressTextFrameColorNight = progressTextFrameColorNight;
    }

    public String getProgressColor() {
        return mProgressColor;
    }

    public String getProgressColorNight() {
        return mProgressColorNight;
    }

    public void setProgressColor(String progressColor) {
        mProgressColor = progressColor;
    }

    public void setProgressColorNight(String progressColorNight) {
        mProgressColorNight = progressColorNight;
    }

    public String getStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        mStrokeColor = strokeColor;
    }

    public String getStrokeColorNight() {
        return mStrokeColorNight;
    }

    public void setStrokeColorNight(String strokeColorNight) {
        mStrokeColorNight = strokeColorNight;
    }

    // Returns the provider column (mProvider), not the banner type stored in mType.
    public Type getType() {
        return mProvider;
    }

    public void setProvider(Type provider) {
        mProvider = provider;
    }

    public String getTrackLink() {
        return mTrackLink;
    }

    public void setTrackLink(String trackLink) {
        mTrackLink = trackLink;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public void setDeepLink(String deepLink) {
        mDeepLink = deepLink;
    }

    @Override
    @Nullable
    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    // Delegates to the provider constant, so it throws NullPointerException when no provider is
    // set. Most constants build a new downloader on every call, and one constant throws
    // UnsupportedOperationException instead.
    @Override
    public ImageDownloader getAvatarDownloader() {
        return getType().getAvatarDownloader();
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getDisclaimerTitle() {
        return mDisclaimerTitle;
    }

    public void setDisclaimerTitle(String disclaimerTitle) {
        mDisclaimerTitle = disclaimerTitle;
    }

    public String getDisclaimerDescription() {
        return mDisclaimerDescription;
    }

    public void setDisclaimerDescription(String disclaimerDescription) {
        mDisclaimerDescription = disclaimerDescription;
    }

    @Nullable
    public String getAdvertisingLabel() {
        return mAdvertisingLabel;
    }

    public void setAdvertisingLabel(String advertisingLabel) {
        mAdvertisingLabel = advertisingLabel;
    }

    @Nullable
    public String getAgeRestrictions() {
        return mAgeRestrictions;
    }

    public void setAgeRestrictions(String ageRestrictions) {
        mAgeRestrictions = ageRestrictions;
    }

    // Copying means callers can change the result without touching the entity. A null passed to
    // setCards makes this throw NullPointerException when the copy is built.
    public Collection<AdsCard> getCards() {
        return new ArrayList<>(mCards);
    }

    // Stores the caller's collection itself, so the caller's later changes show up here.
    public void setCards(Collection<AdsCard> cards) {
        mCards = cards;
    }

    @Override
    public double getRating() {
        return mRating;
    }

    public void setRating(double rating) {
        mRating = rating;
    }

    @Nullable
    public String getPlacementId() {
        return mPlacementId;
    }

    public void setPlacementId(String placementId) {
        mPlacementId = placementId;
    }

    public void setAdvertizingCorrelator(CorrelatorType advertizingCorrelator) {
        mAdvertizingCorrelator = advertizingCorrelator;
    }

    public CorrelatorType getAdvertizingCorrelator() {
        return mAdvertizingCorrelator;
    }

    @Nullable
    public String getUrlScheme() {
        return mUrlScheme;
    }

    public void setUrlScheme(String urlScheme) {
        mUrlScheme = urlScheme;
    }

    @Nullable
    public String getExternId() {
        return mExternId;
    }

    public void setExternId(String externId) {
        mExternId = externId;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getBid() {
        return mBid;
    }

    public void setBid(String bid) {
        mBid = bid;
    }

    public String getCtaColor() {
        return mCtaColor;
    }

    public String getCtaColorNight() {
        return mCtaColorNight;
    }

    public void setCtaColor(String ctaColor) {
        mCtaColor = ctaColor;
    }

    public void setCtaColorNight(String ctaColorNight) {
        mCtaColorNight = ctaColorNight;
    }

    @Override
    @Nullable
    public String getCtaTitle() {
        return mCtaTitle;
    }

    public void setCtaTitle(String ctaTitle) {
        mCtaTitle = ctaTitle;
    }

    public boolean isCtaVisible() {
        return mCtaVisible;
    }

    public void setCtaVisible(boolean ctaVisible) {
        mCtaVisible = ctaVisible;
    }

    public String getCtaBorderColor() {
        return mCtaBorderColor;
    }

    public String getCtaBorderColorNight() {
        return mCtaBorderColorNight;
    }

    public void setCtaBorderColor(String ctaBorderColor) {
        mCtaBorderColor = ctaBorderColor;
    }

    public void setCtaBorderColorNight(String ctaBorderColorNight) {
        mCtaBorderColorNight = ctaBorderColorNight;
    }

    public int getDelayTimeout() {
        return mDelayTimeout;
    }

    public void setDelayTimeout(int delayTimeout) {
        mDelayTimeout = delayTimeout;
    }

    // Returns the live collection and makes no copy, unlike getCards and getParallaxImages.
    @Override
    public Collection<AdsStatistic> getStatistics() {
        return mStatistics;
    }

    public void setStatistics(Collection<AdsStatistic> statistics) {
        mStatistics = statistics;
    }

    public BannerType getBannerType() {
        return mType;
    }

    public void setBannerType(BannerType bannerType) {
        mType = bannerType;
    }

    public void setHighlightAdLabel(boolean highlightAdLabel) {
        mHighlightAdLabel = highlightAdLabel;
    }

    public boolean isAdLabelHighlighted() {
        return mHighlightAdLabel;
    }

    // Accepts only an ArrayList and stores that same list.
    public void setParallaxImages(ArrayList<AdsParallaxImage> parallaximages) {
        mParallaxImages = parallaximages;
    }

    // Returns a new List copy of whatever collection is stored, whether ORMLite loaded it or the
    // setter placed it.
    public List<AdsParallaxImage> getParallaxImages() {
        return new ArrayList<>(mParallaxImages);
    }

    // Picks the current portrait image in memory. Nothing checks that it belongs to
    // getParallaxImages.
    public void setCurrentParallaxPortraitImage(AdsParallaxImage currentParallaxPortraitImage) {
        mParallaxPortraitImage = currentParallaxPortraitImage;
    }

    public AdsParallaxImage getParallaxPortraitImage() {
        return mParallaxPortraitImage;
    }

    // Same as the portrait selector, but for landscape; this value is not persisted either.
    public void setCurrentParallaxLandscapeImage(AdsParallaxImage currentParallaxLandscapeImage) {
        mParallaxLandscapeImage = currentParallaxLandscapeImage;
    }

    public AdsParallaxImage getParallaxLandscapeImage() {
        return mParallaxLandscapeImage;
    }

    // Null until ORMLite inserts the row and assigns the generated id.
    @Override
    public Long getId() {
        return _id;
    }

    @Override
    public void setId(Long id) {
        _id = id;
    }

    public void setInterstitial(Interstitial interstitial) {
        mInterstitial = interstitial;
    }

    public Interstitial getInterstitial() {
        return mInterstitial;
    }

    // The getClass check means an instance of a subclass never equals an AdsProvider. Nearly every
    // field is compared, including the three child collections, but the banner and interstitial
    // are not, so entries linked to different banners can still be equal.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AdsProvider provider = (AdsProvider) o;
        // The collections compare through their own equals, so the result depends on which
        // collection type ORMLite or a setter put there. An ArrayList, for example, also compares
        // element order.
        return Double.compare(provider.mRating, mRating) == 0
                && mDelayTimeout == provider.mDelayTimeout
                && mCtaVisible == provider.mCtaVisible
                && mFrameThicknessSize == provider.mFrameThicknessSize
                && mHighlightAdLabel == provider.mHighlightAdLabel
                && Objects.equals(_id, provider._id)
                && Objects.equals(mBgColor, provider.mBgColor)
                && Objects.equals(mBgColorNight, provider.mBgColorNight)
                && Objects.equals(mProgressTextColor, provider.mProgressTextColor)
                && Objects.equals(mProgressTextColorNight, provider.mProgressTextColorNight)
                && Objects.equals(mProgressTextFrameColor, provider.mProgressTextFrameColor)
                && Objects.equals(mProgressTextFrameColorNight, provider.mProgressTextFrameColorNight)
                && Objects.equals(mProgressColor, provider.mProgressColor)
                && Objects.equals(mProgressColorNight, provider.mProgressColorNight)
                && Objects.equals(mStrokeColor, provider.mStrokeColor)
                && Objects.equals(mStrokeColorNight, provider.mStrokeColorNight)
                && mProvider == provider.mProvider
                && Objects.equals(mTitle, provider.mTitle)
                && Objects.equals(mBid, provider.mBid)
                && Objects.equals(mDescription, provider.mDescription)
                && Objects.equals(mExternId, provider.mExternId)
                && Objects.equals(mPlacementId, provider.mPlacementId)
                && mAdvertizingCorrelator == provider.mAdvertizingCorrelator
                && Objects.equals(mUrlScheme, provider.mUrlScheme)
                && Objects.equals(mIconUrl, provider.mIconUrl)
                && Objects.equals(mImageUrl, provider.mImageUrl)
                && Objects.equals(mDisclaimerTitle, provider.mDisclaimerTitle)
                && Objects.equals(mDisclaimerDescription, provider.mDisclaimerDescription)
                && Objects.equals(mAdvertisingLabel, provider.mAdvertisingLabel)
                && Objects.equals(mAgeRestrictions, provider.mAgeRestrictions)
                && Objects.equals(mCards, provider.mCards)
                && Objects.equals(mTrackLink, provider.mTrackLink)
                && Objects.equals(mDeepLink, provider.mDeepLink)
                && Objects.equals(mCtaColor, provider.mCtaColor)
                && Objects.equals(mCtaColorNight, provider.mCtaColorNight)
                && Objects.equals(mCtaTitle, provider.mCtaTitle)
                && Objects.equals(mCtaBorderColor, provider.mCtaBorderColor)
                && Objects.equals(mCtaBorderColorNight, provider.mCtaBorderColorNight)
                && mType == provider.mType
                && Objects.equals(mStatistics, provider.mStatistics)
                && Objects.equals(mParallaxImages, provider.mParallaxImages)
                && Objects.equals(mCtaBtnBgColor, provider.mCtaBtnBgColor)
                && Objects.equals(mCtaBtnBgColorNight, provider.mCtaBtnBgColorNight)
                && Objects.equals(mAdMarkTextColor, provider.mAdMarkTextColor)
                && Objects.equals(mAdMarkTextColorNight, provider.mAdMarkTextColorNight)
                && Objects.equals(mSubjectTextColor, provider.mSubjectTextColor)
                && Objects.equals(mSubjectTextColorNight, provider.mSubjectTextColorNight)
                && Objects.equals(mSnippetTextColor, provider.mSnippetTextColor)
                && Objects.equals(mSnippetTextColorNight, provider.mSnippetTextColorNight)
                && Objects.equals(mAvatarBorderColor, provider.mAvatarBorderColor)
                && Objects.equals(mAvatarBorderColorNight, provider.mAvatarBorderColorNight)
                && Objects.equals(mAdMarkTextColorGoogle, provider.mAdMarkTextColorGoogle)
                && Objects.equals(mAdMarkTextColorGoogleNight, provider.mAdMarkTextColorGoogleNight)
                && Objects.equals(mGoogleAdLabelBgColor, provider.mGoogleAdLabelBgColor)
                && Objects.equals(mGoogleAdLabelBgColorNight, provider.mGoogleAdLabelBgColorNight)
                && Objects.equals(mParallaxPortraitImage, provider.mParallaxPortraitImage)
                && Objects.equals(mParallaxLandscapeImage, provider.mParallaxLandscapeImage);
    }

    // Hashes a subset of the fields that equals compares, leaving out the cards, statistics, the
    // portrait and landscape images, the banner and the interstitial. Equal instances therefore
    // still hash the same. Every field is mutable, so changing a hashed field while the instance
    // is a HashMap key or in a HashSet makes it impossible to find there.
    @Override
    public int hashCode() {
        return Objects.hash(_id, mBgColor, mBgColorNight, mProgressTextColor, mProgressTextColorNight, mProgressTextFrameColor,
                mProgressTextFrameColorNight, mProgressColor, mProgressColorNight, mStrokeColor, mStrokeColorNight,
                mProvider, mTitle, mBid, mDescription, mExternId, mPlacementId, mAdvertizingCorrelator,
                mUrlScheme, mRating, mIconUrl, mImageUrl, mDisclaimerTitle, mDisclaimerDescription,
                mAdvertisingLabel, mAgeRestrictions, mTrackLink, mDeepLink, mDelayTimeout,
                mCtaColor, mCtaColorNight, mCtaTitle, mCtaBorderColor, mCtaBorderColorNight,
                mCtaVisible, mType, mParallaxImages, mCtaBtnBgColor, mCtaBtnBgColorNight,
                mAdMarkTextColor, mAdMarkTextColorNight, mSubjectTextColor, mSubjectTextColorNight,
                mSnippetTextColor, mSnippetTextColorNight, mAvatarBorderColor, mAvatarBorderColorNight,
                mFrameThicknessSize, mAdMarkTextColorGoogle, mAdMarkTextColorGoogleNight,
                mGoogleAdLabelBgColor, mGoogleAdLabelBgColorNight, mHighlightAdLabel
        );
    }

    // Copies every field except mBanner and mInterstitial, which the target keeps. Strings and
    // enums are reassigned, but the three child collections and the two parallax images are shared
    // by reference, so afterwards both instances change together. Copying _id gives the target the
    // source's row identity.
    @Override
    public void mapFrom(AdsProvider from, AdsProvider to) {
        // Copied first, so the target now carries the source's identity; for example, a target
        // with id null takes id 7 from a source with id 7.
        to._id = from._id;

        to.mCtaColor = from.mCtaColor;
        to.mCtaColorNight = from.mCtaColorNight;
        to.mCtaTitle = from.mCtaTitle;
        to.mCtaVisible = from.mCtaVisible;
        to.mCtaBorderColor = from.mCtaBorderColor;
        to.mCtaBorderColorNight = from.mCtaBorderColorNight;

        to.mBgColor = from.mBgColor;
        to.mBgColorNight = from.mBgColorNight;

        to.mProgressTextColor = from.mProgressTextColor;
        to.mProgressTextColorNight = from.mProgressTextColorNight;
        to.mProgressTextFrameColor = from.mProgressTextFrameColor;
        to.mProgressTextFrameColorNight = from.mProgressTextFrameColorNight;

        to.mProgressColor = from.mProgressColor;
        to.mProgressColorNight = from.mProgressColorNight;

        to.mStrokeColor = from.mStrokeColor;
        to.mStrokeColorNight = from.mStrokeColorNight;

        to.mTitle = from.mTitle;
        to.mDescription = from.mDescription;
        to.mExternId = from.mExternId;
        to.mPlacementId = from.mPlacementId;
        to.mUrlScheme = from.mUrlScheme;
        to.mAdvertizingCorrelator = from.mAdvertizingCorrelator;
        to.mRating = from.mRating;
        to.mIconUrl = from.mIconUrl;
        to.mTrackLink = from.mTrackLink;
        to.mDeepLink = from.mDeepLink;

        // Shared, not copied, so adding a statistic through either instance shows in both.
        to.mStatistics = from.mStatistics;

        to.mProvider = from.mProvider;
        to.mDelayTimeout = from.mDelayTimeout;
        to.mType = from.mType;
        to.mCtaBtnBgColor = from.mCtaBtnBgColor;
        to.mCtaBtnBgColorNight = from.mCtaBtnBgColorNight;

        to.mAdMarkTextColor = from.mAdMarkTextColor;
        to.mAdMarkTextColorNight = from.mAdMarkTextColorNight;

        to.mSubjectTextColor = from.mSubjectTextColor;
        to.mSubjectTextColorNight = from.mSubjectTextColorNight;

        to.mSnippetTextColor = from.mSnippetTextColor;
        to.mSnippetTextColorNight = from.mSnippetTextColorNight;

        to.mFrameThicknessSize = from.mFrameThicknessSize;

        to.mAvatarBorderColor = from.mAvatarBorderColor;
        to.mAvatarBorderColorNight = from.mAvatarBorderColorNight;

        to.mAdMarkTextColorGoogle = from.mAdMarkTextColorGoogle;
        to.mAdMarkTextColorGoogleNight = from.mAdMarkTextColorGoogleNight;

        to.mGoogleAdLabelBgColor = from.mGoogleAdLabelBgColor;
        to.mGoogleAdLabelBgColorNight = from.mGoogleAdLabelBgColorNight;

        to.mBid = from.mBid;
        to.mImageUrl = from.mImageUrl;
        to.mDisclaimerTitle = from.mDisclaimerTitle;
        to.mDisclaimerDescription = from.mDisclaimerDescription;
        to.mAdvertisingLabel = from.mAdvertisingLabel;
        to.mAgeRestrictions = from.mAgeRestrictions;
        // Shared in the same way; getCards still hands each caller its own copy.
        to.mCards = from.mCards;

        to.mHighlightAdLabel = from.mHighlightAdLabel;

        // Shared in the same way; the portrait and landscape selections copied next are plain
        // references too.
        to.mParallaxImages = from.mParallaxImages;
        to.mParallaxPortraitImage = from.mParallaxPortraitImage;
        to.mParallaxLandscapeImage = from.mParallaxLandscapeImage;
    }

    public void setCtaBtnBgColor(String ctaBtnBgColor) {
        mCtaBtnBgColor = ctaBtnBgColor;
    }

    public void setCtaBtnBgColorNight(String ctaBtnBgColorNight) {
        mCtaBtnBgColorNight = ctaBtnBgColorNight;
    }

    public String getCtaBtnBgColor() {
        return mCtaBtnBgColor;
    }

    public String getCtaBtnBgColorNight() {
        return mCtaBtnBgColorNight;
    }

    public void setAdMarkTextColor(String adMarkTextColor) {
        mAdMarkTextColor = adMarkTextColor;
    }

    public void setAdMarkTextColorNight(String adMarkTextColorNight) {
        mAdMarkTextColorNight = adMarkTextColorNight;
    }

    public String getAdMarkTextColor() {
        return mAdMarkTextColor;
    }

    public String getAdMarkTextColorNight() {
        return mAdMarkTextColorNight;
    }

    public void setSubjectTextColor(String subjectTextColor) {
        mSubjectTextColor = subjectTextColor;
    }

    public void setSubjectTextColorNight(String subjectTextColorNight) {
        mSubjectTextColorNight = subjectTextColorNight;
    }

    public String getSubjectTextColor() {
        return mSubjectTextColor;
    }

    public String getSubjectTextColorNight() {
        return mSubjectTextColorNight;
    }

    public void setSnippetTextColor(String snippetTextColor) {
        mSnippetTextColor = snippetTextColor;
    }

    public void setSnippetTextColorNight(String snippetTextColorNight) {
        mSnippetTextColorNight = snippetTextColorNight;
    }

    public String getSnippetTextColor() {
        return mSnippetTextColor;
    }

    public String getSnippetTextColorNight() {
        return mSnippetTextColorNight;
    }

    public void setAvatarBorderColor(String avatarBorderColor) {
        mAvatarBorderColor = avatarBorderColor;
    }

    public void setAvatarBorderColorNight(String avatarBorderColorNight) {
        mAvatarBorderColorNight = avatarBorderColorNight;
    }

    public String getAvatarBorderColor() {
        return mAvatarBorderColor;
    }

    public String getAvatarBorderColorNight() {
        return mAvatarBorderColorNight;
    }

    // Takes a dimension resource id, as the annotation says; the value is stored unchanged and
    // resolved by callers.
    public void setFrameThicknessSize(@DimenRes int frameThicknessSize) {
        mFrameThicknessSize = frameThicknessSize;
    }

    @DimenRes
    public int getFrameThicknessSize() {
        return mFrameThicknessSize;
    }

    // Stored by constant name in the type column, so renaming a constant breaks reading rows that
    // hold the old name.
    public enum BannerType {
        NATIVE,
        NATIVE_WEB,
        PARALLAX,
        UNSUPPORTED_FORMAT
    }

    // Stored by name in the advertising_correlator column. NONE is the default for instances built
    // in code.
    public enum CorrelatorType {
        COMMON_CORRELATOR,
        SINGLE_CORRELATOR,
        NONE
    }

    // Each constant is stored by name in the provider column and carries two things: a binder
    // factory, created once when the enum loads and shared by every ad with that provider, and its
    // own override of getAvatarDownloader.
    public enum Type {
        /**
         * Most constants return a new DirectUrlImageDownloader on each call. A _BIG constant uses
         * the same factory class and downloader as its base constant and differs only in the
         * stored name.
         */
        RB_SERVER(new AdsBinderFactory.PubNative()) {
            @Override
            public ImageDownloader getAvatarDownloader() {
                return new DirectUrlImageDownloader();
            }
        },
        RB_SERVER_BIG(new AdsBinderFactory.PubNative()) {
            @Override
            public ImageDownloader getAvatarDownloader() {
                return new DirectUrlImageDownloader();
            }
        },
        /**
         * The only constant that uses the carousel factory; its downloader is the plain direct
         * one.
         */
        RB_SERVER_CAROUSEL(new AdsBinderFactory.PubNativeCarousel()) {
            @Override
            public ImageDownloader getAvatarDownloader() {
                return new DirectUrlImageDownloader();
            }
        },
        FACEBOOK(new AdsBinderFactory.Facebook()) {
            @Override
            public ImageDownloader getAvatarDownloader() {
                return new DirectUrlImageDownloader();
            }
        },
        FACEBOOK_BIG(new AdsBinderFactory.Facebook()) {
            @Override
            public ImageDownloader getAvatarDownloader() {
                return new DirectUrlImageDownloader();
            }
        },
        GOOGLE(new AdsBinderFactory.Google()) {
            @Override
            public ImageDownloader getAvatarDownloader() {
                return new DirectUrlImageDownloader();
            }
        },
        GOOGLE_BIG(new AdsBinderFactory.Google()) {
            @Override
            public ImageDownloader getAvatarDownloader() {
                return new DirectUrlImageDownloader();
            }
        },
        /**
         * Uses the same factory class as the two constants above it, but getAvatarDownloader
         * throws UnsupportedOperationException, so avatar loading must never be reached with this
         * provider.
         */
        GOOGLE_DFP(new AdsBinderFactory.Google()) {
            @Override
            public ImageDownloader getAvatarDownloader() {
                throw new UnsupportedOperationException();
            }
        },
        MY_TARGET(new AdsBinderFactory.MyTarget()) {
            @Override
            public ImageDownloader getAvatarDownloader() {
                return new DirectUrlImageDownloader();
            }
        },
        MY_TARGET_BIG(new AdsBinderFactory.MyTarget()) {
            @Override
            public ImageDownloader getAvatarDownloader() {
                return new DirectUrlImageDownloader();
            }
        },
        /**
         * The only constant with its own downloader logic: an anonymous DirectUrlImageDownloader
         * subclass that sends existing local files to the thumbnail downloader.
         */
        FLURRY(new AdsBinderFactory.Flurry()) {
            @Override
            public ImageDownloader getAvatarDownloader() {
                return new DirectUrlImageDownloader() {
                    @Override
                    public ImageDownloader.Result downloadToStream(ImageParameters parameters, Context context, int reqWidth, int reqHeight) {
                        // Both branches below receive the parsed URI's encoded path, not the
                        // original string.
                        Uri uri = Uri.parse(parameters.getUrl());
                        // getEncodedPath keeps percent-escapes, so the File check below uses the
                        // encoded form of the path.
                        String s = uri.getEncodedPath();
                        // local files are served as thumbnails, anything else goes through the direct download
                        if (isLocalFileUri(uri) && s != null && new File(s).exists()) {
                            // Example: the input "/sdcard/ad.png" parses with a null scheme and
                            // the path "/sdcard/ad.png"; if that file exists,
                            // FileThumbnailsDownloader receives the bare path.
                            return new FileThumbnailsDownloader().downloadToStream(new ImageParameters(s), context, reqWidth, reqHeight);
                        }
                        return super.downloadToStream(new ImageParameters(s), context, reqWidth, reqHeight);
                    }

                    private boolean isLocalFileUri(Uri uri) {
                        String scheme = uri.getScheme();
                        return scheme == null || "file".equalsIgnoreCase(scheme);
                    }
                };
            }
        };

        /**
         * Set once per constant in the constructor and never changed, so all ads with the same
         * provider share this factory instance.
         */
        private final AdsBinderFactory mBinderFactory;

        Type(AdsBinderFactory binderFactory) {
            mBinderFactory = binderFactory;
        }

        public AdsBinderFactory getBinderFactory() {
            return mBinderFactory;
        }

        /**
         * Abstract, so every new constant has to decide which downloader it returns, or to throw
         * as one constant does.
         */
        public abstract ImageDownloader getAvatarDownloader();
    }

    // These four fields are the provider-specific ad-mark colors. Like every other color field,
    // they are copied by mapFrom and compared by equals and hashCode, so a new color field has to
    // be added in those three places as well.
    public void setGoogleAdLabelBgColor(String googleAdLabelBgColor) {
        mGoogleAdLabelBgColor = googleAdLabelBgColor;
    }

    public void setGoogleAdLabelBgColorNight(String googleAdLabelBgColorNight) {
        mGoogleAdLabelBgColorNight = googleAdLabelBgColorNight;
    }

    public void setAdMarkTextColorGoogle(String adMarkTextColorGoogle) {
        mAdMarkTextColorGoogle = adMarkTextColorGoogle;
    }

    public void setAdMarkTextColorGoogleNight(String adMarkTextColorGoogleNight) {
        mAdMarkTextColorGoogleNight = adMarkTextColorGoogleNight;
    }

    public String getAdMarkTextColorGoogle() {
        return mAdMarkTextColorGoogle;
    }

    public String getAdMarkTextColorGoogleNight() {
        return mAdMarkTextColorGoogleNight;
    }

    public String getGoogleAdLabelBgColor() {
        return mGoogleAdLabelBgColor;
    }

    public String getGoogleAdLabelBgColorNight() {
        return mGoogleAdLabelBgColorNight;
    }

    // Prints only the banner, interstitial, provider and banner type, the first two through their
    // own toString. Two unequal instances can therefore print the same text.
    @Override
    public String toString() {
        return "AdsProvider{"
                + "mBanner=" + mBanner
                + ", mInterstitial=" + mInterstitial
                + ", mProvider=" + mProvider
                + ", mBannerType=" + mType
                + '}';
    }
}
