/*
 * Builds a PromoHighlightInfo from the highlights config. Title, enabled, showOnce and dismissable
 * pass through unchanged, and the subtitle is parsed into an optional SettingsItem that names a
 * settings section and item.
 */
package ru.pelraro.config.dto;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.config.Configuration.PromoHighlightInfo;
import ru.pelraro.config.Configuration.SettingsItem;
import ru.pelraro.mailapp.DTOConfiguration.Config.Highlights;

public class DTOPromoHighlightMapper implements DTOMapper<Highlights, PromoHighlightInfo> {

    /**
     * \d is already inside \w, so each side is a run of word characters. Because matches() is
     * used, the whole value must be exactly two such runs split by one slash: "general/theme"
     * gives ("general", "theme"), while "a/b/c" or "a b/c" gives null.
     */
    private static final Pattern pattern = Pattern.compile("([\\w\\d]+)/([\\w\\d]+)");

    @Override
    public PromoHighlightInfo map(Highlights source) {
        return new PromoHighlightInfo(source.getTitle(), source.getEnabled(), source.getShowOnce(),
                toSettingsItem(source.getSubtitle()), source.getDismissable());
    }

    // expects "section/item"
    @Nullable
    private SettingsItem toSettingsItem(String value) {
        // Null, empty or non-matching text yields a null item, and the highlight is still built
        // with it.
        SettingsItem item = null;
        if (!TextUtils.isEmpty(value)) {
            Matcher matcher = pattern.matcher(value);
            if (matcher.matches()) {
                item = new SettingsItem(matcher.group(1), matcher.group(2));
            }
        }
        return item;
    }
}
