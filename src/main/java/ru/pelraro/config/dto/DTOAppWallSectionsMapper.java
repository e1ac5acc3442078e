/*
 * Maps app-wall section DTOs to Configuration.AppWallSection objects, keeping each title, subtitle
 * and position and the input order. When the config yields no sections, one default section is
 * built from string resources read through the injected StorageProvider.
 */
package ru.pelraro.config.dto;

import android.text.TextUtils;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.StorageProvider;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOAppWallSectionsMapper implements DTOMapper<List<DTOConfiguration.Config.AppWallSectionInfo>, List<Configuration.AppWallSection>> {
    /**
     * Used only by the empty-list fallback, to read resource strings.
     */
    private final StorageProvider storageProvider;

    public DTOAppWallSectionsMapper(StorageProvider storageProvider) {
        this.storageProvider = storageProvider;
    }

    @Override
    public List<Configuration.AppWallSection> map(List<DTOConfiguration.Config.AppWallSectionInfo> applyWallSectionInfoList) {
        List<Configuration.AppWallSection> result = new ArrayList<>();
        for (DTOConfiguration.Config.AppWallSectionInfo sectionInfo : applyWallSectionInfoList) {
            result.add(new Configuration.AppWallSection(sectionInfo.getTitle(), sectionInfo.getSubtitle(), sectionInfo.getPosition()));
        }

        if (result.isEmpty()) {
            // Fall back to the default section and slot from resources
            final String slotDefault = storageProvider.getStringsStorage().getString(R.string.adman_default_slot);
            // An empty default slot resource leaves the list empty. Otherwise the slot must be an
            // integer string, because parseInt throws NumberFormatException; for example, a slot
            // string "7" gives position 7 with a null subtitle.
            if (!TextUtils.isEmpty(slotDefault)) {
                result.add(new Configuration.AppWallSection(
                        storageProvider.getStringsStorage().getString(R.string.adman_wall_section),
                        null,
                        Integer.parseInt(slotDefault)
                ));
            }
        }
        return result;
    }
}
