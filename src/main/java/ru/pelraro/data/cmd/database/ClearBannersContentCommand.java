/*
 * For each requested location type, loads the banner contents joined to ad locations of that type
 * and deletes them with their dependent rows. Rows are removed from the bottom up. For each
 * provider, parallax images and cards go first; card images and providers follow per banner. The
 * banners themselves come next, then the whitelist, mail categories, statistics, settings and
 * location, and last the contents. The returned count includes only the deleted BannersContent
 * rows.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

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
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "ClearBannersContentCommand")
public class ClearBannersContentCommand
        extends DatabaseCommandBase<ClearBannersContentCommand.Params, BannersContent, Integer> {

    private static final Log log = Log.getLog(ClearBannersContentCommand.class);

    public static class Params {
        /**
         * Equality and hashing depend on the order of the types, so (A, B) and (B, A) are
         * different params.
         */
        private final List<AdLocation.Type> types;

        /**
         * Arrays.asList gives a fixed-size list backed by the varargs array.
         */
        public Params(AdLocation.Type... types) {
            this.types = Arrays.asList(types);
        }

        List<AdLocation.Type> getTypes() {
            return types;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Params params = (Params) o;

            // Compares the lists element by element, in order.
            return types.equals(params.types);
        }

        @Override
        public int hashCode() {
            return types.hashCode();
        }
    }

    public ClearBannersContentCommand(Context context, Params params) {
        super(context, BannersContent.class, params);
    }

    @Override
    public AsyncDbHandler.CommonResponse<BannersContent, Integer> execute(@NonNull Dao<BannersContent, Integer> dao) throws SQLException {
        int result = 0;
        // A type repeated in the params finds nothing the second time, because its contents were
        // already deleted.
        for (AdLocation.Type type : getParams().getTypes()) {
            Collection<BannersContent> banners = loadBannersByType(dao, type);
            for (BannersContent bannersContent : banners) {
                // These DAOs are fetched again for each banner content.
                Dao<AdsParallaxImage, Integer> parallaxImagesDao = getDao(AdsParallaxImage.class);
                Dao<AdsCard, Integer> cardsDao = getDao(AdsCard.class);
                Dao<AdsCardImage, Integer> cardsImagesDao = getDao(AdsCardImage.class);
                Dao<AdsProvider, Integer> providersDao = getDao(AdsProvider.class);
                for (AdvertisingBanner banner : bannersContent.getBanners()) {
                    Collection<AdsProvider> adsProviders = banner.getAdsProviders();
                    // Card images are gathered across all providers of one banner and deleted in
                    // one call after the cards.
                    Collection<AdsCardImage> embeddedCardsImages = new ArrayList<>();
                    for (AdsProvider provider : adsProviders) {
                        parallaxImagesDao.delete(provider.getParallaxImages());
                        Collection<AdsCard> embeddedCards = provider.getCards();
                        for (AdsCard card : embeddedCards) {
                            // Each card contributes one image object to the collection.
                            embeddedCardsImages.add(card.getCardImages());
                        }
                        cardsDao.delete(embeddedCards);
                    }
                    cardsImagesDao.delete(embeddedCardsImages);
                    providersDao.delete(adsProviders);
                }
                // Banners are deleted only after their providers and everything below them is
                // gone.
                getDao(AdvertisingBanner.class).delete(bannersContent.getBanners());
                getDao(AdsWhitelistEntity.class).delete(bannersContent.getWhitelist());
                getDao(AdsMailCategoryEntity.class).delete(bannersContent.getMailCategories());
                getDao(AdsStatistic.class).delete(bannersContent.getStatistics());
                getDao(AdvertisingSettingsImpl.class).delete(bannersContent.getSettings());
                // The location row is removed before the content row that the join found through
                // it.
                getDao(AdLocation.class).delete(bannersContent.getLocation());
            }
            // Only BannersContent rows count toward the result.
            result += dao.delete(banners);
        }
        return new AsyncDbHandler.CommonResponse<>(result);
    }

    /**
     * Joins the contents to AdLocation rows filtered by type, so only contents whose location has
     * that type are returned.
     */
    private Collection<BannersContent> loadBannersByType(Dao<BannersContent, Integer> dao, AdLocation.Type type) throws SQLException {
        QueryBuilder<AdLocation, Integer> adLocationQB = this.<AdLocation, Integer>getDao(AdLocation.class).queryBuilder();
        adLocationQB.where().eq("type", type);
        return dao.queryBuilder().join(adLocationQB).query();
    }
}
