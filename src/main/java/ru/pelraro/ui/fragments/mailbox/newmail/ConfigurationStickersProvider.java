/*
 * Supplies sticker groups from the app configuration. Each getGroups call locates
 * ConfigurationRepository through the application context and returns the groups of the
 * configuration it currently holds, so nothing is cached here.
 */
package ru.pelraro.ui.fragments.mailbox.newmail;

import android.content.Context;

import github.ankushsachdeva.emojicon.StickersGroup;
import github.ankushsachdeva.emojicon.StickersProvider;

import java.util.List;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.utils.Locator;

class ConfigurationStickersProvider implements StickersProvider {
    private Context context;

    public ConfigurationStickersProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<StickersGroup> getGroups() {
        return Locator.from(context.getApplicationContext())
                .locate(ConfigurationRepository.class).getConfiguration().getStickerGroups();
    }
}
