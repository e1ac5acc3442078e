/*
 * Turns a configured regular expression string into a compiled Pattern, ready for repeated
 * matching.
 */
package ru.pelraro.config.dto;

import java.util.regex.Pattern;

/**
 * Compiles a configured regular expression; an invalid one throws PatternSyntaxException.
 */
public class DTOPatternMapper implements DTOMapper<String, Pattern> {

    @Override
    public Pattern map(String regex) {
        return Pattern.compile(regex);
    }
}
