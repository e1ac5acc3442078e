/*
 * Turns the configured DKIM mode string into the enum constant of the same name.
 */
package ru.pelraro.config.dto;

import java.util.Locale;

import ru.pelraro.config.Configuration;

/**
 * Reads the DKIM warning mode; the parser lets only "off", "fail_only" and "not_pass" through, in
 * any case.
 */
public class DTODkimMapper implements DTOMapper<String, Configuration.DKIMWarning> {

    @Override
    public Configuration.DKIMWarning map(String dkimWarning) {
        // Locale.ENGLISH makes "fail_only" get looked up as FAIL_ONLY under any device locale,
        // Turkish included.
        return Configuration.DKIMWarning.valueOf(dkimWarning.toUpperCase(Locale.ENGLISH));
    }
}
