/*
 * Wraps an OAuth button DTO in a small immutable OAuthButtonAppearance that holds two flags.
 */
package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOAuthButtonMapper implements DTOMapper<DTOConfiguration.Config.OAuthButtonConfig, Configuration.OAuthButtonAppearance> {

    @Override
    public Configuration.OAuthButtonAppearance map(DTOConfiguration.Config.OAuthButtonConfig oAuthButtonConfig) {
        // By constructor position, the DTO's visible flag becomes filled and its enabled flag
        // becomes shadowed.
        return new OAuthButtonAppearanceImpl(oAuthButtonConfig.getVisible(), oAuthButtonConfig.getEnabled());
    }

    /**
     * Private immutable holder. Both flags are fixed at construction and are read back unchanged
     * by the getters.
     */
    private static class OAuthButtonAppearanceImpl implements Configuration.OAuthButtonAppearance {
        private final boolean filled;
        private final boolean shadowed;

        OAuthButtonAppearanceImpl(boolean filled, boolean shadowed) {
            this.filled = filled;
            this.shadowed = shadowed;
        }

        @Override
        public boolean isFilled() {
            return filled;
        }

        @Override
        public boolean isShadowed() {
            return shadowed;
        }
    }
}
