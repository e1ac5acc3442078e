/*
 * Supplies the storages for helpers, strings and periods; every getter is declared non-null. The
 * two period getters each take a feature name and a provider key.
 */
package ru.pelraro.config;

import androidx.annotation.NonNull;

import ru.pelraro.logic.plates.PeriodStorage;

public interface StorageProvider {

    @NonNull
    HelpersStorage getHelpersStorage();

    @NonNull
    StringsStorage getStringsStorage();

    @NonNull
    PeriodStorage getPeriodStorage(String featuresName, String providerKey);

    @NonNull
    PeriodStorage getPeriodStorageFor(String featureName, String featureProvider);
}
