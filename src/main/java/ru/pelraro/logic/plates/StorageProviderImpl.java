/*
 * Supplies the storage objects that the plate logic uses: period storage kept in preferences or in
 * memory, helper storage, and string lookup from app resources. Each getter builds a new object on
 * every call, and all but the in-memory period storage use the context given at construction.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.pelraro.config.HelpersStorage;
import ru.pelraro.config.HelpersStorageImpl;
import ru.pelraro.config.StorageProvider;
import ru.pelraro.config.StringsStorage;
import ru.pelraro.utils.Locator;

public class StorageProviderImpl implements StorageProvider {
    /**
     * Used by the preference, helper and string storages; the in-memory period storage does not
     * take it.
     */
    private final Context context;

    public StorageProviderImpl(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public PeriodStorage getPeriodStorage(String mailboxName, String key) {
        return new PeriodStorage.PreferenceStorage(mailboxName, key, context);
    }

    @Override
    @NonNull
    public PeriodStorage getPeriodStorageFor(String mailboxName, String key) {
        return new PeriodStorage.InMemoryStorage(mailboxName, key);
    }

    @Override
    @NonNull
    public HelpersStorage getHelpersStorage() {
        return new HelpersStorageImpl(context);
    }

    @NonNull
    @Override
    public StringsStorage getStringsStorage() {
        return new ResourcesStringsStorage();
    }

    private class ResourcesStringsStorage implements StringsStorage {
        @Override
        public String getString(int resourceId) {
            // For an unknown resource id, Android's Resources.getString throws
            // Resources.NotFoundException.
            return context.getResources().getString(resourceId);
        }
    }

    public static StorageProvider locate(Context context){
        return Locator.from(context).locate(StorageProvider.class);
    }
}
