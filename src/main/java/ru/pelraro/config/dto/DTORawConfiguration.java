/*
 * Exposes a parsed configuration, which may be null, alongside a raw text string.
 */
package ru.pelraro.config.dto;

import androidx.annotation.Nullable;

import ru.pelraro.mailapp.DTOConfiguration;

public interface DTORawConfiguration {

    @Nullable
    DTOConfiguration getConfiguration();

    String getRawText();
}
