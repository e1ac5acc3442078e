/*
 * Compiles each value of the input map into a Pattern stored under the same key. An invalid regex
 * throws PatternSyntaxException out of map, so no partial result is returned.
 */
package ru.pelraro.config.dto;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class DTOTrustedUrlsMapper implements DTOMapper<Map<String, String>, Map<String, Pattern>> {

    @Override
    public Map<String, Pattern> map(Map<String, String> dto) {
        HashMap<String, Pattern> result = new HashMap<>();
        for (Map.Entry<String, String> urlRegexpEntry : dto.entrySet()) {
            result.put(urlRegexpEntry.getKey(), Pattern.compile(urlRegexpEntry.getValue()));
        }
        return result;
    }
}
