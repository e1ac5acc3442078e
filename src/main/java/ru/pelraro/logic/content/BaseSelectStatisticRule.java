/*
 * Selects advertising statistic URLs of one action type from banner content: select asks the
 * subclass for raw URL strings through collectStatistics and hands them to
 * AdvertisingFactory.createUrls. The nested rules differ only in which statistics qualify: one
 * content id, a letter count below the configured injection minimum, or banner providers and cards
 * whose ids are in a given collection. The banner walkers gather URLs into a LinkedHashSet, so a
 * URL reached through several matches appears once, in first-seen order.
 */
package ru.pelraro.logic.content;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.data.entities.AdsCard;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingBanner;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.BannersContent;

public abstract class BaseSelectStatisticRule implements SelectStatisticRule<AdvertisingUrl, BannersContent> {

    /**
     * Every subclass filters statistics by this value.
     */
    protected AdsStatistic.ActionType actionType;

    public BaseSelectStatisticRule(AdsStatistic.ActionType actionType) {
        this.actionType = actionType;
    }

    @Override
    public Collection<AdvertisingUrl> select(BannersContent content) {
        return new AdvertisingFactory().createUrls(collectStatistics(content));
    }

    protected abstract String[] collectStatistics(BannersContent content);

    public AdsStatistic.ActionType getActionType() {
        return actionType;
    }

    public static class ExternalProviderError extends BaseSelectStatisticRule {

        private final long contentId;

        public ExternalProviderError(long contentId) {
            super(AdsStatistic.ActionType.EXTERNAL_PROVIDER_ERROR);
            this.contentId = contentId;
        }

        /**
         * Returns an empty array when the content has another id, so select then builds URLs from
         * nothing.
         */
        @Override
        protected String[] collectStatistics(BannersContent content) {
            if (content.getId() == contentId) {
                Collection<AdsStatistic> statistics = content.getStatistics();
                return toStringArray(new AdvertisingFactory().filterUrlsByActionType(statistics, actionType));
            } else {
                return new String[] {};
            }

        }
    }

    public static class InjectFail extends BaseSelectStatisticRule {

        private final int letterCount;

        public InjectFail(int letterCount) {
            super(AdsStatistic.ActionType.INJECT_MIN_LETTER_ERROR);
            this.letterCount = letterCount;
        }

        /**
         * Example: letterCount 3 with a minimum of 5 gives 3 < 5, so all matching URLs are
         * returned; letterCount 5 is not below 5 and yields an empty array. The filtered list is
         * computed before the check in both cases.
         */
        @Override
        protected String[] collectStatistics(BannersContent content) {
            Collection<AdsStatistic> statistics = content.getStatistics();
            List<String> urls = new AdvertisingFactory().filterUrlsByActionType(statistics, actionType);
            boolean minLetterError = letterCount < content.getSettings().getLetterInjectionMin();
            return minLetterError ? toStringArray(urls) : new String[] {};
        }
    }

    @NonNull
    private static String[] toStringArray(List<String> valueSet) {
        return valueSet.toArray(new String[valueSet.size()]);
    }

    static abstract class BaseBannerAction extends BaseSelectStatisticRule {
        final Collection<Long> ids;

        BaseBannerAction(Collection<Long> ids, AdsStatistic.ActionType actionType) {
            super(actionType);
            this.ids = ids;
        }

        List<String> toStatisticUrls(AdvertisingFactory factory, Collection<AdsStatistic> statistics) {
            return factory.filterUrlsByActionType(statistics, actionType);
        }

        /**
         * Membership uses ids.contains, so the id from getId must equal an element of ids under
         * equals.
         */
        boolean matchesId(TrackModel providerContent) {
            return ids.contains(providerContent.getId());
        }

        void addStatistics(Set<String> toCollection, AdvertisingFactory factory, TrackModel providerContent) {
            toCollection.addAll(toStatisticUrls(factory, providerContent.getStatistics()));
        }
    }

    public static class BannersAction extends BaseBannerAction {

        public BannersAction(Collection<Long> ids, AdsStatistic.ActionType actionType) {
            super(ids, actionType);
        }

        /**
         * Copies the banner collection before iterating. For every provider whose id matches, both
         * that provider's URLs and its enclosing banner's URLs are added. If two providers of one
         * banner match, the banner's URLs are added twice, but the set keeps one copy.
         */
        @Override
        protected String[] collectStatistics(BannersContent content) {
            List<AdvertisingBanner> banners = new ArrayList<>(content.getBanners());
            Set<String> urls = new LinkedHashSet<>();
            AdvertisingFactory factory = new AdvertisingFactory();
            for (AdvertisingBanner banner : banners) {
                List<AdsProvider> providers = banner.getAdsProviders();
                for (AdsProvider provider : providers) {
                    if (matchesId(provider)) {
                        addStatistics(urls, factory, provider);
                        urls.addAll(toStatisticUrls(factory, banner.getStatistics()));
                    }
                }
            }
            return urls.toArray(new String[urls.size()]);
        }
    }

    public static class CardsAction extends BaseBannerAction {

        public CardsAction(Collection<Long> ids, AdsStatistic.ActionType actionType) {
            super(ids, actionType);
        }

        /**
         * Descends from banner to provider to card and collects URLs only from matching cards;
         * banner and provider statistics are never included here.
         */
        @Override
        protected String[] collectStatistics(BannersContent content) {
            List<AdvertisingBanner> banners = new ArrayList<>(content.getBanners());
            Set<String> urls = new LinkedHashSet<>();
            AdvertisingFactory factory = new AdvertisingFactory();

            for (AdvertisingBanner banner : banners) {
                List<AdsProvider> providers = banner.getAdsProviders();
                for (AdsProvider provider : providers) {
                    Collection<AdsCard> cards = provider.getCards();
                    for (AdsCard card : cards) {
                        if (matchesId(card)) {
                            addStatistics(urls, factory, card);
                        }
                    }
                }
            }
            return urls.toArray(new String[urls.size()]);
        }
    }
}
