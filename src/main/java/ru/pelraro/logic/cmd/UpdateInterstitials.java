/*
 * Stores an interstitial advertising record from the command's parameters, either as a new row or
 * as an update. The create path writes the location, the interstitial row, the statistics, and
 * then the providers with their own statistics. The update path takes the location from the old
 * record, updates the row, deletes the current statistics and providers including provider
 * statistics, and rebuilds both from getParams(). Every child is a new entity copied through
 * mapFrom and linked to its parent before it is upserted.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.pelraro.data.cmd.database.UpdatePubNativeResultCommand;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.Interstitial;

public class UpdateInterstitials extends UpdatePubNativeResultCommand {

    @Override
    protected AdvertisingContent createContent() {
        return createInterstitial();
    }

    @Override
    protected void updateRecord(Dao contentDao, AdvertisingContent content, AdvertisingContent oldContent) throws SQLException {
        // Both records are cast to Interstitial; any other content type throws a
        // ClassCastException.
        mergeInterstitial(contentDao, (Interstitial) content, (Interstitial) oldContent);
    }

    @Override
    protected void createRecord(Dao contentDao, AdvertisingContent content) throws SQLException {
        saveInterstitial(contentDao, (Interstitial) content);
    }

    public UpdateInterstitials(Context context, @NonNull Interstitial interstitial) {
        super(context, interstitial);
    }

    protected Interstitial createInterstitial() {
        return new Interstitial();
    }

    /**
     * The location is upserted before the interstitial row. Statistics and providers are written
     * after it, because each one links to the stored interstitial.
     */
    protected void saveInterstitial(Dao<Interstitial, Long> interstitialDao, Interstitial interstitial) throws SQLException {
        saveLocation(interstitial.getLocation());
        super.createRecord(interstitialDao, interstitial);
        saveStatistics(interstitial);
        saveProviders(interstitial);
    }

    private void saveLocation(AdLocation location) throws SQLException {
        getDao(AdLocation.class).createOrUpdate(location);
    }

    private void saveProviders(Interstitial interstitial) throws SQLException {
        // Each provider is cloned, linked to the interstitial, and upserted before its statistics
        // are cloned, so the statistics can point to it. For example, 2 providers with 3
        // statistics each write 2 provider rows and 6 statistic rows.
        final Collection<AdsProvider> providersList = new ArrayList<>(((Interstitial) getParams()).getProviders().size());
        for (AdsProvider adsProvider : ((Interstitial) getParams()).getProviders()) {
            AdsProvider provider = new AdsProvider();
            provider.mapFrom(adsProvider, provider);
            provider.setInterstitial(interstitial);
            providersList.add(provider);
            getDao(AdsProvider.class).createOrUpdate(provider);
            Collection<AdsStatistic> stats = new ArrayList<>();
            for (AdsStatistic adsStatistic : adsProvider.getStatistics()) {
                AdsStatistic stat = new AdsStatistic();
                stat.mapFrom(adsStatistic, stat);
                stat.setAdsProvider(provider);
                stats.add(stat);
                getDao(AdsStatistic.class).createOrUpdate(stat);
            }
            provider.setStatistics(stats);
        }
        // Replaces the interstitial's in-memory provider collection with the new copies.
        interstitial.setProviders(providersList);
    }

    private void saveStatistics(Interstitial interstitial) throws SQLException {
        // One new statistic per parameter entry is linked to the interstitial and upserted. An
        // empty parameter list leaves an empty collection.
        final Collection<AdsStatistic> contentStatistics = new ArrayList<>(((Interstitial) getParams()).getStatistics().size());
        for (AdsStatistic statistic : ((Interstitial) getParams()).getStatistics()) {
            AdsStatistic adsStatistic = new AdsStatistic();
            contentStatistics.add(adsStatistic);
            copyStatistic(interstitial, statistic, adsStatistic);
        }
        interstitial.setStatistics(contentStatistics);
    }

    private void copyStatistic(Interstitial interstitial, AdsStatistic statistic, AdsStatistic adsStatistic) throws SQLException {
        adsStatistic.setInterstitial(interstitial);
        adsStatistic.mapFrom(statistic, adsStatistic);
        getDao(AdsStatistic.class).createOrUpdate(adsStatistic);
    }

    protected void mergeInterstitial(Dao<Interstitial, Long> interstitialDao, Interstitial interstitial, Interstitial oldInterstitial) throws SQLException {
        // The location comes from oldInterstitial and is upserted before the row update.
        interstitial.setLocation(oldInterstitial.getLocation());
        saveLocation(interstitial.getLocation());
        super.updateRecord(interstitialDao, interstitial, oldInterstitial);

        // Gathers the content-level statistics and every provider's statistics into one list, and
        // the providers into another. The statistics are deleted before the providers, and both
        // before the rebuild, so that repeated updates do not pile up duplicate rows.
        List<AdsStatistic> statistics = new ArrayList<>(interstitial.getStatistics());
        List<AdsProvider> providers = new ArrayList<>(interstitial.getProviders());
        for (AdsProvider provider : interstitial.getProviders()) {
            statistics.addAll(provider.getStatistics());
        }
        getDao(AdsStatistic.class).delete(statistics);
        getDao(AdsProvider.class).delete(providers);
        saveStatistics(interstitial);
        saveProviders(interstitial);
    }
}
