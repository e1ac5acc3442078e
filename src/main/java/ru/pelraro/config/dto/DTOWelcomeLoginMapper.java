/*
 * Builds the welcome-login-screen settings from the DTO's enabled and skippable flags and an
 * IconType resolved from its title.
 */
package ru.pelraro.config.dto;

import java.util.Locale;

import ru.pelraro.config.Configuration;
import ru.pelraro.mailapp.DTOConfiguration;
import ru.pelraro.ui.auth.welcome.IconType;

public class DTOWelcomeLoginMapper implements DTOMapper<DTOConfiguration.Config.WelcomeLoginScreen, Configuration.WelcomeLoginScreen> {

    public Configuration.WelcomeLoginScreen map(DTOConfiguration.Config.WelcomeLoginScreen dto) {
        IconType iconType;
        // The title is upper-cased with Locale.ENGLISH before valueOf, so "small_mobile" matches
        // SMALL_MOBILE; a title naming no constant falls back to SMALL_MOBILE.
        try {
            iconType = IconType.valueOf(dto.getTitle().toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException e) {
            iconType = IconType.SMALL_MOBILE;
        }
        return new Configuration.WelcomeLoginScreen(dto.getEnabled(), dto.getSkippable(), iconType);
    }
}
