/*
 * Extends the string memcache with drawable lookups by key and configuration (nullable) or by
 * resource entry, plus clearing.
 */
package ru.pelraro.data.cache;

import android.content.res.Configuration;

import androidx.annotation.Nullable;

import ru.pelraro.logic.content.DrawableResEntry;

public interface ResourceMemcache extends StringsMemcache {

    @Nullable
    String getDrawableUrl(String key, Configuration configuration);

    String getDrawable(DrawableResEntry key);

    void clear();
}
