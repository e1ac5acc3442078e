/*
 * Turns ad statistic records into plain URL strings filtered by action type, and wraps URL strings
 * into AdvertisingUrl entities.
 */
package ru.pelraro.logic.content;

import com.android.internal.util.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingUrl;

public class AdvertisingFactory {

    /**
     * Keeps the statistic URL of each record whose action type equals actionType, in the
     * collection's iteration order; duplicate URLs stay and an empty collection gives an empty
     * list.
     */
    public List<String> filterUrlsByActionType(Collection<AdsStatistic> sourceStatistic, final AdsStatistic.ActionType actionType) {
        return collectUrls(sourceStatistic, new Predicate<AdsStatistic>() {
            @Override
            public boolean apply(AdsStatistic object) {
                return matchesActionType(object);
            }

            public boolean matchesActionType(AdsStatistic object) {
                return object.getActionType().equals(actionType);
            }
        });
    }

    /**
     * Shared loop: the predicate decides for each record, and only getStatisticUrl of the matching
     * records is collected.
     */
    private List<String> collectUrls(Collection<AdsStatistic> sourceStatistic, Predicate<AdsStatistic> matcher) {
        List<String> urls = new ArrayList<>();
        for (AdsStatistic url : sourceStatistic) {
            if (matcher.apply(url)) {
                urls.add(url.getStatisticUrl());
            }
        }
        return urls;
    }

    public AdvertisingUrl createUrl(String url) {
        AdvertisingUrl advertisingUrl = new AdvertisingUrl();
        advertisingUrl.setUrl(url);
        return advertisingUrl;
    }

    /**
     * Builds one AdvertisingUrl per argument in argument order; no arguments yield an empty list.
     */
    public Collection<AdvertisingUrl> createUrls(String... clickUrls) {
        List<AdvertisingUrl> result = new ArrayList<>();
        for (String url : clickUrls) {
            result.add(createUrl(url));
        }
        return result;
    }

}
