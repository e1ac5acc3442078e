/*
 * Turns advertising content info into a database select command: a location alone yields an
 * interstitial select, and a location with details yields a banner select. The visitor methods
 * forward to the public builders. These combine query filters for the database side with
 * collection filters applied to the loaded banners. AdsCollectionFilter is the sender regex filter
 * used only on the banner path.
 */
package ru.pelraro.logic.content.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.pelraro.data.cmd.database.AdLocationFolderCollectionFilter;
import ru.pelraro.data.cmd.database.AdLocationTypeQueryFilter;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.CollectionFilter;
import ru.pelraro.data.cmd.database.CompositeAdsQueryFilter;
import ru.pelraro.data.cmd.database.CompositeCollectionFilter;
import ru.pelraro.data.cmd.database.MailCategoryAdsQueryFilter;
import ru.pelraro.data.cmd.database.ParticipantsAdsQueryFilter;
import ru.pelraro.data.cmd.database.SelectBannersContent;
import ru.pelraro.data.cmd.database.SelectInterstitial;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "SelectAdvertisingCommandVisitor")
public class SelectAdvertisingCommandVisitor implements AdvertisingContentInfo.Visitor<Command<?, ?>> {
    private static final Log log = Log.getLog(SelectAdvertisingCommandVisitor.class);
    private final Context context;

    @Override
    public Command<?, ?> visitLocation(AdLocation location) {
        return createInterstitialCommand(location);
    }

    @Override
    public Command<?, ?> visitDetails(AdLocation location, Collection participants, Collection categories, String senderEmail, Advertising.MailListSize size) {
        return createBannersCommand(location, participants, categories, senderEmail, size);
    }

    public SelectAdvertisingCommandVisitor(Context context) {
        this.context = context;
    }

    public Command<?, ?> createInterstitialCommand(AdLocation location) {
        // The type filter is bound to Interstitial, so only interstitial entries of the location's
        // type are selected.
        return new SelectInterstitial(context, new AdLocationTypeQueryFilter<>(location.getType(), Interstitial.class));
    }

    public Command<?, ?> createBannersCommand(AdLocation location, Collection<String> participants, Collection<MailItemTransactionCategory> categories, String sender, Advertising.MailListSize size) {
        // The location type filter is always present. Participant and category filters are added
        // only for non-null collections, so an empty collection still adds its filter while null
        // adds none.
        final CompositeAdsQueryFilter queryFilter = new CompositeAdsQueryFilter(new AdLocationTypeQueryFilter<>(location.getType(), BannersContent.class));
        if (participants != null) {
            queryFilter.addFilter(new ParticipantsAdsQueryFilter(participants));
        }
        if (categories != null) {
            queryFilter.addFilter(new MailCategoryAdsQueryFilter(categories));
        }

        // The parallax image filter for the list size and the location's folder filter are always
        // added; the sender filter is added only when a sender is given.
        CompositeCollectionFilter<BannersContent> collectionFilter = CompositeCollectionFilter.of(new ParallaxImagesFilter(size));
        if (sender != null) {
            collectionFilter.addFilter(new AdsCollectionFilter(sender));
        }
        collectionFilter.addFilter(new AdLocationFolderCollectionFilter(location.getFilter()));

        return new SelectBannersContent(context, queryFilter, collectionFilter);
    }

    /**
     * Keeps the banners whose sender regex matches the sender, returning a new list and leaving
     * the input collection unchanged.
     */
    private static class AdsCollectionFilter implements CollectionFilter<BannersContent> {

        private final String sender;

        AdsCollectionFilter(String sender) {
            this.sender = sender;
        }

        @Override
        public Collection<BannersContent> filter(Collection<BannersContent> contents) {
            Collection<BannersContent> result = new ArrayList<>();
            for (BannersContent content : contents) {
                try {
                    // The pattern is compiled afresh for each banner on every call.
                    final Pattern pattern = Pattern.compile(content.getSenderRegex());
                    // find() accepts a match anywhere in the sender, not only a full match:
                    // pattern abc keeps a banner for sender xabcx.
                    if (pattern.matcher(sender).find()) {
                        result.add(content);
                    }
                } catch (PatternSyntaxException e) {
                    log.w("Cannot compile ads sender pattern " + content.getSenderRegex());
                }
            }
            return result;
        }
    }
}
