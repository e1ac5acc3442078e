/*
 * Contract for storing string resource variants and reading back the one that fits a
 * configuration.
 */
package ru.pelraro.data.cache;

import android.content.res.Configuration;

import androidx.annotation.Nullable;

import ru.pelraro.logic.content.StringResEntry;

public interface StringsMemcache {
	String putString(StringResEntry stringResEntry);

	@Nullable
	String getString(String key, Configuration configuration);

}
