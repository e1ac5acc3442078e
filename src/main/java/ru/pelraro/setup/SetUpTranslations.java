/*
 * Waits for the actual configuration to load, then applies its drawables and strings to the app's
 * resources and refreshes a translations repository from local and remote storage. Both steps
 * happen only when the loaded configuration reports shortcuts enabled. applyTranslations is static
 * and package-visible, so other setup code can apply a configuration directly.
 */
package ru.pelraro.setup;

import org.jetbrains.annotations.NotNull;

import ru.pelraro.MailApplication;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.config.translations.LocalTranslationsStorage;
import ru.pelraro.config.translations.RemoteTranslationsStorage;
import ru.pelraro.config.translations.TranslationsRepository;
import ru.pelraro.data.cache.MailResources;
import ru.pelraro.data.cache.StringsMerger;
import ru.pelraro.utils.Locator;

public class SetUpTranslations implements SetUp {
    @Override
    public void register(@NotNull final MailApplication application) {
        InitConfigurationRepoManager repoManager = Locator.from(application).locate(InitConfigurationRepoManager.class);
        repoManager.addListener(new InitConfigurationRepoManager.LoadActualConfigurationListener() {
            @Override
            public void onLoaded() {
                // The configuration is read from the repository at load time, not captured at
                // registration, so onLoaded sees the freshly loaded values.
                ConfigurationRepository repository = ConfigurationRepository.getInstance(application);
                if (repository.getConfiguration().isShortcutsEnabled()) {
                    applyTranslations(application, repository.getConfiguration());
                    TranslationsRepository translationsRepository =
                            new TranslationsRepository(application.getApplicationContext(),
                                    new LocalTranslationsStorage(application.getApplicationContext()),
                                    new RemoteTranslationsStorage(application.getApplicationContext()));
                    // A new repository is created on each load and refreshed at once; no reference
                    // to it is kept afterwards.
                    translationsRepository.refresh();
                }
            }
        });

    }

    static void applyTranslations(MailApplication application, Configuration configuration) {
        MailResources resources = application.getResources();
        // Clearing the cache before preloading keeps entries from an earlier configuration from
        // lingering.
        resources.clearCache();
        resources.preloadDrawables(configuration.getDrawableEntries());

        StringsMerger stringsMerger = new StringsMerger(resources, true);
        stringsMerger.merge(configuration.getStringResEntries());

        // The memory cache follows the shortcuts flag of whichever configuration is passed in.
        if (configuration.isShortcutsEnabled()) {
            resources.enableMemcache();
        } else {
            resources.disableMemcache();
        }
    }
}
