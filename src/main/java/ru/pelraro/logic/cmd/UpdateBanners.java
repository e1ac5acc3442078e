/*
 * Stores a banners advertising record built from the command's parameters, either as a new row or
 * as an update of an existing one. The createRecord hook routes to saveBanners and the
 * updateRecord hook routes to mergeBannersContent. Both paths store settings and location, write
 * the content row, rebuild the statistics, whitelist and mail-category child rows as fresh copies
 * of what getParams() holds, and finally pass the incoming banners to a ContentMerger. The
 * merger's delegate, AdvertisingMergeDelegate, deletes the content's stored banners along with
 * their providers, statistics, parallax images, cards and card images, and inserts deep copies of
 * incoming banners. Each copy is a new entity filled through mapFrom and linked to its parent.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.cmd.database.UpdatePubNativeResultCommand;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsCardImage;
import ru.pelraro.data.entities.AdsMailCategoryEntity;
import ru.pelraro.data.entities.AdsParallaxImage;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdsWhitelistEntity;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingSettingsImpl;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.DbMergerDelegate;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "UpdateBanners")
public class UpdateBanners extends UpdatePubNativeResultCommand {

    private static final Log log = Log.getLog(UpdateBanners.class);

    /**
     * Goes through the protected factory createBannersContent, so a subclass that overrides it
     * changes the content type created here.
     */
    @Override
    protected AdvertisingContent createContent() {
        return createBannersContent();
    }

    /**
     * Both records are cast to BannersContent, so any other AdvertisingContent subtype fails here
     * with a ClassCastException.
     */
    @Override
    protected void updateRecord(Dao contentDao, AdvertisingContent content, AdvertisingContent oldContent) throws SQLException {
        mergeBannersContent(contentDao, (BannersContent)content, (BannersContent) oldContent);
    }

    /**
     * Same cast rule as updateRecord: only BannersContent is accepted.
     */
    @Override
    protected void createRecord(Dao contentDao, AdvertisingContent content) throws SQLException {
        saveBanners(contentDao, (BannersContent) content);
    }

    public UpdateBanners(Context context, BannersContent bannersContent) {
        super(context, bannersContent);
    }

    protected BannersContent createBannersContent() {
        return new BannersContent();
    }

    /**
     * Order matters here. Settings and location are written before the content row so that the row
     * can refer to stored objects. Statistics, whitelist and mail categories are linked to content
     * through setBannersContent, so they are written only after super.createRecord has stored it.
     * Banners are merged last, with both the banner DAO and the content DAO.
     */
    protected void saveBanners(Dao<BannersContent, Long> bannersDao, BannersContent content) throws SQLException {
        saveSettings(content);
        saveLocation(content.getLocation());
        // Frequency and sender regex come from the command's parameters and overwrite whatever the
        // given content object held.
        content.setFrequency(((BannersContent) getParams()).getFrequency());
        content.setSenderRegex(((BannersContent) getParams()).getSenderRegex());
        super.createRecord(bannersDao, content);
        saveStatistics(content);
        saveWhitelist(content);
        saveMailCategories(content);
        mergeBanners(content, getDao(AdvertisingBanner.class), bannersDao);
    }

    /**
     * A new settings entity is created on every call instead of reusing one, and it is attached to
     * content before it is filled and stored.
     */
    private void saveSettings(BannersContent content) throws SQLException {
        AdvertisingSettingsImpl advertisingSettings = new AdvertisingSettingsImpl();
        content.setAdvertisingSettings(advertisingSettings);
        copySettings(content, advertisingSettings, ((BannersContent) getParams()).getSettings());
    }

    /**
     * Links local to content, copies the loaded values into local through mapFrom, then upserts
     * local. ORMLite's createOrUpdate inserts the row when no row with local's id exists and
     * updates it otherwise.
     */
    private void copySettings(BannersContent content, AdvertisingSettingsImpl local, AdvertisingSettingsImpl loaded) throws SQLException {
        local.setBannersContent(content);
        local.mapFrom(loaded, local);
        getDao(AdvertisingSettingsImpl.class).createOrUpdate(local);
    }

    private void saveLocation(@NonNull AdLocation location) throws SQLException {
        getDao(AdLocation.class).createOrUpdate(location);
    }

    private void saveStatistics(BannersContent content) throws SQLException {
        // The list is presized to the parameter count. Each new AdsStatistic is added before it is
        // copied and stored, so the collection holds exactly the objects that were persisted.
        // Empty parameters give an empty collection.
        final Collection<AdsStatistic> contentStatistics = new ArrayList<>(((BannersContent) getParams()).getStatistics().size());
        for (AdsStatistic statistic : ((BannersContent) getParams()).getStatistics()) {
            AdsStatistic adsStatistic = new AdsStatistic();
            contentStatistics.add(adsStatistic);
            copyStatistic(content, statistic, adsStatistic);
        }
        // Replaces the in-memory collection rather than appending to it. Rows stored earlier are
        // not touched here; mergeBannersContent deletes them before calling this.
        content.setStatistics(contentStatistics);
    }

    private void copyStatistic(BannersContent content, AdsStatistic statistic, AdsStatistic adsStatistic) throws SQLException {
        adsStatistic.setBannersContent(content);
        adsStatistic.mapFrom(statistic, adsStatistic);
        getDao(AdsStatistic.class).createOrUpdate(adsStatistic);
    }

    /**
     * Same pattern as saveStatistics: one new entity per parameter entry, linked to content,
     * upserted, and collected into a list that replaces the content's whitelist.
     */
    private void saveWhitelist(BannersContent content) throws SQLException {
        final Collection<AdsWhitelistEntity> contentWhites = new ArrayList<>(((BannersContent) getParams()).getWhitelist().size());
        for (AdsWhitelistEntity entity : ((BannersContent) getParams()).getWhitelist()) {
            AdsWhitelistEntity adsWhitelistEntity = new AdsWhitelistEntity();
            contentWhites.add(adsWhitelistEntity);
            copyWhitelistEntity(content, entity, adsWhitelistEntity);
        }
        content.setWhitelist(contentWhites);
    }

    private void copyWhitelistEntity(BannersContent content, AdsWhitelistEntity awl, AdsWhitelistEntity adsWhitelistEntity) throws SQLException {
        adsWhitelistEntity.setBannersContent(content);
        adsWhitelistEntity.mapFrom(awl, adsWhitelistEntity);
        getDao(AdsWhitelistEntity.class).createOrUpdate(adsWhitelistEntity);
    }

    /**
     * Same copy pattern for mail categories. Every entry from the parameters becomes a new entity
     * that belongs to content.
     */
    private void saveMailCategories(BannersContent content) throws SQLException {
        final Collection<AdsMailCategoryEntity> contentCategories = new ArrayList<>(((BannersContent) getParams()).getMailCategories().size());
        for (AdsMailCategoryEntity entity : ((BannersContent) getParams()).getMailCategories()) {
            AdsMailCategoryEntity serverMailCategory = new AdsMailCategoryEntity();
            contentCategories.add(serverMailCategory);
            copyMailCategory(content, entity, serverMailCategory);
        }
        content.setMailCategories(contentCategories);
    }

    private void copyMailCategory(BannersContent content, AdsMailCategoryEntity entity, AdsMailCategoryEntity serverMailCategory) throws SQLException {
        serverMailCategory.setBannersContent(content);
        serverMailCategory.mapFrom(entity, serverMailCategory);
        getDao(AdsMailCategoryEntity.class).createOrUpdate(serverMailCategory);
    }

    /**
     * Gives the merger a new ArrayList holding the parameters' banners, so the merge works on a
     * list separate from the parameters' own collection. The banner objects themselves are shared,
     * not cloned. Returns the merger's result.
     */
    private boolean mergeBanners(BannersContent content, Dao<AdvertisingBanner, Integer> bannersDao, Dao<BannersContent, Long> contentDao) {
        final ContentMerger<Long, AdvertisingBanner> merger = createBannerMerger(content, bannersDao, contentDao);
        return merger.merge(new ArrayList<>(((BannersContent) getParams()).getBanners()));
    }

    /**
     * Hands the delegate every DAO it needs to cascade deletions and deep copies through
     * providers, statistics, parallax images, cards and card images.
     */
    protected ContentMerger<Long, AdvertisingBanner> createBannerMerger(BannersContent content, Dao<AdvertisingBanner, Integer> bannersDao, Dao<BannersContent, Long> contentDao) {
        AdvertisingMergeDelegate mergeDelegate = new AdvertisingMergeDelegate(content,
                contentDao,
                bannersDao,
                getDao(AdsStatistic.class),
                getDao(AdsProvider.class),
                getDao(AdsParallaxImage.class),
                getDao(AdsCard.class),
                getDao(AdsCardImage.class));
        return new AdvertisingContentMerger(mergeDelegate);
    }

    /**
     * Fixes both boolean options of ContentMerger to true. All database work happens in the
     * delegate that is passed in.
     */
    static class AdvertisingContentMerger extends ContentMerger<Long, AdvertisingBanner> {

        public AdvertisingContentMerger(ContentMergerDelegate<Long, AdvertisingBanner> mergerDelegate) {
            // The two true flags are ContentMerger's constructor options; their effect is defined
            // in ContentMerger.
            super(true, true, mergerDelegate);
        }
    }

    /**
     * Merge callbacks for the banners of one BannersContent. It holds that content and the child
     * DAOs, adds to the inherited added and removed counters, and uses getDao() from the base
     * class for AdvertisingBanner rows.
     */
    static class AdvertisingMergeDelegate extends DbMergerDelegate<Long, AdvertisingBanner, Integer> {

        private final Dao<AdsStatistic, Integer> statisticDao;
        private final BannersContent content;
        private final Dao<AdsProvider, Integer> providerDao;
        private final Dao<AdsParallaxImage, Integer> parallaxImageDao;
        private final Dao<AdsCard, Integer> cardDao;
        private final Dao<AdsCardImage, Integer> cardImageDao;
        private final Dao<BannersContent, Long> bannersDao;

        public AdvertisingMergeDelegate(BannersContent content,
                                        Dao<BannersContent, Long> bannersDao,
                                        Dao<AdvertisingBanner, Integer> dao,
                                        Dao<AdsStatistic, Integer> statisticDao,
                                        Dao<AdsProvider, Integer> providerDao,
                                        Dao<AdsParallaxImage, Integer> parallaxImageDao,
                                        Dao<AdsCard, Integer> cardDao,
                                        Dao<AdsCardImage, Integer> cardImageDao) {
            super(dao);
            this.bannersDao = bannersDao;
            this.statisticDao = statisticDao;
            this.content = content;
            this.providerDao = providerDao;
            this.parallaxImageDao = parallaxImageDao;
            this.cardDao = cardDao;
            this.cardImageDao = cardImageDao;
        }

        @Override
        protected PreparedQuery<AdvertisingBanner> buildQuery(QueryBuilder<AdvertisingBanner, Integer> builder, AdvertisingBanner identifier, AdvertisingBanner minMax, List<AdvertisingBanner> geoSectionAds) throws SQLException {
            // The identifier, minMax and geoSectionAds arguments are not used in the query. It
            // selects every banner whose content column matches this content, ordered by id
            // ascending.
            return builder.orderBy("id", true).where().eq("content", content).prepare();
        }

        @Override
        public int removeBottomEntities(AdvertisingBanner predicate) {
            return 0;
        }

        @Override
        public int removeTopEntities(AdvertisingBanner banner) {
            // Delegates to removeBannerChunk, which clears every stored banner of the content
            // together with their dependent rows.
            return removeBannerChunk(banner);
        }

        @Override
        public void onItemInserted(AdvertisingBanner banner, int order) {
            insertBanner(banner, order);
        }

        @Override
        public void onItemUpdated(AdvertisingBanner existing, AdvertisingBanner banner, int order) {
            updateBanner(existing, banner, order);
        }

        @Override
        public ContentMerger.Range getRangeType() {
            return ContentMerger.Range.ENTITY;
        }

        @Override
        public void mapFrom(AdvertisingBanner original, AdvertisingBanner target) {
            copyBanner(original, target);
        }

        /**
         * Applies the base class's onItemUpdated behaviour; the onItemUpdated override routes
         * here.
         */
        public void updateBanner(AdvertisingBanner existing, AdvertisingBanner banner, int order) {
            super.onItemUpdated(existing, banner, order);
        }

        /**
         * Copies fields by calling the target's own mapFrom with the original.
         */
        public void copyBanner(AdvertisingBanner original, AdvertisingBanner target) {
            target.mapFrom(original, target);
        }

        /**
         * Deletes all banners of the content together with their statistics, providers, images and cards.
         */
        public int removeBannerChunk(AdvertisingBanner banner) {
            int removed = 0;
            try {
                // Uses the same filter and order as buildQuery, so it loads exactly the rows the
                // merge reads.
                final List<AdvertisingBanner> query = getDao().queryBuilder().orderBy("id", true).where().eq("content", content).query();
                List<AdsStatistic> statistics = new ArrayList<>();
                List<AdsProvider> providers = new ArrayList<>();
                List<AdsParallaxImage> parallaxImages = new ArrayList<>();
                List<AdsCard> cards = new ArrayList<>();
                List<AdsCardImage> cardImages = new ArrayList<>();
                // Collects children level by level. A banner contributes its statistics and
                // providers; each provider contributes its statistics, parallax images and cards;
                // each card contributes its single card image and its statistics. For example, one
                // banner with 2 providers of 3 cards each yields 6 cards and 6 card images.
                for (AdvertisingBanner advertisingBanner : query) {
                    providers.addAll(advertisingBanner.getAdsProviders());
                    statistics.addAll(advertisingBanner.getStatistics());
                    for (AdsProvider provider : advertisingBanner.getAdsProviders()) {
                        statistics.addAll(provider.getStatistics());
                        parallaxImages.addAll(provider.getParallaxImages());
                        cards.addAll(provider.getCards());
                        for (AdsCard card : provider.getCards()) {
                            cardImages.add(card.getCardImages());
                            statistics.addAll(card.getStatistics());
                        }
                    }
                }
                // Child rows are deleted first and the banner rows last, so no stored child is
                // left pointing at a banner that has already been removed.
                statisticDao.delete(statistics);
                providerDao.delete(providers);
                parallaxImageDao.delete(parallaxImages);
                cardDao.delete(cards);
                cardImageDao.delete(cardImages);
                int deleted = getDao().delete(query);
                // Re-reads the content row from the database after the banners have been deleted.
                bannersDao.refresh(content);
                // removed is set only after every delete has returned. On SQLException the error
                // is logged, the count stays 0, and the method returns instead of throwing.
                removed = deleted;
            } catch (SQLException e) {
                log.e("error", e);
            }
            log.d(removed + " items removed after chunk");
            // Adds this chunk's count to the inherited running total of removed rows.
            this.removed += removed;
            return removed;
        }

        public void insertBanner(AdvertisingBanner banner, int order) {
            try {
                // A fresh banner is filled from the incoming one, linked to content, added to
                // content's in-memory banners, and upserted before its statistics and providers
                // are copied, because those copies link to it.
                AdvertisingBanner added = new AdvertisingBanner();
                added.mapFrom(banner, added);
                final Collection<AdvertisingBanner> contentBanners = content.getBanners();
                added.setBannersContent(content);
                contentBanners.add(added);
                getDao().createOrUpdate(added);
                copyStatistics(added, banner.getStatistics());
                copyProviders(added, banner.getAdsProviders());
                this.added++;
            } catch (SQLException e) {
                // Unlike removeBannerChunk, an insert failure is not swallowed: it is rethrown
                // unchecked with the SQLException as its cause.
                throw new IllegalStateException("Can't update element", e);
            }
        }

        /**
         * Each source statistic is cloned, linked to the new banner, and upserted. The banner's
         * statistics collection is then replaced by these clones.
         */
        private void copyStatistics(AdvertisingBanner added, Collection<AdsStatistic> oldStats) throws SQLException {
            final Collection<AdsStatistic> statisticList = new ArrayList<>();
            for (AdsStatistic stat : oldStats) {
                AdsStatistic newStat = cloneStatistic(stat);
                newStat.setBanner(added);
                statisticList.add(newStat);
                statisticDao.createOrUpdate(newStat);
            }
            added.setStatistics(statisticList);
        }

        /**
         * Deep copy per provider. The cloned provider is upserted first so that its cloned
         * statistics, parallax images and cards can link to it. Each card then gets its own single
         * cloned card image and cloned statistics. For example, a provider with 2 statistics, 1
         * image and 2 cards of 1 statistic each writes 1 provider, 4 statistics, 1 parallax image,
         * 2 cards and 2 card images.
         */
        private void copyProviders(AdvertisingBanner added, Collection<AdsProvider> allProviders) throws SQLException {
            final Collection<AdsProvider> bannerProviders = new ArrayList<>();
            for (AdsProvider provider : allProviders) {
                AdsProvider bannerProvider = new AdsProvider();
                bannerProvider.mapFrom(provider, bannerProvider);
                bannerProvider.setBanner(added);
                providerDao.createOrUpdate(bannerProvider);
                bannerProviders.add(bannerProvider);
                final Collection<AdsStatistic> oldStats = provider.getStatistics();
                final Collection<AdsStatistic> stats = new ArrayList<>();
                for (AdsStatistic adsStatistic : oldStats) {
                    AdsStatistic clonedStatistic = cloneStatistic(adsStatistic);
                    clonedStatistic.setAdsProvider(bannerProvider);
                    stats.add(clonedStatistic);
                    statisticDao.createOrUpdate(clonedStatistic);
                }
                bannerProvider.setStatistics(stats);
                final Collection<AdsParallaxImage> oldImages = provider.getParallaxImages();
                final ArrayList<AdsParallaxImage> images = new ArrayList<>();
                for (AdsParallaxImage oldImage : oldImages) {
                    AdsParallaxImage clonedImage = cloneParallaxImage(oldImage);
                    clonedImage.setAdsProvider(bannerProvider);
                    images.add(clonedImage);
                    parallaxImageDao.createOrUpdate(clonedImage);
                }
                bannerProvider.setParallaxImages(images);
                Collection<AdsCard> ads = provider.getCards();
                Collection<AdsCard> clonedAds = new ArrayList<>();
                for (AdsCard ad : ads) {
                    AdsCard clonedAd = cloneCard(ad);
                    clonedAd.setAdsProvider(bannerProvider);
                    cardDao.createOrUpdate(clonedAd);
                    clonedAds.add(clonedAd);
                    // Each card has one AdsCardImage, not a collection. It is cloned and linked
                    // both ways: the image points to the card through setAdsCard, and the card
                    // points to the image through setCardImages.
                    AdsCardImage clonedImage = cloneCardImage(ad.getCardImages());
                    clonedImage.setAdsCard(clonedAd);
                    clonedAd.setCardImages(clonedImage);
                    cardImageDao.createOrUpdate(clonedImage);
                    final Collection<AdsStatistic> oldStatistics = ad.getStatistics();
                    Collection<AdsStatistic> statistics = new ArrayList<>();
                    for (AdsStatistic bannerStatistic : oldStatistics) {
                        AdsStatistic clonedStatistic = cloneStatistic(bannerStatistic);
                        clonedStatistic.setAdsCard(clonedAd);
                        statistics.add(clonedStatistic);
                        statisticDao.createOrUpdate(clonedStatistic);
                    }
                    clonedAd.setStatistics(statistics);
                    cardImageDao.createOrUpdate(clonedImage);
                    // The card is written again after setCardImages and setStatistics, because its
                    // first write at creation came before those links were set.
                    cardDao.createOrUpdate(clonedAd);
                }
                bannerProvider.setCards(clonedAds);
            }
            added.setAdsProviders(bannerProviders);
        }

        @NonNull
        private AdsStatistic cloneStatistic(AdsStatistic source) {
            AdsStatistic clonedStatistic = new AdsStatistic();
            clonedStatistic.mapFrom(source, clonedStatistic);
            return clonedStatistic;
        }

        @NonNull
        private AdsParallaxImage cloneParallaxImage(AdsParallaxImage source) {
            AdsParallaxImage clonedImage = new AdsParallaxImage();
            clonedImage.mapFrom(source, clonedImage);
            return clonedImage;
        }

        @NonNull
        private AdsCard cloneCard(AdsCard source) {
            AdsCard clonedAd = new AdsCard();
            clonedAd.mapFrom(source, clonedAd);
            return clonedAd;
        }

        @NonNull
        private AdsCardImage cloneCardImage(AdsCardImage source) {
            AdsCardImage clonedImage = new AdsCardImage();
            clonedImage.mapFrom(source, clonedImage);
            return clonedImage;
        }
    }

    /**
     * Copies settings, frequency, sender regex and location from oldContent into content, then
     * stores location and updates the content row. Next it deletes content's current statistics,
     * whitelist and mail categories and rebuilds them from getParams(). Banners are merged last,
     * as in saveBanners.
     */
    protected void mergeBannersContent(Dao<BannersContent, Long> bannersDao, BannersContent content, BannersContent oldContent) throws SQLException {
        // The values of oldContent's settings are mapped into content's existing settings entity,
        // which is then upserted; no new settings row is created on this path.
        copySettings(content, content.getSettings(), oldContent.getSettings());
        content.setFrequency(oldContent.getFrequency());
        content.setSenderRegex(oldContent.getSenderRegex());
        content.setLocation(oldContent.getLocation());

        saveLocation(content.getLocation());
        super.updateRecord(bannersDao, content, oldContent);
        // The existing child rows are deleted before the save methods rebuild them. Each rebuild
        // creates new entities, so without these deletes every update would add another full set
        // of rows.
        final Collection<AdsStatistic> statistics = content.getStatistics();
        getDao(AdsStatistic.class).delete(statistics);
        getDao(AdsWhitelistEntity.class).delete(content.getWhitelist());
        getDao(AdsMailCategoryEntity.class).delete(content.getMailCategories());
        saveStatistics(content);
        saveWhitelist(content);
        saveMailCategories(content);
        mergeBanners(content, getDao(AdvertisingBanner.class), bannersDao);
    }
}
