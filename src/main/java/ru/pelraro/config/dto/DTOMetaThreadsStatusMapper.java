/*
 * Builds a MetaThreadsStatus from a meta-thread config. The status text becomes a MetaThreadStatus
 * enum constant, and the label, color and icon strings are each compiled as regular expressions.
 */
package ru.pelraro.config.dto;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.MetaThreadsStatus;
import ru.pelraro.mailapp.DTOConfiguration;

public class DTOMetaThreadsStatusMapper implements DTOMapper<DTOConfiguration.Config.MetaThreadConfig, MetaThreadsStatus> {

    @Override
    public MetaThreadsStatus map(DTOConfiguration.Config.MetaThreadConfig threadConfig) {
        DTOConfiguration.Config.MetaThreadConfig.Status status = threadConfig.getStatus();
        // The text is upper-cased under the English locale, and a text that matches no constant
        // makes valueOf throw IllegalArgumentException.
        Configuration.MetaThreadStatus metaThreadStatus =
                Configuration.MetaThreadStatus.valueOf(status.getText().toUpperCase(Locale.ENGLISH));

        return new MetaThreadsStatus(
                compilePattern(status.getLabel()),
                compilePattern(status.getColor()),
                compilePattern(status.getIcon()),
                metaThreadStatus);
    }

    private Pattern compilePattern(@NonNull String patternValue) {
        Pattern result;

        try {
            result = Pattern.compile(patternValue);
        } catch (PatternSyntaxException e) {
            // An invalid pattern falls back to an empty pattern instead of failing the whole
            // mapping; for example, an unclosed bracket yields the empty pattern.
            result = Pattern.compile("");
        }

        return result;
    }
}
