/*
 * Compiles the strings from config.getQuickActionIds() into regular-expression patterns, keeping
 * list order. A string that is not a valid regex is logged as an error and skipped rather than
 * thrown. The result can therefore be shorter than the input, and it is empty for an empty list.
 */
package ru.pelraro.config.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import ru.pelraro.mailapp.DTOConfiguration;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "DTOSendHttpRequestAnalyticEventsFilterMapper")
public class DTOSendHttpRequestAnalyticEventsFilterMapper implements DTOMapper<DTOConfiguration.Config, List<Pattern>> {

    private static final Log log = Log.getLog(DTOSendHttpRequestAnalyticEventsFilterMapper.class);

    @Override
    public List<Pattern> map(DTOConfiguration.Config config) {
        List<Pattern> patterns = new ArrayList<>();
        List<String> patternStrings = config.getQuickActionIds();
        for (String stringPattern : patternStrings) {
            try {
                patterns.add(Pattern.compile(stringPattern));
            } catch (PatternSyntaxException ex) {
                log.e("Could not parse pattern " + stringPattern);
            }
        }
        return patterns;
    }
}
