/*
 * Maps a URL to the name of the first configured trusted-URL pattern it fully matches, or returns
 * null if none does.
 */
package ru.pelraro.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.utils.Locator;

public class TrustedUrlsMatcher {
    /**
     * Read once at construction, so this instance does not see later configuration loads.
     */
    private Configuration configuration;

    public TrustedUrlsMatcher(Context context) {
        ConfigurationRepository repository = Locator.from(context).locate(ConfigurationRepository.class);
        this.configuration = repository.getConfiguration();
    }

    public String matchTrustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (Map.Entry<String, Pattern> entry : configuration.getTrustedUrls().entrySet()) {
            final Matcher matcher = entry.getValue().matcher(url);
            // matches() requires the whole URL to fit the pattern, not just a part of it. When
            // several entries match, the map's iteration order decides which key is returned.
            if (matcher.matches()) {
                return entry.getKey();
            }
        }
        return null;
    }
}
