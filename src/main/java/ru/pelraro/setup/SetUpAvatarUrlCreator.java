/*
 * Supplies the AvatarUrlCreator service, built over a PreferenceHostProvider constructed with the
 * avatar prefix and the default scheme and host string resources. It also registers a listener
 * with InitConfigurationRepoManager that rewrites the provider's host preference on each
 * configuration load.
 */
package ru.pelraro.setup;

import android.preference.PreferenceManager;

import com.my.mail.R;

import ru.pelraro.MailApplication;
import ru.pelraro.config.InitConfigurationRepoManager;
import ru.pelraro.imageloader.AvatarUrlCreator;
import ru.pelraro.imageloader.AvatarUrlCreatorImpl;
import ru.pelraro.network.PreferenceHostProvider;

class SetUpAvatarUrlCreator extends SetUpService {
    @Override
    public AvatarUrlCreator create(final MailApplication application) {
        return createAvatarUrlCreator(application);
    }

    protected SetUpAvatarUrlCreator() {
        super(AvatarUrlCreator.class);
    }

    public AvatarUrlCreator createAvatarUrlCreator(final MailApplication application) {
        final PreferenceHostProvider hostProvider = new PreferenceHostProvider(application,
                "avatar",
                R.string.avatar_default_scheme,
                R.string.avatar_default_host);
        // This listener is never removed, so every load resets the stored host to the default
        // resource. Any host written to that preference at another time lasts only until the next
        // load.
        InitConfigurationRepoManager.getInstance(application).addListener(new InitConfigurationRepoManager.LoadActualConfigurationListener() {
            @Override
            public void onLoaded() {
                PreferenceManager.getDefaultSharedPreferences(application).edit().putString(hostProvider.getHostPreferenceKey(),
                        application.getResources().getString(R.string.avatar_default_host)).apply();
            }
        });

        return new AvatarUrlCreatorImpl.Builder(hostProvider).build();
    }
}
