package ru.pelraro.config.dto;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.DTOConfiguration;

/**
 * Maps the OAuth button config into a small immutable appearance object.
 */
public class DTOAuthButtonMapper implements DTOMapper<DTOConfiguration.Config.OAuthButtonConfig, Configuration.OAuthButtonAppearance> {

    @Override
    public Configuration.OAuthButtonAppearance map(DTOConfiguration.Config.OAuthButtonConfig oAuthButtonConfig) {
        return new OAuthButtonAppearanceImpl(oAuthButtonConfig.getVisible(), oAuthButtonConfig.getEnabled());
    }

    /**
     * The field primary holds the filled flag and secondary holds the shadowed flag.
     */
    private static class OAuthButtonAppearanceImpl implements Configuration.OAuthButtonAppearance {
        private final boolean primary;
        private final boolean secondary;

        OAuthButtonAppearanceImpl(boolean primary, boolean secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }

        @Override
        public boolean isFilled() {
            return primary;
        }

        @Override
        public boolean isShadowed() {
            return secondary;
        }
    }
}
