/*
 * Keeps app string resources in line with server translations, using a local file as a cache that
 * lives one day. refresh reads the local copy, waiting up to one second. If no copy is available
 * or the last successful fetch is over a day old, it requests the server copy asynchronously. A
 * non-null result is saved locally, its fetch time is stored in default shared preferences and its
 * strings are merged. Otherwise the cached entries are merged at once.
 */
package ru.pelraro.config.translations;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.arbiter.SuccessObserver;
import ru.pelraro.data.cache.MailResources;
import ru.pelraro.data.cache.StringsMerger;
import ru.pelraro.mailbox.cmd.Schedulers;
import ru.pelraro.utils.Locator;

public class TranslationsRepository {
    /**
     * One day, 86,400,000 ms, measured from the last successful remote fetch.
     */
    private static final long cacheLifetime = TimeUnit.DAYS.toMillis(1);

    private Context context;
    private TranslationsStorage localStorage;
    private TranslationsStorage remoteStorage;
    private final RequestArbiter requestArbiter;

    public TranslationsRepository(Context context, TranslationsStorage localStorage,
                                  TranslationsStorage remoteStorage) {
        this.context = context;
        requestArbiter = Locator.locate(context, RequestArbiter.class);
        this.localStorage = localStorage;
        this.remoteStorage = remoteStorage;
    }

    public void refresh() {
        Translations translations = readLocalTranslations();
        if (isExpired(translations)) {
            fetchRemoteTranslations();
        } else {
            // Cached translations are still fresh, so merge them without saving
            mergeStrings(translations);
        }
    }

    @Nullable
    private Translations readLocalTranslations() {
        try {
            // Blocks the caller for at most one second; interruption, failure or timeout count as
            // no local copy, which forces a remote fetch.
            return localStorage.readTranslations().execute(requestArbiter).get(1, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        } catch (ExecutionException ignored) {
        } catch (TimeoutException e) {
        }
        return null;
    }

    private boolean isExpired(Translations translations) {
        // With no stored time the value is -1, so -1 + 86,400,000 is long past and the cache is
        // expired; a fetch at time T stays fresh until T + 86,400,000.
        return translations == null || getLastRequestTime() + cacheLifetime < System.currentTimeMillis();
    }

    private void fetchRemoteTranslations() {
        // The result is observed on Schedulers.immediate(); the remote command yields null on
        // failure, which changes nothing here, so the next refresh tries again.
        remoteStorage.readTranslations().execute(requestArbiter).observe(Schedulers.immediate(), new SuccessObserver() {
            @Override
            public void onDone(Object result) {
                onTranslationsLoaded((Translations) result);
            }

            public void onTranslationsLoaded(Translations result) {
                if (result != null) {
                    // The save is not awaited, so the fetch time and merge go ahead even if
                    // writing fails.
                    localStorage.saveTranslations(result).execute(requestArbiter);
                    saveLastRequestTime();
                    mergeStrings(result);
                }
            }
        });
    }

    private void mergeStrings(Translations result) {
        // Requires the application context to be a MailApplication; the cast fails otherwise.
        MailResources resources = ((MailApplication) context.getApplicationContext()).getResources();
        new StringsMerger(resources, false).merge(result.getEntries());
    }

    private long getLastRequestTime() {
        // -1 marks that no fetch has been recorded.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("last_trans_request", -1);
    }

    private void saveLastRequestTime() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("last_trans_request", System.currentTimeMillis()).apply();
    }
}
