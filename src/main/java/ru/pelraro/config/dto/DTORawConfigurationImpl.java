/*
 * Immutable implementation of DTORawConfiguration that stores the constructor's configuration and
 * text and returns them unchanged.
 */
package ru.pelraro.config.dto;

import androidx.annotation.Nullable;

import ru.pelraro.mailapp.DTOConfiguration;

public class DTORawConfigurationImpl implements DTORawConfiguration {

    @Nullable
    private final DTOConfiguration mConfiguration;
    private final String mRawText;

    /**
     * config may be null and is returned as is; rawText is stored without any null check.
     */
    public DTORawConfigurationImpl(@Nullable DTOConfiguration config, String rawText) {
        mConfiguration = config;
        mRawText = rawText;
    }

    @Nullable
    @Override
    public DTOConfiguration getConfiguration() {
        return mConfiguration;
    }

    @Override
    public String getRawText() {
        return mRawText;
    }
}
