/*
 * Resolves a skin name string to a Configuration.GibddPlateSkin through its from factory; the
 * parameter is annotated non-null.
 */
package ru.pelraro.config.dto;

import androidx.annotation.NonNull;

import ru.pelraro.config.Configuration;

public class DTOGibddPlateSkinMapper implements DTOMapper<String, Configuration.GibddPlateSkin> {

    @Override
    public Configuration.GibddPlateSkin map(@NonNull String gibddPlateSkinName) {
        return Configuration.GibddPlateSkin.from(gibddPlateSkinName);
    }

}
